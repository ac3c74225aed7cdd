/*
 * Drives the advancement menu through scripted clicks and chat lines, then checks both the open
 * inventory and advancements.yml. The static helpers read a player's open top inventory by slot,
 * strip § colour codes from names, and join lore lines with '|'. saved() finds an advancement
 * section by its title rather than its key. Each TestServer.run line is followed by ticks, so the
 * inventory reflects the last click. As these tests use them, slot 49 opens creation from the main
 * menu and saves inside a form, and slot 53 cancels a form or turns to the next page.
 */
package norveto.premiumAdvancements;

import static norveto.premiumAdvancements.CommandTest.saw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;

class GuiTest {

    @TempDir
    File dir;

    /**
     * Returns null for an empty slot, which the paging and deletion checks rely on. name and lore
     * would throw on such a slot.
     */
    static ItemStack item(StandInPlayer p, int slot) {
        return p.getOpenInventory().getTopInventory().getItem(slot);
    }

    static String name(StandInPlayer p, int slot) {
        return item(p, slot).getItemMeta().getDisplayName().replaceAll("§.", "");
    }

    static String lore(StandInPlayer p, int slot) {
        return String.join("|", item(p, slot).getItemMeta().getLore()).replaceAll("§.", "");
    }

    /**
     * Returns null when no entry has that title, which is how a cancelled draft is shown never to
     * be written. Matching by title is needed because the key of an entry created through the menu
     * is not known to the test.
     */
    static ConfigurationSection saved(TestServer test, String title) {
        ConfigurationSection all = test.yaml("advancements.yml").getConfigurationSection("advancements");
        return all.getKeys(false).stream().map(all::getConfigurationSection)
                .filter(s -> title.equals(s.getString("title"))).findFirst().orElse(null);
    }

    @Test
    void createThroughClicksAndChat() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer p = test.op("GuiMaker");
            List<String> said = p.getMessages();
            // Opens the create form, sets the title Draft, then cancels with slot 53, which must
            // discard the draft.
            test.run("chat GuiMaker /padv gui", "click GuiMaker 49", "click GuiMaker 10", "chat GuiMaker Draft",
                    "click GuiMaker 53");
            assertTrue(saw(said, "Creation cancelled."));
            test.run("chat GuiMaker /padv gui", "click GuiMaker 49");
            assertEquals("Current: Undefined", lore(p, 10));
            // The invalid trigger FLY is rejected and JOIN stays current. The lowercase
            // break_block below is accepted and stored in upper case.
            test.run("click GuiMaker 10", "chat GuiMaker Miner",
                    "click GuiMaker 11", "chat GuiMaker Dig deep", "click GuiMaker 19", "chat GuiMaker FLY");
            assertTrue(saw(said, "Invalid trigger!"));
            assertTrue(lore(p, 19).contains("Current: JOIN"));
            test.run("click GuiMaker 19", "chat GuiMaker break_block", "click GuiMaker 28", "chat GuiMaker NOPE");
            assertTrue(saw(said, "Trigger set to BREAK_BLOCK!"));
            assertTrue(saw(said, "Invalid material!"));
            assertEquals("Block: Any", lore(p, 28));
            // DIAMOND is a real material but not a block, so it is rejected with its own message,
            // separate from NOPE. The block lore stays at Any.
            test.run("click GuiMaker 28", "chat GuiMaker DIAMOND");
            assertTrue(saw(said, "That material is not a block!"));
            assertEquals("Block: Any", lore(p, 28));
            // Two clicks on slot 29 must leave the amount at 3, and that is the value checked in
            // the saved file below.
            test.run("click GuiMaker 28", "chat GuiMaker stone", "click GuiMaker 29", "click GuiMaker 29");
            assertTrue(lore(p, 29).startsWith("Amount: 3"));
            test.run("click GuiMaker 49");
            assertTrue(saw(said, "Advancement created!"));
            ConfigurationSection adv = saved(test, "Miner");
            assertEquals("Dig deep", adv.getString("description"));
            assertEquals("BREAK_BLOCK", adv.getString("trigger"));
            assertEquals("STONE", adv.getString("block"));
            assertEquals(3, adv.getInt("amount"));
            assertNull(saved(test, "Draft"));
        }
    }

    @Test
    void editPersistsAcrossRestartAndBackDiscards() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer p = test.op("GuiEditor");
            // Opens the edit form for Welcome, types Dropped as the title, then leaves with 53.
            // The change is discarded, so the main menu still shows Welcome.
            test.run("chat GuiEditor /padv gui", "click GuiEditor 10", "click GuiEditor 10", "chat GuiEditor Dropped",
                    "click GuiEditor 53");
            assertEquals("Welcome", name(p, 10));
            test.run("click GuiEditor 10");
            assertEquals("§8Edit: Welcome", p.getOpenInventory().getTitle());
            assertTrue(lore(p, 10).contains("Current: Welcome"));
            // This time slot 49 saves. The new title is written under the key welcome, and the
            // restart below shows it is read back from disk.
            test.run("click GuiEditor 10", "chat GuiEditor Hello There", "click GuiEditor 49");
            assertTrue(saw(p.getMessages(), "Title updated!"));
            assertTrue(saw(p.getMessages(), "Changes saved!"));
            assertEquals("Hello There", name(p, 10));
            assertEquals("Hello There", test.yaml("advancements.yml").getString("advancements.welcome.title"));
            test.restart();
            p = test.op("GuiEditor");
            test.run("chat GuiEditor /padv gui");
            assertEquals("Hello There", name(p, 10));
        }
    }

    @Test
    void deleteCancelKeepsConfirmRemoves() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer p = test.op("GuiDeleter");
            // A right click on an entry opens the delete confirmation. There, slot 15 cancels and
            // a left click on slot 11 confirms.
            test.run("chat GuiDeleter /padv gui", "click GuiDeleter 11 right");
            assertEquals("§cConfirm Delete", p.getOpenInventory().getTitle());
            assertTrue(lore(p, 13).contains("ID: stone_breaker"));
            test.run("click GuiDeleter 15");
            assertEquals("Stone Breaker", name(p, 11));
            assertTrue(test.yaml("advancements.yml").contains("advancements.stone_breaker"));
            test.run("click GuiDeleter 11 right", "click GuiDeleter 11");
            assertTrue(saw(p.getMessages(), "Advancement Stone Breaker deleted!"));
            assertEquals("§8Premium Advancements", p.getOpenInventory().getTitle());
            // With three example entries in slots 10 to 12, deleting the middle one moves
            // Diamonds! into slot 11 and leaves slot 12 empty.
            assertEquals("Diamonds!", name(p, 11));
            assertNull(item(p, 12));
            assertFalse(test.yaml("advancements.yml").contains("advancements.stone_breaker"));
            assertTrue(test.yaml("advancements.yml").contains("advancements.diamonds"));
        }
    }

    @Test
    void mainGuiPages() throws Exception {
        // Twenty-two JOIN entries, p01 to p22, overflow the first page. Slots 10–16, 19–25 and
        // 28–34 hold 21 entries, so p21 lands in slot 34 and p22 opens the second page.
        StringBuilder file = new StringBuilder("advancements:\n");
        for (int i = 1; i <= 22; i++) {
            file.append(TestServer.advancement(String.format("p%02d", i), "JOIN", ""));
        }
        TestServer seeded = new TestServer(dir);
        seeded.write("advancements.yml", file.toString());
        try (TestServer test = seeded.start()) {
            StandInPlayer p = test.op("GuiPager");
            test.run("chat GuiPager /padv gui");
            assertEquals("p21", name(p, 34));
            assertEquals("Next Page", name(p, 53));
            assertNull(item(p, 45));
            // The second click on 53 finds no Next Page button on the last page, so the view stays
            // put. Previous Page sits in slot 45.
            test.run("click GuiPager 53", "click GuiPager 53");
            assertEquals("p22", name(p, 10));
            assertNull(item(p, 11));
            assertNull(item(p, 53));
            assertEquals("Previous Page", name(p, 45));
            test.run("click GuiPager 10 right");
            assertTrue(lore(p, 13).contains("ID: p22"));
            // Cancelling the delete of p22 returns to page one, showing p01, rather than to the
            // page the delete started from.
            test.run("click GuiPager 15");
            assertEquals("p01", name(p, 10));
            test.run("click GuiPager 53");
            assertEquals("p22", name(p, 10));
            test.run("click GuiPager 45");
            assertEquals("p01", name(p, 10));
            test.op("GuiOther");
            // Another player turning to the next page must not move the first player's page, so
            // the first player's click on slot 10 still edits p01.
            test.run("chat GuiOther /padv gui", "click GuiOther 53", "click GuiPager 10");
            assertEquals("§8Edit: p01", p.getOpenInventory().getTitle());
        }
    }

    @Test
    void worldInputInCreate() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer p = test.op("GuiWorlds");
            List<String> said = p.getMessages();
            // Slot 42 switches to chat input and lists the available worlds. Each world name then
            // toggles that world in the allowed list, an unknown name is reported, and done
            // returns to the create form.
            test.run("chat GuiWorlds /padv gui", "click GuiWorlds 49", "click GuiWorlds 10", "chat GuiWorlds Far away",
                    "click GuiWorlds 42");
            assertTrue(saw(said, "Available worlds:") && saw(said, "- world_nether"));
            // Clearing the player's message list makes subList(0, 2) start at the replies to the
            // next chat line.
            said.clear();
            test.run("chat GuiWorlds world_nether");
            assertEquals(List.of("World added: world_nether", "Allowed worlds: world_nether"), plain(said).subList(0, 2));
            said.clear();
            test.run("chat GuiWorlds world_nether", "chat GuiWorlds mars");
            assertEquals(List.of("World removed: world_nether", "Allowed worlds: all"), plain(said).subList(0, 2));
            assertTrue(saw(said, "World not found: mars"));
            test.run("chat GuiWorlds world_nether", "chat GuiWorlds done");
            assertEquals("§8Create Advancement", p.getOpenInventory().getTitle());
            assertTrue(lore(p, 42).contains("- world_nether"));
            // Once the form is saved, chat no longer feeds the form and is shown as ordinary chat.
            test.run("click GuiWorlds 49", "chat GuiWorlds hello");
            assertTrue(saw(said, "<GuiWorlds> hello"));
            assertEquals(List.of("world_nether"), saved(test, "Far away").getStringList("conditions.worlds"));
        }
    }

    /**
     * Removes colour codes and the chat prefix so replies can be compared as exact text.
     */
    static List<String> plain(List<String> lines) {
        return lines.stream().map(l -> l.replaceAll("§.", "").replace("[PA] ", "")).toList();
    }
}

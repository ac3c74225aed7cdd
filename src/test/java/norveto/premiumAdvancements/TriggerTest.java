package norveto.premiumAdvancements;

import static norveto.premiumAdvancements.TestServer.advancement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fren_gor.ultimateAdvancementAPI.AdvancementPlugin;

import standin.server.StandInPlayer;

class TriggerTest {

    @TempDir
    File dir;

    /**
     * Quoting the title stops one title from matching inside another. An unknown title gives "",
     * so the asserts fail with that empty line as their message instead of throwing.
     */
    static String tab(StandInPlayer p, String title) {
        return AdvancementPlugin.describe(p).stream().filter(l -> l.contains("\"" + title + "\"")).findFirst().orElse("");
    }

    static boolean granted(StandInPlayer p, String title) {
        // A line ending in "1/2 not granted" also ends with " granted", so the second check is
        // needed to tell the two apart.
        return tab(p, title).endsWith(" granted") && !tab(p, title).endsWith("not granted");
    }

    static List<String> plain(List<String> lines) {
        // Holds the list's monitor while streaming, as iterating a Collections.synchronizedList
        // requires. The regex drops the section sign and the one character after it, so "§aStone"
        // becomes "Stone".
        synchronized (lines) {
            return lines.stream().map(l -> l.replaceAll("§.", "")).toList();
        }
    }

    /**
     * Empty slots are null and are skipped. Amounts of every matching stack are added, so 3 and 2
     * bread in two slots give 5.
     */
    static int count(StandInPlayer p, Material m) {
        return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == m)
                .mapToInt(ItemStack::getAmount).sum();
    }

    TestServer start(String... entries) throws IOException {
        TestServer t = new TestServer(dir);
        t.write("advancements.yml", "advancements:\n" + String.join("", entries));
        return t.start();
    }

    @Test
    void joinShowsToastAndGrants() {
        // No file is written here, so Welcome and Stone Breaker must come from TestServer's
        // default set-up.
        try (TestServer t = new TestServer(dir).start()) {
            StandInPlayer p = t.join("TrJoiner");
            assertTrue(p.getToasts().contains("Welcome"), p.getToasts()::toString);
            assertTrue(granted(p, "Welcome"), tab(p, "Welcome"));
        }
    }

    @Test
    void breakBlockCountsOncePerSpotAndBlockThenRunsReward() {
        try (TestServer t = new TestServer(dir).start()) {
            StandInPlayer p = t.join("TrBreaker");
            // Traced: the first STONE at 5 64 5 gives 1/10, the repeat at that spot is ignored,
            // DIRT does not match, and the nine bare breaks reach 10/10. The action bars stop at
            // 9/10 because the tenth break grants instead. This only adds up if each bare break
            // counts as a new spot.
            t.run("break TrBreaker STONE 5 64 5", "break TrBreaker STONE 5 64 5", "break TrBreaker DIRT");
            for (int i = 0; i < 9; i++) {
                t.run("break TrBreaker STONE");
            }
            assertEquals(IntStream.rangeClosed(1, 9).mapToObj(i -> "Stone Breaker: " + i + "/10").toList(),
                    plain(p.getActionBars()));
            assertTrue(granted(p, "Stone Breaker"), tab(p, "Stone Breaker"));
            assertTrue(p.getToasts().contains("Stone Breaker"));
            // The reward shows up three ways: 5 bread in the inventory, the give output on the
            // console and the [PA] message to the player.
            assertEquals(5, count(p, Material.BREAD));
            assertTrue(plain(t.server.getConsole().getMessages()).contains("Gave 5 [Bread] to TrBreaker"));
            assertTrue(plain(p.getMessages()).contains("[PA] You received the rewards for Stone Breaker!"),
                    p.getMessages()::toString);
        }
    }

    @Test
    void cancelledBreakAndPlaceDoNotCount() throws IOException {
        try (TestServer t = start(advancement("digger", "BREAK_BLOCK", "block: STONE\namount: 2"),
                advancement("builder", "PLACE_BLOCK", "block: STONE\namount: 2"))) {
            StandInPlayer p = t.join("TrGuarded");
            // This listener is added after start and cancels every break and place. An empty
            // action-bar list then shows that neither cancelled event added progress.
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void protect(BlockBreakEvent e) {
                    e.setCancelled(true);
                }

                @EventHandler
                public void protect(BlockPlaceEvent e) {
                    e.setCancelled(true);
                }
            }, t.plugin());
            t.run("break TrGuarded STONE", "place TrGuarded STONE");
            assertEquals(List.of(), plain(p.getActionBars()));
        }
    }

    @Test
    void twoTriggersBeforeTheGrantIsStoredRewardOnce() throws IOException {
        try (TestServer t = start(advancement("slayer", "KILL", "hasReward: true\nrewards:\n- give %player% bread 1"))) {
            StandInPlayer p = t.join("TrTwice");
            // One kill goes through server.runLine and one through run, back to back. A single
            // bread afterwards means the reward ran once for the two kills.
            t.server.runLine("kill TrTwice");
            t.run("kill TrTwice");
            assertEquals(1, count(p, Material.BREAD));
        }
    }

    @Test
    void placeBlockAndKill() throws IOException {
        try (TestServer t = start(advancement("placer", "PLACE_BLOCK", "block: OAK_PLANKS\namount: 2"),
                advancement("slayer", "KILL", ""))) {
            StandInPlayer p = t.join("TrPlacer");
            // GLASS does not match OAK_PLANKS, so the one expected action bar is placer: 1/2.
            // slayer has no options and is granted by a single kill.
            t.run("place TrPlacer GLASS", "place TrPlacer OAK_PLANKS");
            assertEquals(List.of("placer: 1/2"), plain(p.getActionBars()));
            assertTrue(tab(p, "placer").endsWith("1/2 not granted"), tab(p, "placer"));
            t.run("place TrPlacer OAK_PLANKS", "kill TrPlacer");
            assertTrue(granted(p, "placer") && granted(p, "slayer"), AdvancementPlugin.describe(p)::toString);
        }
    }

    @Test
    void obtainItemByPickupChestJoinAndWorldEntry() throws IOException {
        try (TestServer t = start(advancement("picked", "OBTAIN_ITEM", "item: EMERALD\namount: 3"),
                advancement("looted", "OBTAIN_ITEM", "item: GOLD_INGOT\namount: 2"),
                advancement("held", "OBTAIN_ITEM", "item: IRON_INGOT"),
                advancement("nether", "OBTAIN_ITEM", "item: COAL\nconditions:\n  worlds:\n  - world_nether"))) {
            StandInPlayer p = t.join("TrFinder");
            // Progress follows the amount picked up, not the number of pickups: two emeralds give
            // 2/3, and one more later gives 3/3.
            t.run("pickup TrFinder EMERALD 2");
            assertEquals(List.of("picked: 2/3"), plain(p.getActionBars()));
            t.run("pickup TrFinder EMERALD 1", "chest TrFinder GOLD_INGOT 2", "give TrFinder iron_ingot 1");
            assertTrue(granted(p, "picked") && granted(p, "looted"), AdvancementPlugin.describe(p)::toString);
            // The given iron ingot does not count at once. held is only granted after the rejoin
            // below, which counts items already held.
            assertTrue(tab(p, "held").endsWith("not granted"));
            t.run("quit TrFinder", "join TrFinder");
            assertTrue(granted(p, "held"), tab(p, "held"));
            // This coal is picked up outside world_nether, so the worlds condition refuses it. The
            // later world change counts the coal already held.
            t.run("pickup TrFinder COAL 1");
            assertTrue(tab(p, "nether").endsWith("not granted"));
            t.run("world TrFinder world_nether");
            assertTrue(granted(p, "nether"), tab(p, "nether"));
            assertTrue(p.getToasts().containsAll(List.of("picked", "looted", "held", "nether")), p.getToasts()::toString);
        }
    }

    @Test
    void heldItemsAtJoinAndWorldEntryKeepConditionsAndCountOnce() throws IOException {
        try (TestServer t = start(advancement("vipgem", "OBTAIN_ITEM", "item: EMERALD\nconditions:\n  permission: test.vip"),
                advancement("vipore", "OBTAIN_ITEM", "item: DIAMOND\nconditions:\n  permission: test.vip\n  worlds:\n  - world_nether"),
                advancement("gold", "OBTAIN_ITEM", "item: GOLD_INGOT\namount: 3"),
                advancement("coal", "OBTAIN_ITEM", "item: COAL\namount: 3\nconditions:\n  worlds:\n  - world_nether"))) {
            StandInPlayer p = t.join("TrHolder");
            // After one give of each item the player rejoins twice and enters world_nether twice.
            // Gold and coal must count once, staying at 2/3 rather than adding 2 per join or
            // entry, and the vip pair stays locked without the permission.
            t.run("give TrHolder emerald 1", "give TrHolder diamond 1", "give TrHolder gold_ingot 2", "give TrHolder coal 2",
                    "quit TrHolder", "join TrHolder", "quit TrHolder", "join TrHolder",
                    "world TrHolder world_nether", "world TrHolder world", "world TrHolder world_nether");
            assertTrue(tab(p, "vipgem").endsWith("not granted") && tab(p, "vipore").endsWith("not granted"),
                    AdvancementPlugin.describe(p)::toString);
            assertTrue(tab(p, "gold").endsWith("2/3 not granted") && tab(p, "coal").endsWith("2/3 not granted"),
                    AdvancementPlugin.describe(p)::toString);
            // With test.vip set, these entries and the rejoin count the held emerald and diamond.
            // vipore also needs world_nether, which is entered here.
            t.run("perm TrHolder test.vip", "world TrHolder world", "world TrHolder world_nether", "quit TrHolder",
                    "join TrHolder");
            assertTrue(granted(p, "vipgem") && granted(p, "vipore"), AdvancementPlugin.describe(p)::toString);
        }
    }

    @Test
    void obtainItemWithModelDataCountsOnlyThatModelData() throws IOException {
        try (TestServer t = start(advancement("modeled", "OBTAIN_ITEM", "item: GOLD_INGOT\namount: 3\ncustomModelData: 77"))) {
            StandInPlayer p = t.join("TrModel");
            // The last number on pickup and chest lines sets custom model data. Stacks with none
            // or with 12 leave modeled at 0/3.
            t.run("pickup TrModel GOLD_INGOT 3", "pickup TrModel GOLD_INGOT 3 12", "chest TrModel GOLD_INGOT 3",
                    "chest TrModel GOLD_INGOT 3 12");
            assertTrue(tab(p, "modeled").endsWith("0/3 not granted"), tab(p, "modeled"));
            t.run("pickup TrModel GOLD_INGOT 2 77");
            assertEquals(List.of("modeled: 2/3"), plain(p.getActionBars()));
            // The earlier 2 with model data 77 plus this 1 reach 3/3.
            t.run("chest TrModel GOLD_INGOT 1 77");
            assertTrue(granted(p, "modeled"), tab(p, "modeled"));
        }
    }

    @Test
    void conditionsPermissionWorldAndRequiredAdvancement() throws IOException {
        try (TestServer t = start(advancement("vip", "PLACE_BLOCK", "block: GLASS\nconditions:\n  permission: test.vip"),
                advancement("far", "PLACE_BLOCK", "block: SAND\nconditions:\n  worlds:\n  - world_nether"),
                advancement("first", "PLACE_BLOCK", "block: GOLD_BLOCK"),
                advancement("second", "KILL", "requires:\n- first"))) {
            StandInPlayer p = t.join("TrCond");
            // Each place or kill fails a different condition: no test.vip, not in world_nether,
            // and second requires first, which is not yet granted.
            t.run("place TrCond GLASS", "place TrCond SAND", "kill TrCond");
            assertTrue(tab(p, "vip").endsWith("not granted") && tab(p, "far").endsWith("not granted")
                    && tab(p, "second").endsWith("not granted"), AdvancementPlugin.describe(p)::toString);
            assertTrue(plain(p.getMessages()).contains("[PA] Complete first first to unlock second!"),
                    p.getMessages()::toString);
            // GOLD_BLOCK is placed in world_nether, and first has no world condition, so it is
            // granted there and the following kill unlocks second.
            t.run("perm TrCond test.vip", "place TrCond GLASS", "world TrCond world_nether", "place TrCond SAND",
                    "place TrCond GOLD_BLOCK", "kill TrCond");
            assertTrue(granted(p, "vip") && granted(p, "far") && granted(p, "second"),
                    AdvancementPlugin.describe(p)::toString);
        }
    }
}

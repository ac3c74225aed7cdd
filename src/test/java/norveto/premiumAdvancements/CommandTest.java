/*
 * Exercises the /padv command end to end on a TestServer started in a temporary directory. It
 * covers help text and tab completion filtered by permission; refusals for unknown subcommands,
 * console use and missing permissions; resetting one or all advancements; reset errors; and reload
 * picking up edited language and advancement files. Each test drives the server with script lines
 * passed to test.run, such as "chat ...", "break ..." and "click ...", then checks what players
 * and the console received. The helpers strip § codes before matching, so assertions compare plain
 * text.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fren_gor.ultimateAdvancementAPI.AdvancementPlugin;

import standin.server.StandInPlayer;

class CommandTest {

    /**
     * JUnit supplies a fresh temporary directory for each test, so every test server starts from
     * its own files.
     */
    @TempDir
    File dir;

    static long count(List<String> lines, String text) {
        // Removes each § and the character after it before searching, so codes never split the
        // text; the result counts matching lines, not occurrences.
        return lines.stream().filter(l -> l.replaceAll("§.", "").contains(text)).count();
    }

    static boolean saw(List<String> lines, String text) {
        return count(lines, text) > 0;
    }

    static String last(List<String> lines) {
        // Returns an empty string when there are no lines, so the comparisons below never index an
        // empty list.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).replaceAll("§.", "");
    }

    static String tab(StandInPlayer p) {
        // Joins describe's lines with newlines so one contains() call searches all of them.
        return String.join("\n", AdvancementPlugin.describe(p));
    }

    @Test
    void helpAndCompletionFollowPermissions() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer op = test.op("CmdOp"), plain = test.join("CmdPlain"), resetter = test.join("CmdResetter");
            // Only CmdResetter gets the reset permission; the op is expected to see everything and
            // the plain player only help.
            test.run("perm CmdResetter premiumadvancements.reset", "chat CmdOp /padv help", "chat CmdPlain /padv",
                    "chat CmdResetter /padv help");
            // Every help line must reach the op; the plain player sees only the help line, and the
            // resetter only the help and reset lines.
            for (String line : new String[]{"/padv help - Show", "/padv gui", "/padv reload", "/padv reset <player>"}) {
                assertTrue(saw(op.getMessages(), line), line);
                assertEquals(line.startsWith("/padv help"), saw(plain.getMessages(), line), line);
                assertEquals(line.matches("/padv (help|reset).*"), saw(resetter.getMessages(), line), line);
            }
            // Completion lists only permitted subcommands, in the same order as the help.
            assertEquals(List.of("help", "reset"), test.server.complete(resetter, "padv "));
            assertEquals(List.of("help", "gui", "reload", "reset"), test.server.complete(op, "padv "));
            // Prefix matching ignores case: "RE" matches both reload and reset.
            assertEquals(List.of("reload", "reset"), test.server.complete(op, "padv RE"));
            assertEquals(List.of("help"), test.server.complete(plain, "padv "));
            // Player names also complete case-insensitively, so "cmdo" gives CmdOp.
            assertEquals(List.of("CmdOp"), test.server.complete(op, "padv reset cmdo"));
            // After a player name, the console is offered "all" followed by the advancement ids.
            assertEquals(List.of("all", "welcome", "stone_breaker", "diamonds"),
                    test.server.complete(test.server.getConsole(), "padv reset CmdPlain "));
            assertEquals(List.of("stone_breaker"), test.server.complete(op, "padv reset CmdPlain st"));
        }
    }

    @Test
    void unknownSubcommandAndGuiRefusals() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer plain = test.join("CmdNoPerm");
            // Lines without "chat" run as the console, which gets the players-only refusal for
            // gui.
            test.run("padv fly", "padv gui", "chat CmdNoPerm /padv gui", "chat CmdNoPerm /padv reload");
            List<String> console = test.server.getConsole().getMessages();
            assertTrue(saw(console, "Unknown command: fly"));
            assertTrue(saw(console, "Type /padv help for help."));
            assertTrue(saw(console, "Only players can use this command!"));
            // Both the gui and reload attempts are refused, with one message each.
            assertEquals(2, count(plain.getMessages(), "You don't have permission!"));
            // The player still has the default crafting view open, so no menu opened.
            assertEquals("Crafting", plain.getOpenInventory().getTitle());
            // Reload never ran, since its log line is absent.
            assertFalse(test.logged("Reloading advancements from file"));
        }
    }

    @Test
    void resetOneAndAll() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer p = test.join("CmdReset");
            // Ten stone breaks, matching the 10 that the action bar later shows as Stone Breaker's
            // target.
            for (int i = 0; i < 10; i++) {
                test.run("break CmdReset STONE");
            }
            test.run("padv reset CmdReset welcome");
            List<String> console = test.server.getConsole().getMessages();
            assertTrue(saw(console, "Reset Welcome for CmdReset!"));
            assertTrue(saw(p.getMessages(), "Your advancement Welcome has been reset."));
            assertTrue(tab(p).contains("\"Welcome\" 0/1 not granted"), tab(p));
            // Rejoining grants Welcome again, hence two Welcome toasts in all.
            test.run("quit CmdReset", "join CmdReset");
            assertEquals(2, count(p.getToasts(), "Welcome"));

            // Two diamonds leave Diamonds short of its 3, so "all" counts the two granted ones,
            // Welcome and Stone Breaker. The following 1/3 shows the diamond progress was cleared
            // as well.
            test.run("pickup CmdReset DIAMOND 2", "padv reset CmdReset all");
            assertTrue(saw(console, "Reset 2 advancements for CmdReset!"));
            assertTrue(saw(p.getMessages(), "Your advancements have been reset."));
            test.run("pickup CmdReset DIAMOND 1");
            assertEquals("Diamonds!: 1/3", last(p.getActionBars()));
            test.run("break CmdReset STONE");
            assertEquals("Stone Breaker: 1/10", last(p.getActionBars()));
            // No rejoin follows this reset, so Welcome stays not granted.
            assertTrue(tab(p).contains("\"Welcome\" 0/1 not"), tab(p));
        }
    }

    @Test
    void resetErrors() {
        try (TestServer test = new TestServer(dir).start()) {
            StandInPlayer p = test.join("CmdResetErr"), plain = test.join("CmdResetNo");
            // Three errors in a row: a missing argument, an unknown player and an unknown
            // advancement.
            test.run("padv reset CmdResetErr", "padv reset Ghost all", "padv reset CmdResetErr nope");
            List<String> console = test.server.getConsole().getMessages();
            assertTrue(saw(console, "Usage: /padv reset <player> <advancement|all>"));
            assertTrue(saw(console, "Player Ghost not found!"));
            assertTrue(saw(console, "Advancement nope not found!"));

            // Two breaks give partial progress only; resetting the ungranted advancement still
            // clears it, so the next break counts from 1.
            test.run("break CmdResetErr STONE", "break CmdResetErr STONE", "padv reset CmdResetErr stone_breaker");
            assertTrue(saw(console, "CmdResetErr does not have it; progress reset."));
            test.run("break CmdResetErr STONE");
            assertEquals("Stone Breaker: 1/10", last(p.getActionBars()));

            // A player without the reset permission is refused, and the target's Welcome stays
            // granted.
            test.run("chat CmdResetNo /padv reset CmdResetErr welcome");
            assertTrue(saw(plain.getMessages(), "You don't have permission!"));
            assertTrue(tab(p).contains("\"Welcome\" 1/1 granted"), tab(p));
        }
    }

    @Test
    void reloadSwitchesLanguageRereadsFileAndKeepsTriggers() throws Exception {
        try (TestServer test = new TestServer(dir).start()) {
            // Edits the files on disk first, so the reload must reread both to pass.
            edit(test, "config.yml", "language: en", "language: fr");
            edit(test, "advancements.yml", "title: Stone Breaker", "title: Rock Smasher");
            test.run("padv reload", "padv help");
            List<String> console = test.server.getConsole().getMessages();
            assertTrue(saw(console, "Configuration rechargée"));
            assertTrue(saw(console, "/padv help - Affiche cette aide"));

            StandInPlayer p = test.op("CmdReload");
            // Slot 49 of the main menu is the create button, which must open the create menu with
            // its English title.
            test.run("break CmdReload STONE", "chat CmdReload /padv gui", "click CmdReload 49");
            assertEquals("§8Create Advancement", p.getOpenInventory().getTitle());
            test.run("click CmdReload 53");
            assertTrue(p.getToasts().contains("Welcome"));
            // The renamed title appears and the break after reload still counted, so triggers keep
            // working.
            assertTrue(last(p.getActionBars()).matches("Rock Smasher ?: 1/10"));
            // No advancement was left without its API counterpart after the reload.
            assertFalse(test.logged("has no API advancement"));
        }
    }

    /**
     * Fails the test when the expected text is absent, so an edit can never silently change
     * nothing.
     */
    static void edit(TestServer test, String name, String from, String to) throws Exception {
        String text = Files.readString(test.file(name).toPath());
        assertTrue(text.contains(from), name);
        test.write(name, text.replace(from, to));
    }
}

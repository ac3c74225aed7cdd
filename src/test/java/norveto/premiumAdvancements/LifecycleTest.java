/*
 * Covers the plug-in's start and stop. The tests check the files created on first start, that the
 * tab still builds despite a bad root icon, that the plug-in disables itself without the
 * advancement API, and what is saved when the server stops. The last test blocks saving of
 * advancements.yml by putting a directory at its path, then frees the path before stopping so the
 * advancement held in memory can be written.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    @TempDir
    File dir;

    @Test
    void firstStartCreatesDefaultFilesAndRegistersTheExamples() {
        try (TestServer test = new TestServer(dir).start()) {
            for (String name : new String[]{"config.yml", "adv-gui.yml", "advancements.yml", "languages/en.yml",
                    "languages/fr.yml", "data.db", ".config-version"}) {
                assertTrue(test.file(name).exists(), name);
            }
            // The default advancements.yml registers three example advancements.
            assertEquals(3, test.plugin().getAdvancementManager().getAdvancements().size());
            assertNotNull(test.plugin().getAdvancementManager().getTab());
            assertTrue(test.logged("PREMIUM ADVANCEMENTS ENABLED"));
        }
    }

    @Test
    void unknownRootIconStillBuildsTheTab() throws Exception {
        TestServer test = new TestServer(dir);
        // NOT_A_MATERIAL is not a valid icon, yet the tab must still build so that Welcome is
        // granted on join.
        test.write("adv-gui.yml", "root:\n  icon: NOT_A_MATERIAL\n");
        try (test) {
            test.start();
            assertTrue(TriggerTest.granted(test.join("LcIcon"), "Welcome"));
        }
    }

    @Test
    void withoutUltimateAdvancementApiThePluginDisablesItself() {
        try (TestServer test = new TestServer(dir).withoutUltimateAdvancementApi().start()) {
            assertTrue(test.logged("API Health Check: FAILED"));
            assertFalse(test.plugin().isEnabled());
        }
    }

    @Test
    void stopSavesPendingProgressAndUnsavedAdvancementsAndClosesTheDatabase() throws Exception {
        try (TestServer test = new TestServer(dir).start()) {
            test.op("LcStop");
            // Three breaks give Stone Breaker a progress of 3, which the row read after stop must
            // hold.
            test.run("break LcStop STONE", "break LcStop STONE", "break LcStop STONE");
            File adv = test.file("advancements.yml");
            // A directory in place of the file makes the save from the menu fail, so the new
            // advancement exists only in memory.
            Files.delete(adv.toPath());
            adv.mkdir();
            test.run("chat LcStop /padv gui", "click LcStop 49", "click LcStop 49");
            assertTrue(test.logged("Failed to save advancements.yml"));
            // Removing the directory lets the stop routine write all four advancements to the
            // file.
            Files.delete(adv.toPath());
            test.server.stop();
            assertTrue(test.logged("SQLite database closed"));
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + test.file("data.db"));
                 ResultSet r = c.createStatement().executeQuery("SELECT progress FROM player_progress")) {
                assertTrue(r.next());
                assertEquals(3, r.getInt(1));
            }
            assertEquals(4, test.yaml("advancements.yml").getConfigurationSection("advancements").getKeys(false).size());
            // After restart, progress 3/10 comes back from the database and the fourth advancement
            // from the file.
            test.start().run("join LcStop", "tab LcStop");
            assertTrue(test.logged("\"Stone Breaker\" 3/10 not granted"));
            assertEquals(4, test.plugin().getAdvancementManager().getAdvancements().size());
        }
    }
}

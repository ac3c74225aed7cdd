/*
 * Checks how the plug-in upgrades its files on start. In the first test, an older config.yml and
 * en.yml gain new keys while keeping the values already set, the version marker moves to 1.31, and
 * the backups folder is cut back to ten files. In the second test, the version marker is current
 * but the config lacks database.type, so the whole file is rebuilt from defaults. Each test writes
 * its files into the plug-in folder before start and reads them back afterwards.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @TempDir
    File dir;

    @Test
    void olderConfigAndLanguageFileGainNewKeysWithTenBackupsKept() throws Exception {
        TestServer test = new TestServer(dir);
        test.write("config.yml", "language: en\ndatabase:\n  type: sqlite\n  host: myhost\n  port: 3307\n"
                + "progression:\n  show-actionbar: false\n");
        test.write("languages/en.yml", "prefix: '&6[OLD] '\nmessages:\n  no-permission: '&cNope'\nhelp:\n  header: '&8----'\n");
        test.write(".config-version", "1.30");
        // Twelve old backups with suffixes 10 to 21 get rising modification times. The upgrade
        // adds one config backup and one language backup, making 14 files. Keeping ten removes the
        // four oldest, so 13 must be gone and 14 must remain.
        for (int i = 10; i < 22; i++) {
            test.write("backups/config_2020-01-01_00-00-" + i + ".yml", "old: " + i);
            test.file("backups/config_2020-01-01_00-00-" + i + ".yml").setLastModified(1_600_000_000_000L + i * 1000);
        }
        // try (test) stops the server even when an assertion fails. The files are written before
        // start so the plug-in sees them when it enables.
        try (test) {
            test.start();
            YamlConfiguration config = test.yaml("config.yml");
            // Keys missing from the old file come from defaults, while host, port and
            // show-actionbar keep the values written above.
            assertEquals("https://api.github.com", config.getString("update-checker.api-url"));
            assertTrue(config.getBoolean("metrics.enabled"));
            assertEquals("premiumadvancements", config.getString("database.database"));
            assertEquals("myhost", config.getString("database.host"));
            assertEquals(3307, config.getInt("database.port"));
            assertFalse(config.getBoolean("progression.show-actionbar"));
            YamlConfiguration en = test.yaml("languages/en.yml");
            assertEquals("&6[OLD] ", en.getString("prefix"));
            assertEquals("&cNope", en.getString("messages.no-permission"));
            assertEquals("&6[PA] &cOnly players can use this command!", en.getString("messages.player-only"));
            assertEquals("&e/padv gui &7- Open the advancement menu", en.getString("help.commands.gui"));
            assertEquals("§8Premium Advancements", en.getString("gui.main-title"));
            assertEquals("1.31", Files.readString(test.file(".config-version").toPath()).trim());

            File[] backups = test.file("backups").listFiles();
            assertEquals(10, backups.length);
            assertFalse(test.file("backups/config_2020-01-01_00-00-13.yml").exists());
            assertTrue(test.file("backups/config_2020-01-01_00-00-14.yml").exists());
            // The new config backup is the only config_ file outside the seeded 2020 set. It holds
            // the content from before the upgrade, so it has myhost but no metrics key.
            File fresh = Arrays.stream(backups).filter(f -> f.getName().startsWith("config_") && !f.getName().startsWith("config_2020")).findFirst().orElseThrow();
            assertTrue(Files.readString(fresh.toPath()).contains("myhost"));
            assertFalse(Files.readString(fresh.toPath()).contains("metrics"));
            assertTrue(Arrays.stream(backups).anyMatch(f -> f.getName().startsWith("en_")));
            // A second start with the marker already at 1.31 must skip migration and make no new
            // backup, so the count stays at ten.
            test.restart();
            assertTrue(test.logged("Configurations are up to date"));
            assertEquals(10, test.file("backups").listFiles().length);
        }
    }

    @Test
    void configWithoutDatabaseTypeIsRegenerated() throws Exception {
        TestServer test = new TestServer(dir);
        test.write(".config-version", "1.31");
        // This config has no database.type, so it is regenerated and host and language fall back
        // to localhost and en instead of keeping elsewhere and fr.
        test.write("config.yml", "language: fr\ndatabase:\n  host: elsewhere\n");
        try (test) {
            test.start();
            assertTrue(test.logged("config.yml missing 'database.type'"));
            YamlConfiguration config = test.yaml("config.yml");
            assertEquals("sqlite", config.getString("database.type"));
            assertEquals("localhost", config.getString("database.host"));
            assertEquals("en", config.getString("language"));
            assertTrue(test.logged("Using SQLite"));
        }
    }
}

/*
 * Runs the same save, restart and reset cycle on SQLite and on a local MariaDB server. A third
 * test checks that a wrong MariaDB password leaves the plug-in enabled but without a database. The
 * rows helper opens its own JDBC connection and either deletes or lists one player's rows in
 * player_advancements and player_progress, so the checks see the stored data directly.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTest {

    @TempDir
    File dir;

    @Test
    void sqliteKeepsCompletedAndPartialProgressUntilReset() throws Exception {
        roundTrip(new TestServer(dir), "StSqlite", false);
    }

    @Test
    void mariadbKeepsCompletedAndPartialProgressUntilReset() throws Exception {
        TestServer test = new TestServer(dir);
        test.write("config.yml", mariadb("padv_test"));
        roundTrip(test, "StMaria", true);
    }

    @Test
    void wrongMariadbPasswordStartsWithoutDatabase() throws Exception {
        TestServer server = new TestServer(dir);
        server.write("config.yml", mariadb("wrong"));
        try (TestServer test = server.start()) {
            // The failed connection is logged but enabling goes on. Welcome still shows as granted
            // in the tab, while the grant itself cannot be stored.
            assertTrue(test.logged("Database connection failed"));
            assertTrue(test.logged("PREMIUM ADVANCEMENTS ENABLED"));
            assertTrue(test.plugin().isEnabled());
            test.run("join StNoDb", "tab StNoDb");
            assertTrue(test.logged("\"Welcome\" 1/1 granted"));
            assertTrue(test.logged("Cannot grant advancement - database unavailable"));
        }
    }

    private static String mariadb(String password) {
        return "database:\n  type: mariadb\n  host: 127.0.0.1\n  port: 3306\n  database: premiumadvancements_test\n"
                + "  username: padv_test\n  password: " + password + "\n";
    }

    private static void roundTrip(TestServer server, String name, boolean mysql) throws Exception {
        // Builds the UUID Bukkit gives an offline-mode player, a name-based UUID of
        // "OfflinePlayer:" plus the name, which is the value the rows are keyed by.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        try (TestServer test = server.start()) {
            assertTrue(test.logged("Using " + (mysql ? "MySQL/MariaDB" : "SQLite")));
            assertFalse(test.logged("Database connection failed"));
            // Deletes leftover rows for this player first. This matters for MariaDB, whose data
            // outlives the temporary folder.
            rows(test, mysql, id, true);
            test.run("join " + name, "break " + name + " STONE", "break " + name + " STONE", "quit " + name);
            // Welcome is stored as completed and stone_breaker as partial progress 2. rows lists
            // completed ids first, then id=progress entries.
            assertEquals(List.of("welcome", "stone_breaker=2"), rows(test, mysql, id, false));
            test.restart().run("join " + name, "tab " + name);
            assertTrue(test.logged("\"Welcome\" 1/1 granted"));
            assertTrue(test.logged("\"Stone Breaker\" 2/10 not granted"));
            // reset all must remove both the completed and the partial rows.
            test.run("padv reset " + name + " all");
            assertEquals(List.of(), rows(test, mysql, id, false));
        }
    }

    private static List<String> rows(TestServer test, boolean mysql, UUID id, boolean delete) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = mysql
                ? DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/premiumadvancements_test", "padv_test", "padv_test")
                : DriverManager.getConnection("jdbc:sqlite:" + test.file("data.db"))) {
            for (String table : new String[]{"player_advancements", "player_progress"}) {
                // The table name is joined into the SQL because a placeholder cannot stand for an
                // identifier. Only the player id is bound.
                try (PreparedStatement s = c.prepareStatement((delete ? "DELETE" : "SELECT *") + " FROM " + table + " WHERE player_uuid = ?")) {
                    s.setString(1, id.toString());
                    if (delete) {
                        s.executeUpdate();
                        continue;
                    }
                    for (ResultSet r = s.executeQuery(); r.next(); ) {
                        // Column 2 is read as the advancement id and column 3 as the progress,
                        // following each table's column order.
                        rows.add(r.getString(2) + (table.endsWith("progress") ? "=" + r.getInt(3) : ""));
                    }
                }
            }
        }
        return rows;
    }
}

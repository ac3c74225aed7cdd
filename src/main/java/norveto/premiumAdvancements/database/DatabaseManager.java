/*
 * Chooses a storage backend from the plugin config, opens it, prepares its tables and then
 * forwards each player-data call to it. setupDatabase runs once from the constructor, so the
 * backend is fixed for the life of the object. When connect fails, the backend reference is
 * cleared. From then on each forwarding method skips the call or returns false, zero or an empty
 * collection, while getConnection throws SQLException.
 */
package norveto.premiumAdvancements.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.database.impl.MySQLDatabase;
import norveto.premiumAdvancements.database.impl.SQLiteDatabase;
import norveto.premiumAdvancements.util.ConsoleColors;

public class DatabaseManager {
    private final Plugin plugin;
    /**
     * Null when connect failed; each public method checks it before use, and isConnected reports
     * on it.
     */
    private DatabaseInterface database;
    /**
     * Set from config even when the connection later fails, so getType can report MYSQL while
     * isConnected is false.
     */
    private DatabaseType type;

    public enum DatabaseType {
        SQLITE,
        MYSQL
    }

    public DatabaseManager(Plugin plugin) {
        this.plugin = plugin;
        setupDatabase();
    }

    private void setupDatabase() {
        // Lowercased before the switch so that, for example, a config value of MariaDB matches the
        // mariadb case and selects MYSQL; a missing key gives sqlite.
        String databaseType = plugin.getConfig().getString("database.type", "sqlite").toLowerCase();

        // Log database setup information
        plugin.getLogger().info(ConsoleColors.subSeparator());
        plugin.getLogger().info(ConsoleColors.header("         Database Configuration"));
        plugin.getLogger().info(ConsoleColors.subSeparator());

        switch (databaseType) {
            case "mysql", "mariadb":
                type = DatabaseType.MYSQL;
                plugin.getLogger().info(ConsoleColors.arrow("Type: \u001b[33mMySQL/MariaDB\u001b[0m"));

                // Host, port and database name are read here only to be logged; MySQLDatabase is
                // constructed with just the plugin.
                String host = plugin.getConfig().getString("database.host", "localhost");
                int port = plugin.getConfig().getInt("database.port", 3306);
                String databaseName = plugin.getConfig().getString("database.database",
                        "premiumadvancements");

                plugin.getLogger().info(ConsoleColors.arrow("Host: \u001b[33m" + host + ":" + port + "\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.arrow("Database: \u001b[33m" + databaseName + "\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.arrow("Connection Pool: \u001b[33mHikariCP\u001b[0m"));

                database = new MySQLDatabase(plugin);
                break;
            // Any unrecognised type string falls through to default and is treated as SQLite, so a
            // value such as postgres still starts with the file database.
            case "sqlite":
            default:
                type = DatabaseType.SQLITE;
                plugin.getLogger().info(ConsoleColors.arrow("Type: \u001b[33mSQLite (File-based)\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.arrow("Location: \u001b[33mplugins/PremiumAdvancements/data.db\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.warning("For production servers, consider using MySQL!"));

                database = new SQLiteDatabase(plugin);
                break;
        }

        // Connect to database
        plugin.getLogger().info("\u001b[33m  \u2192 Connecting to database...\u001b[0m");
        // On failure the backend is dropped, so later calls hit the null checks rather than a
        // backend that never connected; createTables runs only on the success branch because it
        // needs an open connection.
        if (!database.connect()) {
            plugin.getLogger().severe(ConsoleColors.error("CRITICAL: Database connection failed!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Player progression will NOT be saved!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Check your database configuration"));
            database = null;
        } else {
            plugin.getLogger().info(ConsoleColors.success("Connection established"));

            // Create tables if connected successfully
            plugin.getLogger().info("\u001b[33m  \u2192 Creating tables if needed...\u001b[0m");
            database.createTables();
            plugin.getLogger().info(ConsoleColors.success("Database ready"));
        }

        plugin.getLogger().info(ConsoleColors.subSeparator());
    }

    // Delegate all methods to the database implementation
    public void grantAdvancement(UUID playerId, String advancementId) {
        if (database != null) {
            database.grantAdvancement(playerId, advancementId);
        } else {
            plugin.getLogger().warning(ConsoleColors.warning("Cannot grant advancement - database unavailable"));
        }
    }

    public void revokeAdvancement(UUID playerId, String advancementId) {
        if (database != null) {
            database.revokeAdvancement(playerId, advancementId);
        } else {
            plugin.getLogger().warning(ConsoleColors.warning("Cannot revoke advancement - database unavailable"));
        }
    }

    /**
     * Returns false when unavailable, which callers cannot tell apart from a player who lacks the
     * advancement.
     */
    public boolean hasAdvancement(UUID playerId, String advancementId) {
        if (database != null) {
            return database.hasAdvancement(playerId, advancementId);
        }
        return false;
    }

    public List<String> getPlayerAdvancements(UUID playerId) {
        if (database != null) {
            return database.getPlayerAdvancements(playerId);
        }
        return List.of();
    }

    public void setProgress(UUID playerId, String advancementId, int progress) {
        if (database != null) {
            database.setProgress(playerId, advancementId, progress);
        }
    }

    /**
     * Zero is both the no-database result and the no-progress result.
     */
    public int getProgress(UUID playerId, String advancementId) {
        if (database != null) {
            return database.getProgress(playerId, advancementId);
        }
        return 0;
    }

    public void resetProgress(UUID playerId, String advancementId) {
        if (database != null) {
            database.resetProgress(playerId, advancementId);
        }
    }

    public Map<String, Integer> getAllProgress(UUID playerId) {
        if (database != null) {
            return database.getAllProgress(playerId);
        }
        return Map.of();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Unlike the other delegates this throws instead of returning a fallback, so callers must
     * handle SQLException when the database is unavailable.
     */
    public Connection getConnection() throws SQLException {
        if (database != null) {
            return database.getConnection();
        }
        throw new SQLException("Database not initialized");
    }

    public DatabaseType getType() {
        return type;
    }

    /**
     * True only if connect succeeded during setup; it does not re-check whether the backend's
     * connection is still open.
     */
    public boolean isConnected() {
        return database != null;
    }
}

/*
 * Stores advancement completions and progress counts in a local SQLite file through one JDBC
 * Connection that every method shares. connect must run first to open data.db in the plugin data
 * folder, and createTables then ensures the two tables exist. Each data method prepares a
 * statement on that connection, binds the player UUID as text and the advancement id, and runs it.
 * Every SQLException is caught and logged, so callers get false, zero or an empty collection
 * instead of an exception. close ends the connection, and getConnection reopens it on demand.
 */
package norveto.premiumAdvancements.database.impl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.database.DatabaseInterface;
import norveto.premiumAdvancements.util.ConsoleColors;

public class SQLiteDatabase implements DatabaseInterface {

    private final Plugin plugin;
    /**
     * Single long-lived connection opened by connect and used by every query; null until connect
     * succeeds, and left unchanged if a later connect attempt throws.
     */
    private Connection connection;

    public SQLiteDatabase(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean connect() {
        try {
            // Ensure the plugin data folder exists
            File dataFolder = plugin.getDataFolder();
            if (!dataFolder.exists()) {
                dataFolder.mkdirs();
            }

            // An absolute path keeps the JDBC URL independent of the server's working directory.
            String url = "jdbc:sqlite:" + new File(dataFolder, "data.db").getAbsolutePath();
            connection = DriverManager.getConnection(url);

            // The isClosed check only gates the log line; reaching this point without an exception
            // already means success.
            if (!connection.isClosed()) {
                plugin.getLogger().info(ConsoleColors.success("SQLite database file opened"));
            }

            return true;
        } catch (SQLException e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to connect to SQLite database!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + e.getMessage()));
            return false;
        }
    }

    @Override
    public void createTables() {
        // Needs connect to have succeeded, since it uses the connection field directly. IF NOT
        // EXISTS leaves existing tables and rows untouched on each startup, and the composite
        // primary key allows one row per player and advancement.
        try (Statement statement = connection.createStatement()) {
            // Player advancements table
            statement.execute("CREATE TABLE IF NOT EXISTS player_advancements (" +
                    "    player_uuid TEXT NOT NULL," +
                    "    advancement_id TEXT NOT NULL," +
                    "    completed_at INTEGER NOT NULL," +
                    "    PRIMARY KEY (player_uuid, advancement_id)" +
                    ")");

            // Player progress table
            statement.execute("CREATE TABLE IF NOT EXISTS player_progress (" +
                    "    player_uuid TEXT NOT NULL," +
                    "    advancement_id TEXT NOT NULL," +
                    "    progress INTEGER NOT NULL DEFAULT 0," +
                    "    PRIMARY KEY (player_uuid, advancement_id)" +
                    ")");

            plugin.getLogger().info(ConsoleColors.success("SQLite tables created/verified"));
        } catch (SQLException e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to create SQLite tables!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + e.getMessage()));
        }
    }

    @Override
    public void grantAdvancement(UUID playerId, String advancementId) {
        // INSERT OR REPLACE relies on the (player_uuid, advancement_id) primary key: granting an
        // already granted advancement replaces the row, so completed_at moves to the latest grant
        // time.
        String sql = "INSERT OR REPLACE INTO player_advancements " +
                "(player_uuid, advancement_id, completed_at) VALUES (?, ?, ?)";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            // Stored as milliseconds since the Unix epoch in the INTEGER column.
            statement.setLong(3, System.currentTimeMillis());
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to grant advancement: " + e.getMessage()));
        }
    }

    @Override
    public void revokeAdvancement(UUID playerId, String advancementId) {
        // Deleting a row that does not exist affects zero rows and is not treated as an error.
        String sql = "DELETE FROM player_advancements " +
                "WHERE player_uuid = ? AND advancement_id = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to revoke advancement: " + e.getMessage()));
        }
    }

    @Override
    public boolean hasAdvancement(UUID playerId, String advancementId) {
        String sql = "SELECT 1 FROM player_advancements " +
                "WHERE player_uuid = ? AND advancement_id = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            // The ResultSet is closed together with its statement when the try block exits.
            ResultSet resultSet = statement.executeQuery();

            // Only existence matters: next() is true when a row matched, and the primary key
            // allows at most one.
            return resultSet.next();
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to check advancement: " + e.getMessage()));
            return false;
        }
    }

    @Override
    public List<String> getPlayerAdvancements(UUID playerId) {
        List<String> advancements = new ArrayList<>();
        String sql = "SELECT advancement_id FROM player_advancements " +
                "WHERE player_uuid = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            ResultSet resultSet = statement.executeQuery();

            // Rows come back in no specified order, since the query has no ORDER BY.
            while (resultSet.next()) {
                advancements.add(resultSet.getString("advancement_id"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get player advancements: " + e.getMessage()));
        }

        return advancements;
    }

    @Override
    public void setProgress(UUID playerId, String advancementId, int progress) {
        // Overwrites any earlier value for the pair rather than adding to it; setting 3 after 5
        // leaves 3.
        String sql = "INSERT OR REPLACE INTO player_progress " +
                "(player_uuid, advancement_id, progress) VALUES (?, ?, ?)";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            statement.setInt(3, progress);
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to set progress: " + e.getMessage()));
        }
    }

    @Override
    public int getProgress(UUID playerId, String advancementId) {
        String sql = "SELECT progress FROM player_progress " +
                "WHERE player_uuid = ? AND advancement_id = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            ResultSet resultSet = statement.executeQuery();

            // No row and a failed query both fall through to return 0, the same value as stored
            // progress of 0.
            if (resultSet.next()) {
                return resultSet.getInt("progress");
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get progress: " + e.getMessage()));
        }

        return 0;
    }

    @Override
    public void resetProgress(UUID playerId, String advancementId) {
        // Removes the row instead of writing 0, so getProgress afterwards returns 0 through its
        // no-row path and getAllProgress omits the advancement.
        String sql = "DELETE FROM player_progress " +
                "WHERE player_uuid = ? AND advancement_id = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to reset progress: " + e.getMessage()));
        }
    }

    @Override
    public Map<String, Integer> getAllProgress(UUID playerId) {
        Map<String, Integer> progressMap = new HashMap<>();
        String sql = "SELECT advancement_id, progress FROM player_progress " +
                "WHERE player_uuid = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            ResultSet resultSet = statement.executeQuery();

            // Each advancement id appears at most once per player because of the primary key, so
            // put never overwrites an entry here.
            while (resultSet.next()) {
                progressMap.put(resultSet.getString("advancement_id"),
                        resultSet.getInt("progress"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get all progress: " + e.getMessage()));
        }

        return progressMap;
    }

    @Override
    public void close() {
        try {
            // The null check covers close being called when connect never succeeded; the isClosed
            // check avoids logging a second close.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                plugin.getLogger().info(ConsoleColors.success("SQLite database closed"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to close SQLite database: " + e.getMessage()));
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Reopens lazily after close or a dropped connection; connect's boolean result is not
        // checked, so if reopening fails the field keeps its previous closed or null value and
        // that is what is returned.
        if (connection == null || connection.isClosed()) {
            connect();
        }
        return connection;
    }
}

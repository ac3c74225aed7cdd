/*
 * Stores which advancements each player has completed, and their per-advancement progress counts,
 * in MySQL through a HikariCP connection pool. connect() must run first: it builds the pool from
 * the plugin config and proves it with one borrowed connection. createTables() then makes sure
 * both tables exist. Every query borrows its own connection through getConnection(), and the three
 * write methods share update(), which binds parameters in order. SQL failures are logged as
 * warnings and turned into neutral results (false, 0, an empty list or map) instead of being
 * thrown, so a failed read looks the same as an empty one.
 */
package norveto.premiumAdvancements.database.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import norveto.premiumAdvancements.database.DatabaseInterface;
import norveto.premiumAdvancements.util.ConsoleColors;

public class MySQLDatabase implements DatabaseInterface {

    private final Plugin plugin;
    /**
     * Null until connect() runs, and closed again if connect() fails; getConnection() treats
     * closed the same as null.
     */
    private HikariDataSource dataSource;

    public MySQLDatabase(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean connect() {
        FileConfiguration config = plugin.getConfig();
        // Built from database.host, database.port and database.database, which default to
        // localhost, 3306 and premiumadvancements when the keys are missing.
        String url = "jdbc:mysql://" + config.getString("database.host", "localhost") + ":"
                + config.getInt("database.port", 3306) + "/"
                + config.getString("database.database", "premiumadvancements");

        try {
            HikariConfig hikari = new HikariConfig();
            hikari.setPoolName("PremiumAdvancements-Pool");
            hikari.setJdbcUrl(url);
            hikari.setUsername(config.getString("database.username", "root"));
            hikari.setPassword(config.getString("database.password", ""));
            // At most 10 pooled connections, and a borrow waits up to 5000 ms before it throws.
            hikari.setMaximumPoolSize(10);
            hikari.setConnectionTimeout(5000);
            // The check below reports a failure; Hikari's own check would log a stack trace
            hikari.setInitializationFailTimeout(-1);
            // The driver's own connect timeout in milliseconds, set below the pool's 5000 ms
            // borrow timeout.
            hikari.addDataSourceProperty("connectTimeout", "3000");
            dataSource = new HikariDataSource(hikari);

            // With the fail timeout at -1 the pool starts without connecting, so this borrow and
            // immediate return is the real reachability test; any failure lands in the catch
            // below.
            dataSource.getConnection().close();
            plugin.getLogger().info(ConsoleColors.success("MySQL connection pool started"));
            return true;
        } catch (SQLException | RuntimeException e) {
            // Hikari's timeout wraps the driver's reason (refused, access denied, unknown host...)
            Throwable cause = e;
            // Walks to the innermost cause, for example from the pool's timeout through the driver
            // exception down to a socket exception, so the log shows the root reason.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            plugin.getLogger().severe(ConsoleColors.error("Failed to connect to MySQL database!"));
            // SQLException messages are printed as they are, while any other root cause gets its
            // simple class name in front, e.g. "UnknownHostException: " followed by its message.
            String type = cause instanceof SQLException ? "" : cause.getClass().getSimpleName() + ": ";
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + type + cause.getMessage()));
            // Closing the half-built pool makes getConnection() report it unavailable from now on.
            if (dataSource != null) {
                dataSource.close();
            }
            return false;
        }
    }

    @Override
    public void createTables() {
        // Both statements run on one connection. CREATE TABLE IF NOT EXISTS means repeating this
        // on every start changes nothing once the tables exist.
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            // Player advancements table
            statement.execute("CREATE TABLE IF NOT EXISTS player_advancements (" +
                    "    player_uuid VARCHAR(36) NOT NULL," +
                    "    advancement_id VARCHAR(128) NOT NULL," +
                    "    completed_at BIGINT NOT NULL," +
                    "    PRIMARY KEY (player_uuid, advancement_id)" +
                    ")");

            // Player progress table
            statement.execute("CREATE TABLE IF NOT EXISTS player_progress (" +
                    "    player_uuid VARCHAR(36) NOT NULL," +
                    "    advancement_id VARCHAR(128) NOT NULL," +
                    "    progress INT NOT NULL DEFAULT 0," +
                    "    PRIMARY KEY (player_uuid, advancement_id)" +
                    ")");

            plugin.getLogger().info(ConsoleColors.success("MySQL tables created/verified"));
        } catch (SQLException e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to create MySQL tables!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + e.getMessage()));
        }
    }

    @Override
    public void grantAdvancement(UUID playerId, String advancementId) {
        // Upsert: granting an advancement the player already has overwrites completed_at with the
        // current epoch milliseconds instead of failing on the primary key.
        update("INSERT INTO player_advancements (player_uuid, advancement_id, completed_at) VALUES (?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE completed_at = VALUES(completed_at)",
                "Failed to grant advancement: ", playerId.toString(), advancementId, System.currentTimeMillis());
    }

    @Override
    public void revokeAdvancement(UUID playerId, String advancementId) {
        // Deleting a pair that has no row affects zero rows and logs nothing.
        update("DELETE FROM player_advancements WHERE player_uuid = ? AND advancement_id = ?",
                "Failed to revoke advancement: ", playerId.toString(), advancementId);
    }

    @Override
    public boolean hasAdvancement(UUID playerId, String advancementId) {
        String sql = "SELECT 1 FROM player_advancements WHERE player_uuid = ? AND advancement_id = ?";

        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            ResultSet resultSet = statement.executeQuery();

            // One row is enough, so next() is true only when the pair exists; the ResultSet is
            // closed along with its statement.
            return resultSet.next();
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to check advancement: " + e.getMessage()));
            // A failed query reads as "not granted".
            return false;
        }
    }

    @Override
    public List<String> getPlayerAdvancements(UUID playerId) {
        List<String> advancements = new ArrayList<>();
        String sql = "SELECT advancement_id FROM player_advancements WHERE player_uuid = ?";

        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                advancements.add(resultSet.getString("advancement_id"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get player advancements: " + e.getMessage()));
        }

        // Empty both when the player has nothing and when the query failed; row order is whatever
        // the database returns.
        return advancements;
    }

    @Override
    public void setProgress(UUID playerId, String advancementId, int progress) {
        // The stored value is replaced, not added to, e.g. setting 4 over an existing 3 leaves 4.
        update("INSERT INTO player_progress (player_uuid, advancement_id, progress) VALUES (?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE progress = VALUES(progress)",
                "Failed to set progress: ", playerId.toString(), advancementId, progress);
    }

    @Override
    public int getProgress(UUID playerId, String advancementId) {
        String sql = "SELECT progress FROM player_progress WHERE player_uuid = ? AND advancement_id = ?";

        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            statement.setString(2, advancementId);
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                return resultSet.getInt("progress");
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get progress: " + e.getMessage()));
        }

        // 0 both when no row exists and when the query failed, the same as a fresh start.
        return 0;
    }

    @Override
    public void resetProgress(UUID playerId, String advancementId) {
        // After this delete, getProgress reports 0 for the pair again.
        update("DELETE FROM player_progress WHERE player_uuid = ? AND advancement_id = ?",
                "Failed to reset progress: ", playerId.toString(), advancementId);
    }

    @Override
    public Map<String, Integer> getAllProgress(UUID playerId) {
        Map<String, Integer> progressMap = new HashMap<>();
        String sql = "SELECT advancement_id, progress FROM player_progress WHERE player_uuid = ?";

        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                // The primary key makes advancement_id unique per player, so put never overwrites
                // an entry here.
                progressMap.put(resultSet.getString("advancement_id"), resultSet.getInt("progress"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get all progress: " + e.getMessage()));
        }

        return progressMap;
    }

    /**
     * Shared write path: parameters bind to placeholders 1 to n in the order given, so callers
     * must pass them in the SQL's placeholder order. On failure, the failure text prefixes the
     * driver message, e.g. "Failed to set progress: " plus the reason.
     */
    private void update(String sql, String failure, Object... parameters) {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning(failure + e.getMessage()));
        }
    }

    @Override
    public void close() {
        // A second call, or one after a failed connect(), finds the pool null or closed and does
        // nothing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
            plugin.getLogger().info(ConsoleColors.success("MySQL connection pool closed"));
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Throws an SQLException that every caller here already catches and logs, instead of a
        // NullPointerException before connect() or after close().
        if (dataSource == null || dataSource.isClosed()) {
            throw new SQLException("MySQL connection pool is not available");
        }
        return dataSource.getConnection();
    }
}

/*
 * Declares the storage contract for advancement data. It covers a connect, createTables and close
 * lifecycle, plus per-player records keyed by UUID and advancement id for completed advancements
 * and an integer progress count. DatabaseManager calls createTables only after connect returns
 * true.
 */
package norveto.premiumAdvancements.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface DatabaseInterface {

    boolean connect();

    void createTables();

    void close();


    Connection getConnection() throws SQLException;

    void grantAdvancement(UUID playerId, String advancementId);

    void revokeAdvancement(UUID playerId, String advancementId);

    boolean hasAdvancement(UUID playerId, String advancementId);

    List<String> getPlayerAdvancements(UUID playerId);

    void setProgress(UUID playerId, String advancementId, int progress);

    int getProgress(UUID playerId, String advancementId);

    void resetProgress(UUID playerId, String advancementId);

    Map<String, Integer> getAllProgress(UUID playerId);
}

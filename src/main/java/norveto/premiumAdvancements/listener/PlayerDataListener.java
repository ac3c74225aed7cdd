package norveto.premiumAdvancements.listener;

import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.api.PlayerProgressManager;
import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.model.CustomAdvancement;

/**
 * Keeps the API's advancement state in step with the database, loading it after player data is
 * ready and saving partial progress on quit.
 */
public class PlayerDataListener implements Listener {

    /**
     * Update existing advancement progression when API finishes loading.
     * Syncs database state to API state by incrementing progression.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLoadCompleted(
            PlayerLoadingCompletedEvent event
    ) {
        // Runs at MONITOR priority, after other handlers of this event.
        Player player = event.getPlayer();
        DatabaseManager db = PremiumAdvancements.getInstance().getDatabaseManager();

        // Get all granted advancement IDs from database
        List<String> grantedIds = db.getPlayerAdvancements(player.getUniqueId());

        // Sync granted advancements
        for (String advId : grantedIds) {
            CustomAdvancement advancement = PremiumAdvancements.getInstance()
                    .getAdvancementManager().getAdvancement(advId);

            // Stored IDs whose advancement is not loaded, or has no API advancement, are skipped.
            if (advancement != null && advancement.getApiAdvancement() != null) {
                // Check if API already has it granted
                if (!advancement.getApiAdvancement().isGranted(player)) {
                    // Grant by incrementing progress
                    int required = advancement.getRequiredAmount();
                    // One increment per unit of required amount.
                    for (int i = 0; i < required; i++) {
                        advancement.getApiAdvancement().incrementProgression(player);
                    }
                }
            }
        }

        // Restore in-progress state (partial progress)
        Map<String, Integer> allProgress = db.getAllProgress(player.getUniqueId());

        for (Map.Entry<String, Integer> entry : allProgress.entrySet()) {
            String advId = entry.getKey();
            int dbProgress = entry.getValue();

            // Skip already granted advancements
            if (grantedIds.contains(advId)) continue;

            CustomAdvancement advancement = PremiumAdvancements.getInstance()
                    .getAdvancementManager().getAdvancement(advId);

            // Stored progress of 0 or below is ignored.
            if (advancement != null && advancement.getApiAdvancement() != null && dbProgress > 0) {
                // Check current API progress
                int apiProgress = advancement.getApiAdvancement().getProgression(player);
                int maxProgress = advancement.getRequiredAmount();

                // Only increment if DB progress is higher than current API progress
                // and hasn't reached the goal
                if (dbProgress > apiProgress && dbProgress < maxProgress) {
                    // Calculate how many increments needed
                    int toIncrement = Math.min(dbProgress - apiProgress, maxProgress - apiProgress);
                    // Because dbProgress is below maxProgress, the min always picks dbProgress -
                    // apiProgress. With stored 7, API 3 and required 10, four increments bring the
                    // API to 7, so a restore never completes an advancement.
                    for (int i = 0; i < toIncrement; i++) {
                        advancement.getApiAdvancement().incrementProgression(player);
                    }

                    PremiumAdvancements.getInstance().getLogger().info(
                            "Restored progress for " + player.getName() +
                                    " on '" + advancement.getTitle() + "': " +
                                    dbProgress + "/" + maxProgress
                    );
                }
            }
        }
    }

    /**
     * Save progress on quit
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerProgressManager progressManager =
                PremiumAdvancements.getInstance().getAdvancementManager().getProgressManager();

        // Save any in-progress advancements to database
        for (CustomAdvancement advancement : PremiumAdvancements.getInstance()
                .getAdvancementManager().getAdvancements().values()) {

            // Advancements with no API advancement, or already granted, are not written.
            if (advancement.getApiAdvancement() == null) continue;
            if (advancement.getApiAdvancement().isGranted(player)) continue;

            int progress = advancement.getApiAdvancement().getProgression(player);
            // Compared with the progress manager's value but written through the database manager.
            int dbProgress = progressManager.getProgress(player, advancement.getId());

            // Update DB only if API has newer progress
            if (progress > dbProgress && progress < advancement.getRequiredAmount()) {
                // With API 5, stored 3 and required 10, 5 is written. Progress equal to the
                // required amount is never written here.
                PremiumAdvancements.getInstance().getDatabaseManager()
                        .setProgress(player.getUniqueId(), advancement.getId(), progress);
            }
        }

        // Save and unload this player's data
        progressManager.savePlayer(player);
        // Saved first, then unloaded.
        progressManager.unloadPlayer(player);
    }
}

package norveto.premiumAdvancements.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.database.DatabaseManager;

/**
 * Manages player progress for advancements.
 * Progress is kept in memory, written to the database in the background at intervals,
 * and flushed synchronously on shutdown.
 */
public class PlayerProgressManager {

    private final DatabaseManager database;
    // Cache progress: playerUUID -> (advancementId -> progress)
    private final Map<UUID, Map<String, Integer>> cache = new ConcurrentHashMap<>();
    // Pending saves buffer - writes to database async at intervals
    private final Map<UUID, Map<String, Integer>> pendingSaves = new ConcurrentHashMap<>();
    // Flag to bypass async during shutdown
    private boolean isShuttingDown = false;


    /**
     * Both the delay and the period are 20L * 30 ticks. At 20 ticks per second that is 600 ticks,
     * or 30 seconds, so the first flush runs 30 seconds after construction. The flush runs off the
     * main thread.
     */
    public PlayerProgressManager(DatabaseManager database) {
        this.database = database;

        // Background task to flush pending saves every 30 seconds
        Bukkit.getScheduler().runTaskTimerAsynchronously(PremiumAdvancements.getInstance(), this::saveAllPending, 20L * 30, 20L * 30);
    }

    // Load player progress from database to memory (ASYNC)
    public void loadPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () -> {
            // This database read runs on a scheduler thread. putIfAbsent leaves any map already
            // cached for the player untouched.
            Map<String, Integer> progress = database.getAllProgress(uuid);
            // A player already cached (by getProgress) holds newer values than the database
            cache.putIfAbsent(uuid, new ConcurrentHashMap<>(progress));
        });
    }

    // Save player progress - flushes pending changes (ASYNC)
    // During shutdown, saves synchronously
    public void savePlayer(Player player) {
        UUID uuid = player.getUniqueId();

        // Get current progress from cache
        Map<String, Integer> progress = cache.get(uuid);
        // A player with no cached map, or an empty one, produces no database writes.
        if (progress == null || progress.isEmpty()) {
            return;
        }

        // SHUTDOWN: Save synchronously to guarantee data is saved before server stops
        if (isShuttingDown) {
            // Each entry is written separately, so a failure is logged and the remaining entries
            // are still written.
            for (Map.Entry<String, Integer> entry : progress.entrySet()) {
                try {
                    database.setProgress(uuid, entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    PremiumAdvancements.getInstance().getLogger().warning("Failed to save progress during shutdown: " + e.getMessage());
                }
            }
            return;
        }

        // NORMAL: Save async to avoid blocking main thread
        Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () -> {
            // The task holds the player's map itself, so it still writes after unloadPlayer
            // removes that map from the cache.
            for (Map.Entry<String, Integer> entry : progress.entrySet()) {
                database.setProgress(uuid, entry.getKey(), entry.getValue());
            }
        });
    }

    // Flush all pending state back to the database (for timer/shutdown)
    private void saveAllPending() {
        if (pendingSaves.isEmpty()) return;

        // Take a snapshot of the pending saves, removing each entry as it is taken
        Map<UUID, Map<String, Integer>> snapshot = new HashMap<>();
        // remove(uuid, progress) succeeds only if the key still maps to this same map object. A
        // map put in its place after forEach read the key stays queued for the next run.
        pendingSaves.forEach((uuid, progress) -> {
            if (pendingSaves.remove(uuid, progress)) snapshot.put(uuid, progress);
        });

        for (Map.Entry<UUID, Map<String, Integer>> playerEntry : snapshot.entrySet()) {
            UUID uuid = playerEntry.getKey();
            for (Map.Entry<String, Integer> progEntry : playerEntry.getValue().entrySet()) {
                try {
                    database.setProgress(uuid, progEntry.getKey(), progEntry.getValue());
                } catch (Exception e) {
                    PremiumAdvancements.getInstance().getLogger().warning("Failed to save progress for " + uuid + ": " + e.getMessage());
                }
            }
        }
    }

    // Unload player from cache
    // Triggers a save of final state
    public void unloadPlayer(Player player) {
        // savePlayer reads from the cache, so it must run before cache.remove. In the reverse
        // order nothing would be written.
        savePlayer(player); // Ensure state is saved permanently on quit
        UUID uuid = player.getUniqueId();
        cache.remove(uuid);
        pendingSaves.remove(uuid); // Clear from pending saves to avoid duplicate writes
    }

    // Increment progress in memory without touching the database.
    // The value is queued for the background save that runs every 30 seconds.
    public int incrementProgressInMemory(Player player, String advancementId) {
        UUID uuid = player.getUniqueId();

        // putIfAbsent followed by get makes concurrent callers share one map for the player.
        cache.putIfAbsent(uuid, new ConcurrentHashMap<>());
        Map<String, Integer> playerProgress = cache.get(uuid);

        // A missing entry counts as 0, so the first increment returns and stores 1.
        int newProgress = playerProgress.getOrDefault(advancementId, 0) + 1;
        playerProgress.put(advancementId, newProgress);

        // Queue for background save
        pendingSaves.computeIfAbsent(uuid, id -> new ConcurrentHashMap<>()).put(advancementId, newProgress);

        return newProgress;
    }

    // Get progress from cache
    // If the player is not cached yet, loads it first: an async load only starts on the next tick,
    // after the increments that follow this call
    public int getProgress(Player player, String advancementId) {
        UUID uuid = player.getUniqueId();

        // For an uncached player this does a synchronous database read on the calling thread.
        // putIfAbsent keeps whatever map loadPlayer may have stored first.
        if (!cache.containsKey(uuid)) {
            cache.putIfAbsent(uuid, new ConcurrentHashMap<>(database.getAllProgress(uuid)));
        }

        Map<String, Integer> playerProgress = cache.getOrDefault(uuid, new ConcurrentHashMap<>());
        return playerProgress.getOrDefault(advancementId, 0);
    }

    // Reset player progress (ASYNC)
    public void resetProgress(Player player, String advancementId) {
        UUID uuid = player.getUniqueId();

        // Reset in memory
        if (cache.containsKey(uuid)) {
            cache.get(uuid).remove(advancementId);
        }

        // Reset in database
        if (isShuttingDown) {
            database.resetProgress(uuid, advancementId);
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () -> database.resetProgress(uuid, advancementId));
        }

        // Remove from pending saves so it doesn't get overwritten
        if (pendingSaves.containsKey(uuid)) {
            pendingSaves.get(uuid).remove(advancementId);
        }
    }

    // Reset all progress for a player (ASYNC)
    public void resetAllProgress(Player player) {
        UUID uuid = player.getUniqueId();

        // Get all advancement IDs
        Map<String, Integer> progress = cache.get(uuid);
        if (progress != null) {
            // Reset in database (async OR sync if shutting down)
            if (isShuttingDown) {
                // This loop runs on the calling thread, before the cached map is cleared.
                for (String advId : progress.keySet()) {
                    database.resetProgress(uuid, advId);
                }
            } else {
                // Copy the IDs, since the cache is cleared before the task runs
                Set<String> advIds = new HashSet<>(progress.keySet());
                Bukkit.getScheduler().runTaskAsynchronously(PremiumAdvancements.getInstance(), () -> {
                    for (String advId : advIds) {
                        database.resetProgress(uuid, advId);
                    }
                });
            }

            // Clear cache
            progress.clear();
        }

        // Clear from pending saves
        pendingSaves.remove(uuid);
    }

    //Save all pending progress immediately (called on shutdown)
    public void saveAllImmediate() {
        // Mark as shutting down to force synchronous saves
        isShuttingDown = true;

        // Flush anything still in the pending queue
        saveAllPending();

        // Save all cache data
        for (Map.Entry<UUID, Map<String, Integer>> playerEntry : cache.entrySet()) {
            // After saveAllPending, every cached value is written again. Entries already flushed
            // are simply rewritten with the same value.
            UUID uuid = playerEntry.getKey();
            for (Map.Entry<String, Integer> progEntry : playerEntry.getValue().entrySet()) {
                try {
                    database.setProgress(uuid, progEntry.getKey(), progEntry.getValue());
                } catch (Exception e) {
                    PremiumAdvancements.getInstance().getLogger().warning("Failed to save progress during shutdown: " + e.getMessage());
                }
            }
        }
    }
}

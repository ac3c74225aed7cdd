/*
 * Runs the plugin's startup, shutdown and reload. onEnable builds the config updater, config
 * manager, language manager, database manager, Vault hook and API health checker in a fixed
 * numbered order, then loads advancements, schedules the UI setup one second later, and registers
 * the command and listeners. A static instance lets other classes reach the one plugin object and
 * its managers through the getters. onDisable saves pending progress, each online player and the
 * advancements, then closes the database, testing each manager for null because startup can stop
 * early. reloadPlugin rereads the config, language and advancement data but does not rebuild the
 * UI.
 */
package norveto.premiumAdvancements;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bstats.bukkit.Metrics;

import norveto.premiumAdvancements.api.AdvancementManager;
import norveto.premiumAdvancements.api.ApiHealthChecker;
import norveto.premiumAdvancements.command.PremiumAdvancementsCommand;
import norveto.premiumAdvancements.config.ConfigManager;
import norveto.premiumAdvancements.config.ConfigUpdater;
import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.hook.VaultHook;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.AdvancementTriggerListener;
import norveto.premiumAdvancements.listener.GUIListener;
import norveto.premiumAdvancements.listener.PlayerChatInputListener;
import norveto.premiumAdvancements.listener.PlayerDataListener;
import norveto.premiumAdvancements.util.ConsoleColors;
import norveto.premiumAdvancements.util.UpdateChecker;

/**
 * Main plugin class for Premium Advancements
 * Manages lifecycle, components, and coordination
 */
public final class PremiumAdvancements extends JavaPlugin {

    /**
     * Set as the first action of onEnable, so code that runs during startup can already call
     * getInstance; it is null before enable and is never cleared.
     */
    private static PremiumAdvancements instance;

    /**
     * Stays null until step 6, and stays null for good when the API health check fails, which is
     * why onDisable and reloadPlugin test it before use.
     */
    private AdvancementManager advancementManager;
    /**
     * Created in step 3, before the health check, so it can exist even when startup aborts;
     * onDisable still closes it in that case.
     */
    private DatabaseManager databaseManager;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private ApiHealthChecker apiHealthChecker;
    /**
     * Assigned only when metrics.enabled is true, which is also the default when the key is
     * missing; otherwise it stays null.
     */
    private Metrics metrics;
    /**
     * Kept after startup so other code can reach it through getConfigUpdater.
     */
    private ConfigUpdater configUpdater;

    @Override
    public void onEnable() {
        instance = this;

        // Start of the load-time measurement. A start of 1000 and an end of 1350 gives 350, logged
        // as 350ms. The delayed UI task is not included, because it runs after onEnable returns.
        long startTime = System.currentTimeMillis();

        // ════════════════════════════════════════════════════════════
        // BEAUTIFUL ASCII ART HEADER
        // ════════════════════════════════════════════════════════════
        printHeader();

        // STEP 0: Config Updates
        getLogger().info("\u001B[33m[0/9] \u001B[37mChecking for configuration updates...\u001B[0m");
        this.configUpdater = new ConfigUpdater(this);

        // On an update the order is fixed: rewrite all configs, record that the update was done,
        // and only then remove old backups. When no update is needed, all three calls are skipped.
        if (configUpdater.needsUpdate()) {
            getLogger().info("\u001B[33m  → Configuration update detected!\u001B[0m");
            configUpdater.updateAllConfigs();
            configUpdater.markAsUpdated();
            configUpdater.cleanOldBackups();
        } else {
            getLogger().info(ConsoleColors.arrow("Configurations are up to date"));
        }

        // STEP 1: Validate configs
        getLogger().info("\u001B[33m[1/9] \u001B[37mValidating configuration files...\u001B[0m");
        // Built after the updater, so validation and repair work on the already updated files.
        this.configManager = new ConfigManager(this);
        this.configManager.validateAndRepairConfigs();

        // STEP 2: Language system
        getLogger().info("\u001B[33m[2/9] \u001B[37mLoading language system...\u001B[0m");
        // Must exist before the footer runs, because printFooter uppercases its current language.
        this.languageManager = new LanguageManager(this);

        // STEP 3: Database
        getLogger().info("\u001B[33m[3/9] \u001B[37mInitializing database connection...\u001B[0m");
        this.databaseManager = new DatabaseManager(this);

        // Any type other than MYSQL is reported as SQLite.
        if (databaseManager.getType() == DatabaseManager.DatabaseType.MYSQL) {
            getLogger().info(ConsoleColors.arrow("Using \u001B[32mMySQL/MariaDB\u001B[37m (Production mode)\u001B[0m"));
        } else {
            getLogger().info(ConsoleColors.arrow("Using \u001B[33mSQLite\u001B[37m (Development mode)\u001B[0m"));
        }

        // STEP 4: Vault
        getLogger().info("\u001B[33m[4/9] \u001B[37mSetting up Vault integration...\u001B[0m");
        // A failed Vault setup is not fatal. Startup goes on, and the footer later reads
        // VaultHook.isEnabled to show the state.
        if (VaultHook.setup()) {
            getLogger().info(ConsoleColors.success("Vault economy integration enabled"));
            getLogger().info(ConsoleColors.arrow("Currency: \u001B[36m" + VaultHook.getCurrencyName() + "\u001B[0m"));
        } else {
            getLogger().info(ConsoleColors.warning("Vault not found - Money rewards disabled"));
            getLogger().info(ConsoleColors.arrow("Install Vault for economy integration"));
        }

        // STEP 5: API Health
        getLogger().info("\u001B[33m[5/9] \u001B[37mChecking API health...\u001B[0m");
        // The API instance tied to this plugin; the health checker gets both.
        UltimateAdvancementAPI api = UltimateAdvancementAPI.getInstance(this);
        this.apiHealthChecker = new ApiHealthChecker(this, api);

        // The only step that stops startup. The plugin disables itself and returns, so loading
        // advancements, the UI task, commands, listeners, metrics, the update check and the footer
        // are all skipped. Bukkit then runs onDisable with advancementManager still null.
        if (!apiHealthChecker.checkApiHealth()) {
            getLogger().severe(ConsoleColors.separator());
            getLogger().severe("\u001B[1;31m✖ FATAL ERROR: API health check failed!\u001B[0m");
            getLogger().severe("\u001B[31m✖ Plugin cannot start without UltimateAdvancementAPI\u001B[0m");
            getLogger().severe(ConsoleColors.separator());
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // STEP 6: Load advancements
        getLogger().info("\u001B[33m[6/9] \u001B[37mLoading custom advancements...\u001B[0m");
        // Takes the database manager from step 3.
        this.advancementManager = new AdvancementManager(this, databaseManager);
        advancementManager.loadAdvancements();

        // The count drives both messages. 0 gives a warning, 1 logs "advancement", and 2 or more
        // logs "advancements".
        int loadedAdvancements = advancementManager.getAdvancements().size();
        if (loadedAdvancements == 0) {
            getLogger().warning(ConsoleColors.warning("No advancements loaded"));
            getLogger().warning(ConsoleColors.arrow("Add advancements in advancements.yml"));
        } else {
            getLogger().info(ConsoleColors.arrow("Loaded \u001B[36m" + loadedAdvancements + "\u001B[37m custom advancement" + (loadedAdvancements > 1 ? "s" : "") + "\u001B[0m"));
        }

        // STEP 7: Init UI one second later
        getLogger().info("\u001B[33m[7/9] \u001B[37mScheduling UI initialization...\u001B[0m");
        // 20 ticks is one second at the normal tick rate. The task runs on the main thread after
        // onEnable has returned. By then the command and listeners from step 8 are already
        // registered.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            try {
                // Any exception is caught and logged. The plugin stays enabled without the UI
                // instead of failing the task.
                advancementManager.initUI();
                getLogger().info(ConsoleColors.arrow("UI initialized successfully!"));
                // Reads the tab that initUI has just set up, so it must stay after that call.
                getLogger().info(ConsoleColors.arrow("Tab namespace: \u001B[33m" + advancementManager.getTab().getAdvancementsNamespacedKeys() + "\u001B[0m"));
            } catch (Exception e) {
                getLogger().severe(ConsoleColors.arrow("UI initialization failed: " + e.getMessage()));
                e.printStackTrace();
            }
        }, 20L);

        // STEP 8: Commands & Listeners
        getLogger().info("\u001B[33m[8/9] \u001B[37mRegistering commands & listeners...\u001B[0m");
        // Reached only when the health check passed, so handlers are never registered without an
        // advancement manager.
        registerCommands();
        registerListeners();
        getLogger().info(ConsoleColors.arrow("All components registered"));

        // bStats Metrics
        if (getConfig().getBoolean("metrics.enabled", true)) {
            // bStats plugin id
            this.metrics = new Metrics(this, 0);
            getLogger().info(ConsoleColors.success("Metrics enabled - Thank you for supporting development!"));
            getLogger().info(ConsoleColors.arrow("View stats: \u001B[36mhttps://bstats.org/plugin/bukkit/PremiumAdvancements\u001B[0m"));
        } else {
            getLogger().info(ConsoleColors.warning("Metrics disabled in config.yml"));
        }

        // STEP 9: Update Checker
        getLogger().info("\u001B[33m[9/9] \u001B[37mChecking for updates...\u001B[0m");
        // Its result does not change whether the plugin enables. It runs last, so its output
        // follows the other startup logs.
        UpdateChecker updateChecker = new UpdateChecker(this, "example-dev", "PremiumAdvancements-Releases");
        updateChecker.checkForUpdates();

        // ════════════════════════════════════════════════════════════
        // BEAUTIFUL FOOTER WITH STATS
        // ════════════════════════════════════════════════════════════
        long loadTime = System.currentTimeMillis() - startTime;
        // The footer reads the language, database and advancement managers. All three are set
        // here, because the only early return comes before this point.
        printFooter(loadTime);
    }

    @Override
    public void onDisable() {
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001B[1;33m     Shutting down Premium Advancements...\u001B[0m");
        getLogger().info(ConsoleColors.separator());

        // PHASE 1: Save all pending progress immediately
        if (advancementManager != null && advancementManager.getProgressManager() != null) {
            getLogger().info(ConsoleColors.arrow("Force-saving all pending progress..."));
            // Pending progress is flushed first, before the per-player saves below add the final
            // state of each online player.
            advancementManager.getProgressManager().saveAllImmediate();
            getLogger().info(ConsoleColors.success("All progress saved"));
        }

        // PHASE 2: Save all online players
        if (advancementManager != null) {
            // With no players online, the loop and its messages are skipped. The advancement save
            // below still runs.
            int onlineCount = Bukkit.getOnlinePlayers().size();
            if (onlineCount > 0) {
                getLogger().info(ConsoleColors.arrow("Saving final state for " + onlineCount + " player(s)..."));
                Bukkit.getOnlinePlayers().forEach(player ->
                    advancementManager.getProgressManager().savePlayer(player)
                );
                getLogger().info(ConsoleColors.success("Player data saved"));
            }

            // PHASE 3: Save advancements
            getLogger().info(ConsoleColors.arrow("Checking for unsaved advancement changes..."));
            // Runs whenever advancementManager exists, whether or not any player is online.
            advancementManager.saveAdvancements();
            getLogger().info(ConsoleColors.success("Advancement check complete"));
        }

        // PHASE 4: Database cleanup
        if (databaseManager != null) {
            getLogger().info(ConsoleColors.arrow("Closing database connections..."));
            // Closed last, after every save that may write to the database.
            databaseManager.close();
            getLogger().info(ConsoleColors.success("Database closed cleanly"));
        }

        // PHASE 5: Final goodbye
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001B[1;32m✓ Premium Advancements disabled successfully\u001B[0m");
        getLogger().info("\u001B[97m       Thank you for using our plugin!\u001B[0m");
        getLogger().info(ConsoleColors.separator());
    }

    private void registerCommands() {
        PremiumAdvancementsCommand commandHandler = new PremiumAdvancementsCommand();
        // One handler object serves as both executor and tab completer. getCommand returns null if
        // the command is not declared in plugin.yml, and this chained call would then throw.
        getCommand("premiumadvancements").setExecutor(commandHandler);
        getCommand("premiumadvancements").setTabCompleter(commandHandler);
    }

    private void registerListeners() {
        // Each listener is registered with this plugin as owner, so Bukkit unregisters all four
        // when the plugin is disabled.
        Bukkit.getPluginManager().registerEvents(new GUIListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerChatInputListener(), this);
        Bukkit.getPluginManager().registerEvents(new AdvancementTriggerListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerDataListener(), this);
    }

    // ════════════════════════════════════════════════════════════════════════
    // BEAUTIFUL CONSOLE BRANDING METHODS
    // ════════════════════════════════════════════════════════════════════════

    private void printHeader() {
        // The header uses raw ANSI escape codes, not ConsoleColors, and is printed before any
        // component is built.
        getLogger().info("\u001b[33m\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\u001b[0m");
        getLogger().info("\u001b[33m\u2551                                               \u2551\u001b[0m");
        getLogger().info("\u001B[33m║  \u001B[93m      ★ \u001B[1;36mPREMIUM ADVANCEMENTS \u001B[93mv1.31 ★          \u001B[33m║\u001B[0m");
        getLogger().info("\u001B[33m║  \u001B[37m             by \u001B[35mExample Works                \u001B[33m║\u001B[0m");
        getLogger().info("\u001b[33m\u2551                                               \u2551\u001b[0m");
        getLogger().info("\u001b[33m\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\u001b[0m");
        getLogger().info("");
        getLogger().info("\u001B[93mStarting up...\u001B[0m");
        getLogger().info("");
    }

    private void printFooter(long loadTime) {
        getLogger().info("");
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001B[1;32m✓✓✓ PREMIUM ADVANCEMENTS ENABLED\u001B[0m");
        getLogger().info(ConsoleColors.separator());
        getLogger().info(ConsoleColors.arrow("Version: \u001B[33mv1.31\u001B[0m"));
        // The language code is uppercased for display.
        getLogger().info(ConsoleColors.arrow("Language: \u001B[33m" + languageManager.getCurrentLanguage().toUpperCase() + "\u001B[0m"));
        getLogger().info(ConsoleColors.arrow("Database: \u001B[33m" + databaseManager.getType() + "\u001B[0m"));
        getLogger().info(ConsoleColors.arrow("Advancements: \u001B[33m" + advancementManager.getAdvancements().size() + "\u001B[0m"));
        getLogger().info(ConsoleColors.arrow("Vault: " + (VaultHook.isEnabled() ? "\u001B[32mEnabled" : "\u001B[31mDisabled") + "\u001B[0m"));
        // Rereads the config key with the same default as onEnable, rather than checking whether
        // the metrics field is set.
        getLogger().info(ConsoleColors.arrow("Metrics: " + (getConfig().getBoolean("metrics.enabled", true) ? "\u001B[32mEnabled" : "\u001B[33mDisabled") + "\u001B[0m"));
        getLogger().info(ConsoleColors.arrow("Load Time: \u001B[33m" + loadTime + "ms\u001B[0m"));
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001B[32m Ready to rock! Type \u001B[1;37m/padv help\u001B[32m to get started\u001B[0m");
        getLogger().info(ConsoleColors.separator());
        getLogger().info("");
    }

    // ════════════════════════════════════════════════════════════════════════
    // RELOAD SYSTEM
    // ════════════════════════════════════════════════════════════════════════

    public void reloadPlugin() {
        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001B[1;33m     Reloading Premium Advancements...\u001B[0m");
        getLogger().info(ConsoleColors.separator());

        // Runs first, so the language and advancement reloads below see the new config.yml values.
        reloadConfig();
        getLogger().info(ConsoleColors.success("config.yml reloaded"));

        // Both reloads are skipped for managers that are null, for example after startup stopped
        // at the health check.
        if (languageManager != null) {
            languageManager.reload();
            getLogger().info(ConsoleColors.success("Language system reloaded (" + languageManager.getCurrentLanguage().toUpperCase() + ")"));
        }

        if (advancementManager != null) {
            getLogger().info(ConsoleColors.arrow("Reloading advancements from file..."));
            // Reloads the advancement data only. initUI is not called again, which is why the log
            // says UI changes need a restart.
            advancementManager.loadAdvancements();
            getLogger().info(ConsoleColors.success("Advancements reloaded (" + advancementManager.getAdvancements().size() + " total)"));
        }

        getLogger().info(ConsoleColors.separator());
        getLogger().info("\u001B[32m✓ Reload complete!\u001B[0m");
        getLogger().info("\u001B[33m⚠ Note: UI changes require a full server restart\u001B[0m");
        getLogger().info(ConsoleColors.separator());
    }

    public ConfigUpdater getConfigUpdater() {
        return configUpdater;
    }

    // Getters
    public static PremiumAdvancements getInstance() { return instance; }

    public AdvancementManager getAdvancementManager() { return advancementManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    /**
     * Read live from the config on each call, with a default of true, so a reloadPlugin takes
     * effect here right away.
     */
    public boolean isActionBarEnabled() { return getConfig().getBoolean("progression.show-actionbar", true); }
}

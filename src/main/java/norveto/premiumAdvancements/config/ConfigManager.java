/*
 * Checks the three YAML files in the plugin data folder for a minimal structure and repairs them
 * from the bundled resources. validateAndRepairConfigs is the only entry point. It runs the
 * config.yml, adv-gui.yml and advancements.yml checks in that fixed order, between log banners.
 * Each check creates a missing file from its default and returns early. A file that exists but
 * lacks required sections is deleted and written again whole, so every user value in it is
 * discarded rather than merged. The checks share no state except the plugin, and each one only
 * logs its outcome.
 */
package norveto.premiumAdvancements.config;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.util.ConsoleColors;

public class ConfigManager {

    private final Plugin plugin;

    public ConfigManager(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Each check handles its own file, so regenerating config.yml does not stop adv-gui.yml or
     * advancements.yml from being checked afterwards.
     */
    public void validateAndRepairConfigs() {
        plugin.getLogger().info(ConsoleColors.separator());
        plugin.getLogger().info(ConsoleColors.header("            Configuration Validation"));
        plugin.getLogger().info(ConsoleColors.separator());

        validateMainConfig();
        validateAdvGuiConfig();
        validateAdvancementsConfig();

        plugin.getLogger().info(ConsoleColors.separator());
        plugin.getLogger().info(ConsoleColors.success("Configuration validation completed!"));
        plugin.getLogger().info(ConsoleColors.separator());
    }

    private void validateMainConfig() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");

        // A missing file is written from the bundled default and the method returns at once, so
        // the structural checks below only ever run on a file the user already had.
        if (!configFile.exists()) {
            plugin.getLogger().warning(ConsoleColors.error("config.yml not found - Creating default..."));
            plugin.saveDefaultConfig();
            plugin.getLogger().info(ConsoleColors.success("config.yml created successfully"));
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        boolean corrupted = false;

        // Because of the else-if, database.type is only looked at when the database section
        // exists. Either failure on its own marks the file for regeneration.
        if (!config.isConfigurationSection("database")) {
            plugin.getLogger().warning(ConsoleColors.error("config.yml missing 'database' section"));
            corrupted = true;
        } else if (!config.contains("database.type")) {
            plugin.getLogger().warning(ConsoleColors.error("config.yml missing 'database.type'"));
            corrupted = true;
        }

        if (corrupted) {
            plugin.getLogger().warning(ConsoleColors.warning("config.yml is corrupted - Regenerating..."));
            // The old file is deleted first because saveDefaultConfig leaves an existing
            // config.yml in place. reloadConfig then replaces the in-memory configuration that was
            // loaded from the deleted file.
            configFile.delete();
            plugin.saveDefaultConfig();
            plugin.reloadConfig();
            plugin.getLogger().info(ConsoleColors.success("config.yml regenerated successfully"));
        } else {
            plugin.getLogger().info(ConsoleColors.success("config.yml is valid"));
        }
    }

    private void validateAdvGuiConfig() {
        File configFile = new File(plugin.getDataFolder(), "adv-gui.yml");

        if (!configFile.exists()) {
            plugin.getLogger().warning(ConsoleColors.error("adv-gui.yml not found - Creating default..."));
            plugin.saveResource("adv-gui.yml", false);
            plugin.getLogger().info(ConsoleColors.success("adv-gui.yml created successfully"));
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        boolean corrupted = false;

        // The tab and root checks are independent, so both problems are logged before the file is
        // regenerated once.
        if (!config.isConfigurationSection("tab")) {
            plugin.getLogger().warning(ConsoleColors.error("adv-gui.yml missing 'tab' section"));
            corrupted = true;
        }

        if (!config.isConfigurationSection("root")) {
            plugin.getLogger().warning(ConsoleColors.error("adv-gui.yml missing 'root' section"));
            corrupted = true;
        } else {
            // All four root properties are required, and a single missing one is enough to
            // regenerate the whole file.
            if (!config.contains("root.icon") || !config.contains("root.title") ||
                    !config.contains("root.description") || !config.contains("root.background")) {
                plugin.getLogger().warning(ConsoleColors.error("adv-gui.yml missing required root properties"));
                corrupted = true;
            }
        }

        if (corrupted) {
            plugin.getLogger().warning(ConsoleColors.warning("adv-gui.yml is corrupted - Regenerating..."));
            // Deleting first is needed because saveResource with replace set to false does not
            // overwrite a file that is still present.
            configFile.delete();
            plugin.saveResource("adv-gui.yml", false);
            plugin.getLogger().info(ConsoleColors.success("adv-gui.yml regenerated successfully"));
        } else {
            plugin.getLogger().info(ConsoleColors.success("adv-gui.yml is valid"));
        }
    }

    private void validateAdvancementsConfig() {
        File configFile = new File(plugin.getDataFolder(), "advancements.yml");

        if (!configFile.exists()) {
            plugin.getLogger().warning(ConsoleColors.error("advancements.yml not found - Creating from resources..."));
            plugin.saveResource("advancements.yml", false);
            plugin.getLogger().info(ConsoleColors.success("advancements.yml created from plugin resources"));
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        // The short-circuit means getConfigurationSection is only dereferenced when the
        // advancements section exists. A section that is present but has no entries counts as
        // corrupted too.
        boolean isEmpty = !config.isConfigurationSection("advancements") ||
                config.getConfigurationSection("advancements").getKeys(false).isEmpty();

        if (isEmpty) {
            plugin.getLogger().warning(ConsoleColors.warning("advancements.yml is empty or corrupted - Regenerating..."));
            configFile.delete();
            plugin.saveResource("advancements.yml", false);
            plugin.getLogger().info(ConsoleColors.success("advancements.yml regenerated from plugin resources"));
        } else {
            // Only direct children of advancements are counted, so two entries with many nested
            // properties each still report 2.
            int advancementCount = config.getConfigurationSection("advancements").getKeys(false).size();
            plugin.getLogger().info(ConsoleColors.success("advancements.yml is valid (\u001B[36m" + advancementCount + "\u001B[32m advancements found)\u001B[0m"));
        }
    }
}

/*
 * Brings the user's existing config and language files up to date with the defaults bundled in the
 * plugin jar, without overwriting any value the user already set. updateAllConfigs processes
 * config.yml, adv-gui.yml, languages/en.yml and languages/fr.yml in turn. Each file is backed up,
 * merged key by key with its bundled default, and saved with the resource's comments put back in.
 * If nothing was added, the backup is deleted. The count of added keys for each file goes into
 * addedKeys, which printUpdateReport summarises at the end of the run. needsUpdate and
 * markAsUpdated compare and store the plugin version in a marker file. cleanOldBackups trims the
 * backups folder to its ten newest files.
 */
package norveto.premiumAdvancements.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.util.ConsoleColors;

public class ConfigUpdater {

    private final Plugin plugin;
    private final File backupFolder;
    /**
     * Holds the number of keys added to each file during the current run, keyed by the path shown
     * in the report. Insertion order keeps the summary in processing order.
     */
    private final Map<String, Integer> addedKeys = new LinkedHashMap<>();
    /**
     * The timestamp has one-second resolution and is used only in backup file names.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    public ConfigUpdater(Plugin plugin) {
        this.plugin = plugin;
        this.backupFolder = new File(plugin.getDataFolder(), "backups");
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }
    }

    public void updateAllConfigs() {
        plugin.getLogger().info(ConsoleColors.separator());
        plugin.getLogger().info(ConsoleColors.header("         Configuration Update System"));
        plugin.getLogger().info(ConsoleColors.separator());

        // Cleared so that a repeated run reports only the keys it added itself.
        addedKeys.clear();

        updateConfig("config.yml");
        updateConfig("adv-gui.yml");

        updateLanguageFile("en.yml");
        updateLanguageFile("fr.yml");

        printUpdateReport();
        plugin.getLogger().info(ConsoleColors.separator());
    }

    private void updateConfig(String fileName) {
        File userFile = new File(plugin.getDataFolder(), fileName);

        if (!userFile.exists()) {
            plugin.getLogger().info(ConsoleColors.arrow("Creating \u001B[33m" + fileName + "\u001B[0m from resources..."));
            plugin.saveResource(fileName, false);
            plugin.getLogger().info(ConsoleColors.success(fileName + " created"));
            return;
        }

        try {
            // The backup is taken before anything is loaded, so the pre-merge content survives
            // even if saving fails later. It is removed again below when the merge added nothing.
            File backup = createBackup(userFile);
            plugin.getLogger().info(ConsoleColors.arrow("Backup created: \u001B[36m" + backup.getName() + "\u001B[0m"));

            YamlConfiguration userConfig = YamlConfiguration.loadConfiguration(userFile);
            FileConfiguration defaultConfig = loadDefaultConfig(fileName);

            if (defaultConfig == null) {
                plugin.getLogger().warning(ConsoleColors.warning("No default " + fileName + " in resources, skipping..."));
                return;
            }

            // This is a snapshot of the flattened key paths before the merge, and the reported
            // count is the size difference. For example, 20 paths before plus a new section
            // holding two leaves gives 23 − 20 = +3, because the section's own path counts as
            // well.
            Set<String> userKeys = getAllKeys(userConfig);
            boolean hasChanges = mergeConfigurations(userConfig, defaultConfig, "");

            if (hasChanges) {
                saveConfigWithComments(userFile, userConfig, fileName);
                int count = getAllKeys(userConfig).size() - userKeys.size();
                addedKeys.put(fileName, count);
                plugin.getLogger().info(ConsoleColors.success(fileName + " updated (\u001B[32m+" + count + " keys\u001B[0m)"));
            } else {
                // Files that are already up to date leave no backup behind, so only real updates
                // fill the backups folder.
                backup.delete();
                plugin.getLogger().info(ConsoleColors.arrow(fileName + " is up to date"));
            }

        } catch (Exception e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to update " + fileName + ": " + e.getMessage()));
            e.printStackTrace();
        }
    }

    private void updateLanguageFile(String fileName) {
        // Language files live in a languages subfolder. It is created first because Files.copy
        // does not create missing directories.
        File userFile = new File(plugin.getDataFolder(), "languages/" + fileName);
        File parent = userFile.getParentFile();

        if (!parent.exists()) {
            parent.mkdirs();
        }

        if (!userFile.exists()) {
            plugin.getLogger().info(ConsoleColors.arrow("Creating languages/\u001B[33m" + fileName + "\u001B[0m..."));
            try (InputStream in = plugin.getResource("languages/" + fileName)) {
                // When the jar has no such resource, nothing is written and nothing is logged. The
                // method still returns without merging.
                if (in != null) {
                    Files.copy(in, userFile.toPath());
                    plugin.getLogger().info(ConsoleColors.success("languages/" + fileName + " created"));
                }
            } catch (IOException e) {
                plugin.getLogger().warning(ConsoleColors.warning("Failed to create " + fileName));
            }
            return;
        }

        try {
            File backup = createBackup(userFile);
            plugin.getLogger().info(ConsoleColors.arrow("Backup: \u001B[36m" + backup.getName() + "\u001B[0m"));

            YamlConfiguration userConfig = YamlConfiguration.loadConfiguration(userFile);
            FileConfiguration defaultConfig = loadDefaultConfig("languages/" + fileName);

            if (defaultConfig == null) {
                plugin.getLogger().warning(ConsoleColors.warning("No default languages/" + fileName + " in resources"));
                return;
            }

            Set<String> userKeys = getAllKeys(userConfig);
            boolean hasChanges = mergeConfigurations(userConfig, defaultConfig, "");

            if (hasChanges) {
                saveConfigWithComments(userFile, userConfig, "languages/" + fileName);
                int count = getAllKeys(userConfig).size() - userKeys.size();
                addedKeys.put("languages/" + fileName, count);
                plugin.getLogger().info(ConsoleColors.success("languages/" + fileName + " updated (\u001B[32m+" + count + " keys\u001B[0m)"));
            } else {
                backup.delete();
                plugin.getLogger().info(ConsoleColors.arrow("languages/" + fileName + " is up to date"));
            }

        } catch (Exception e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to update languages/" + fileName));
            e.printStackTrace();
        }
    }

    /**
     * Only adds what the user file lacks. Existing user values are never changed or removed, and
     * keys that exist only in the user file are kept. Every caller passes an empty path, so
     * fullKey equals key here and is used only for logging.
     */
    private boolean mergeConfigurations(FileConfiguration userConfig, FileConfiguration defaultConfig, String path) {
        boolean hasChanges = false;

        for (String key : defaultConfig.getKeys(false)) {
            String fullKey = path.isEmpty() ? key : path + "." + key;

            if (defaultConfig.isConfigurationSection(key)) {
                // If the user holds a plain value where the default holds a section, createSection
                // replaces that value with the default section. getValues(true) copies all nested
                // levels at once.
                if (!userConfig.isConfigurationSection(key)) {
                    userConfig.createSection(key, defaultConfig.getConfigurationSection(key).getValues(true));
                    plugin.getLogger().info("\u001B[33m  + Added section: \u001B[37m" + fullKey + "\u001B[0m");
                    hasChanges = true;
                } else {
                    if (mergeConfigurationSections(
                            userConfig.getConfigurationSection(key),
                            defaultConfig.getConfigurationSection(key),
                            fullKey
                    )) {
                        hasChanges = true;
                    }
                }
            } else {
                // contains is true for any existing value, including a section standing where the
                // default has a scalar, so such user values are left as they are.
                if (!userConfig.contains(key)) {
                    userConfig.set(key, defaultConfig.get(key));
                    plugin.getLogger().info("\u001B[33m  + Added key: \u001B[37m" + fullKey + "\u001B[36m = " + defaultConfig.get(key) + "\u001B[0m");
                    hasChanges = true;
                }
            }
        }

        return hasChanges;
    }

    /**
     * Applies the same rules as mergeConfigurations one level down. Keys are resolved relative to
     * the sections, and path only builds the dotted name for the log.
     */
    private boolean mergeConfigurationSections(ConfigurationSection userSection, ConfigurationSection defaultSection, String path) {
        boolean hasChanges = false;

        for (String key : defaultSection.getKeys(false)) {
            String fullKey = path + "." + key;

            if (defaultSection.isConfigurationSection(key)) {
                if (!userSection.isConfigurationSection(key)) {
                    userSection.createSection(key, defaultSection.getConfigurationSection(key).getValues(true));
                    plugin.getLogger().info("\u001B[33m  + Added section: \u001B[37m" + fullKey + "\u001B[0m");
                    hasChanges = true;
                } else {
                    if (mergeConfigurationSections(
                            userSection.getConfigurationSection(key),
                            defaultSection.getConfigurationSection(key),
                            fullKey
                    )) {
                        hasChanges = true;
                    }
                }
            } else {
                if (!userSection.contains(key)) {
                    userSection.set(key, defaultSection.get(key));
                    plugin.getLogger().info("\u001B[33m  + Added key: \u001B[37m" + fullKey + "\u001B[36m = " + defaultSection.get(key) + "\u001B[0m");
                    hasChanges = true;
                }
            }
        }

        return hasChanges;
    }

    private void saveConfigWithComments(File userFile, FileConfiguration userConfig, String resourcePath) throws IOException {
        // Comments are read from the bundled resource before saving. The file is then rewritten
        // from the in-memory tree, and afterwards those comment blocks are spliced back in above
        // the matching keys.
        Map<String, List<String>> comments = extractCommentsFromResource(resourcePath);

        userConfig.save(userFile);

        if (!comments.isEmpty()) {
            insertComments(userFile, comments);
        }
    }

    /**
     * Collects runs of comment lines and attaches each run to the next line that contains a colon,
     * keyed by the text before the first colon. Nesting is ignored, so when the same key name
     * appears at several levels, the later block replaces the earlier one. Comment lines after the
     * last key are never stored.
     */
    private Map<String, List<String>> extractCommentsFromResource(String resourcePath) {
        Map<String, List<String>> comments = new LinkedHashMap<>();

        try (InputStream in = plugin.getResource(resourcePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {

            String line;
            List<String> currentComments = new ArrayList<>();

            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();

                if (trimmed.startsWith("#")) {
                    // The untrimmed line is stored so the comment keeps its original indentation
                    // when it is inserted.
                    currentComments.add(line);
                } else if (!trimmed.isEmpty() && trimmed.contains(":")) {
                    String key = trimmed.split(":")[0].trim();
                    if (!currentComments.isEmpty()) {
                        // A copy is stored because currentComments is cleared and reused for the
                        // next block.
                        comments.put(key, new ArrayList<>(currentComments));
                        currentComments.clear();
                    }
                }
            }

        } catch (Exception e) {
        }

        return comments;
    }

    /**
     * Every line whose bare key matches gets the stored block above it. A key name that appears
     * under several parents therefore receives the same block at each place.
     */
    private void insertComments(File userFile, Map<String, List<String>> comments) throws IOException {
        List<String> lines = Files.readAllLines(userFile.toPath(), StandardCharsets.UTF_8);
        List<String> newLines = new ArrayList<>();

        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && trimmed.contains(":")) {
                String key = trimmed.split(":")[0].trim();
                if (comments.containsKey(key)) {
                    newLines.addAll(comments.get(key));
                }
            }
            newLines.add(line);
        }

        Files.write(userFile.toPath(), newLines, StandardCharsets.UTF_8);
    }

    /**
     * Returns null when the resource is missing or cannot be read or parsed. Both callers treat
     * null as a reason to skip the file.
     */
    private FileConfiguration loadDefaultConfig(String fileName) {
        try (InputStream in = plugin.getResource(fileName);
             InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (Exception e) {
            return null;
        }
    }

    private File createBackup(File originalFile) throws IOException {
        String timestamp = dateFormat.format(new Date());
        // For example, en.yml becomes en_ followed by the timestamp and .yml inside backups. With
        // REPLACE_EXISTING, two backups of the same file made within the same second overwrite
        // each other.
        String backupName = originalFile.getName().replace(".yml", "") + "_" + timestamp + ".yml";
        File backup = new File(backupFolder, backupName);

        Files.copy(originalFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return backup;
    }

    private Set<String> getAllKeys(FileConfiguration config) {
        Set<String> keys = new HashSet<>();
        getAllKeysRecursive(config, "", keys);
        return keys;
    }

    /**
     * Records both section paths and leaf paths. For example, {a: {b: 1, c: 2}} yields a, a.b and
     * a.c.
     */
    private void getAllKeysRecursive(ConfigurationSection section, String path, Set<String> keys) {
        for (String key : section.getKeys(false)) {
            String fullKey = path.isEmpty() ? key : path + "." + key;
            keys.add(fullKey);

            if (section.isConfigurationSection(key)) {
                getAllKeysRecursive(section.getConfigurationSection(key), fullKey, keys);
            }
        }
    }

    private void printUpdateReport() {
        plugin.getLogger().info(ConsoleColors.separator());
        plugin.getLogger().info(ConsoleColors.header("            Update Report"));
        plugin.getLogger().info(ConsoleColors.separator());

        // An empty map means no file gained keys during this run. Newly created files and files
        // that were already up to date are never recorded.
        if (addedKeys.isEmpty()) {
            plugin.getLogger().info("\u001B[32m  \u2713 All configuration files are up to date!\u001B[0m");
        } else {
            plugin.getLogger().info("\u001B[32m  \u2713 Configuration update completed!\u001B[0m");
            plugin.getLogger().info("");
            plugin.getLogger().info("\u001B[37m  Summary:\u001B[0m");

            int totalKeys = 0;
            for (Map.Entry<String, Integer> entry : addedKeys.entrySet()) {
                plugin.getLogger().info("\u001B[33m    \u2022 \u001B[37m" + entry.getKey() + ": \u001B[32m+" + entry.getValue() + " new keys\u001B[0m");
                totalKeys += entry.getValue();
            }

            plugin.getLogger().info("");
            plugin.getLogger().info("\u001B[32m  Total: \u001B[33m+" + totalKeys + " keys added\u001B[0m");
            plugin.getLogger().info("\u001B[36m  Backups saved in: \u001B[37mplugins/PremiumAdvancements/backups/\u001B[0m");
        }
    }

    /**
     * Keeps the ten most recently modified .yml files. With 13 backups, for example, the list is
     * sorted oldest first and indices 0 to 2 are deleted. Files.copy without COPY_ATTRIBUTES gives
     * each backup its creation time as its modification time. When listFiles returns null, nothing
     * happens.
     */
    public void cleanOldBackups() {
        File[] backups = backupFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (backups != null && backups.length > 10) {
            Arrays.sort(backups, Comparator.comparingLong(File::lastModified));

            int toDelete = backups.length - 10;
            for (int i = 0; i < toDelete; i++) {
                if (backups[i].delete()) {
                    plugin.getLogger().info(ConsoleColors.arrow("Deleted old backup: " + backups[i].getName()));
                }
            }
        }
    }

    /**
     * Returns true when the marker file is absent, when its trimmed content differs from the
     * plugin version, or when reading it throws. The trim tolerates a trailing newline or spaces.
     */
    public boolean needsUpdate() {
        try {
            File versionFile = new File(plugin.getDataFolder(), ".config-version");
            String currentVersion = plugin.getDescription().getVersion();

            if (!versionFile.exists()) {
                return true;
            }

            String savedVersion = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim();

            if (!savedVersion.equals(currentVersion)) {
                plugin.getLogger().info("\u001B[33m  Configuration version: \u001B[37m" + savedVersion + "\u001B[0m");
                plugin.getLogger().info("\u001B[33m  Plugin version: \u001B[37m" + currentVersion + "\u001B[0m");
                plugin.getLogger().info("\u001B[33m  \u2192 Update needed!\u001B[0m");
                return true;
            }

            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Writes the plugin version with no newline, so needsUpdate returns false until the plugin
     * version changes. If writing fails, the failure is only logged, and the next needsUpdate call
     * reports that an update is needed again.
     */
    public void markAsUpdated() {
        try {
            File versionFile = new File(plugin.getDataFolder(), ".config-version");
            String currentVersion = plugin.getDescription().getVersion();
            Files.write(versionFile.toPath(), currentVersion.getBytes(StandardCharsets.UTF_8));
            plugin.getLogger().info(ConsoleColors.success("Configuration version marked as: \u001B[36m" + currentVersion + "\u001B[0m"));
        } catch (Exception e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to update config version file"));
        }
    }
}

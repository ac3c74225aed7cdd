/*
 * Loads player-facing messages for the configured language and fills gaps from the copy bundled in
 * the plugin jar. reload() reads the language from config, copies the bundled file into the data
 * folder on first use, and loads both the on-disk file and a defaults source. getMessage looks up
 * a key, substitutes placeholders in pairs and converts & colour codes.
 */
package norveto.premiumAdvancements.language;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Messages from languages/<language>.yml, with the plugin's own copy for missing keys
 */
public class LanguageManager {

    private final Plugin plugin;
    private String currentLanguage;
    private FileConfiguration messages;
    private FileConfiguration defaults;

    public LanguageManager(Plugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Lower-cased, so "FR" and "fr" pick the same file.
        currentLanguage = plugin.getConfig().getString("language", "en").toLowerCase();
        String path = "languages/" + currentLanguage + ".yml";

        File file = new File(plugin.getDataFolder(), path);
        InputStream in = plugin.getResource(path);
        // Copies only when no file exists on disk, so edits to the copy survive a reload.
        if (!file.exists() && in != null) {
            plugin.saveResource(path, false);
        }
        messages = YamlConfiguration.loadConfiguration(file);

        // A language with no bundled file takes its defaults from the bundled English file.
        if (in == null) {
            in = plugin.getResource("languages/en.yml");
        }
        defaults = in == null ? new YamlConfiguration()
                : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * @param replacements placeholder and value pairs, e.g. "{player}", name
     */
    public String getMessage(String key, String... replacements) {
        // The on-disk value wins, and the bundled default is used only when the key is absent
        // there.
        String message = messages.getString(key, defaults.getString(key));
        if (message == null) {
            return "Missing message: " + key;
        }
        // Pairs: element i is the placeholder and i+1 its value. An odd trailing element is
        // skipped, e.g. ("{a}", "1", "{b}") replaces only {a}.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace(replacements[i], replacements[i + 1]);
        }
        // Translation runs after substitution, so & codes inside substituted values are converted
        // too.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public String getPrefix() {
        return getMessage("prefix");
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }
}

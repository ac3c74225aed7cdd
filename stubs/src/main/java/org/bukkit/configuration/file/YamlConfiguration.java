// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfiguration (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Saving dumps plain nested maps, with the header written as '#' lines, and loading turns nested
 * maps into sections; Bukkit's comment keeping and object serialization are absent.
 */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @Override
    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        DumperOptions dumper = new DumperOptions();
        // The indent is fixed at 2, while Bukkit takes it from options().indent().
        dumper.setIndent(2);
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setAllowUnicode(true);
        dumper.setSplitLines(false);
        String dump = new Yaml(dumper).dump(plain(this));
        StringBuilder out = new StringBuilder();
        String header = options.header();
        if (header != null && !header.isEmpty()) {
            for (String line : header.split("\r?\n", -1)) out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            out.append('\n');
        }
        return out.append(dump.equals("{}\n") ? "" : dump).toString();
    }

    private static Map<String, Object> plain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        section.getValues(false).forEach((key, value) -> out.put(key, value instanceof ConfigurationSection child ? plain(child) : value));
        return out;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // With SafeConstructor alone, a map carrying Bukkit's '==' type key loads as a plain
            // section, not as a deserialized object.
            input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        String header = parseHeader(contents);
        if (!header.isEmpty()) options.header(header);
        if (input != null) putAll((Map<?, ?>) input);
    }

    private static String parseHeader(String contents) {
        StringBuilder header = new StringBuilder();
        for (String line : contents.split("\r?\n", -1)) {
            if (!line.startsWith("#")) return line.isBlank() ? header.toString() : "";
            if (header.length() > 0) header.append('\n');
            header.append(line.replaceFirst("^# ?", ""));
        }
        return "";
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}

// Stand-in for Bukkit's org.bukkit.configuration.MemorySection (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each section stores its own keys in insertion order and reaches nested keys through child
 * sections; unlike Bukkit's, it keeps no per-key comments.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;

    protected MemorySection() {
        parent = null;
        path = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        path = parent.full(name);
    }

    private String full(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    private MemorySection root() {
        return parent == null ? this : parent.root();
    }

    protected Configuration rootDefaults() {
        return parent == null ? null : root().rootDefaults();
    }

    protected boolean rootCopiesDefaults() {
        return parent != null && root().rootCopiesDefaults();
    }

    private Object getDefault(String key) {
        Configuration d = rootDefaults();
        return d == null ? null : d.get(full(key));
    }

    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        Configuration d = rootCopiesDefaults() ? rootDefaults() : null;
        if (d != null && d.isConfigurationSection(path)) out.putAll(d.getConfigurationSection(path).getValues(deep));
        collect(this, "", deep, out);
        return out;
    }

    private static void collect(MemorySection section, String prefix, boolean deep, Map<String, Object> out) {
        section.map.forEach((key, value) -> {
            out.remove(prefix + key);
            out.put(prefix + key, value);
            if (deep && value instanceof MemorySection child) collect(child, prefix + key + ".", true, out);
        });
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public boolean isSet(String key) {
        return rootCopiesDefaults() ? contains(key) : get(key, null) != null;
    }

    public boolean isConfigurationSection(String key) {
        return get(key) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        Object value = get(key, null);
        if (value != null) return value instanceof ConfigurationSection section ? section : null;
        return getDefault(key) instanceof ConfigurationSection ? createSection(key) : null;
    }

    public ConfigurationSection createSection(String key) {
        // Only '.' splits paths here; Bukkit uses the separator set in the root configuration's
        // options, which is '.' by default.
        int dot = key.indexOf('.');
        if (dot < 0) {
            MemorySection section = new MemorySection(this, key);
            map.put(key, section);
            return section;
        }
        ConfigurationSection head = getConfigurationSection(key.substring(0, dot));
        return (head == null ? createSection(key.substring(0, dot)) : head).createSection(key.substring(dot + 1));
    }

    public ConfigurationSection createSection(String key, Map<?, ?> values) {
        MemorySection section = (MemorySection) createSection(key);
        section.putAll(values);
        return section;
    }

    protected void putAll(Map<?, ?> values) {
        values.forEach((k, value) -> {
            String key = String.valueOf(k);
            if (value instanceof Map<?, ?> child) createSection(key, child);
            else if (value instanceof ConfigurationSection) createSection(key);
            else set(key, value);
        });
    }

    public Object get(String key) {
        return get(key, getDefault(key));
    }

    public Object get(String key, Object def) {
        if (key.isEmpty()) return this;
        int dot = key.indexOf('.');
        if (dot < 0) return map.getOrDefault(key, def);
        return map.get(key.substring(0, dot)) instanceof MemorySection child ? child.get(key.substring(dot + 1), def) : def;
    }

    public void set(String key, Object value) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(key);
            else map.put(key, value);
            return;
        }
        ConfigurationSection head = getConfigurationSection(key.substring(0, dot));
        if (head == null) {
            if (value == null) return;
            head = createSection(key.substring(0, dot));
        }
        head.set(key.substring(dot + 1), value);
    }

    public String getString(String key) {
        Object def = getDefault(key);
        return getString(key, def == null ? null : def.toString());
    }

    public String getString(String key, String def) {
        Object value = get(key, def);
        return value == null ? def : value.toString();
    }

    private static Number number(Object value, Number def) {
        return value instanceof Number n ? n : def;
    }

    public int getInt(String key) {
        return getInt(key, number(getDefault(key), 0).intValue());
    }

    public int getInt(String key, int def) {
        return number(get(key, def), def).intValue();
    }

    public double getDouble(String key, double def) {
        return number(get(key, def), def).doubleValue();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, getDefault(key) instanceof Boolean b && b);
    }

    public boolean getBoolean(String key, boolean def) {
        return get(key, def) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String key) {
        return getList(key, getDefault(key) instanceof List<?> list ? list : null);
    }

    public List<?> getList(String key, List<?> def) {
        return get(key, def) instanceof List<?> list ? list : def;
    }

    public List<String> getStringList(String key) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(key);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
            }
        }
        return out;
    }
}

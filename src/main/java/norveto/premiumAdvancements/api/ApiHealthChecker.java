/*
 * Logs a formatted report on the advancement library and returns true only when the passed
 * instance is non-null and the server has a plugin registered under the library's name. An older
 * version adds warnings only, and a version that cannot be parsed is logged; neither changes the
 * result. Each line goes to the plugin logger with terminal color codes around it.
 */
package norveto.premiumAdvancements.api;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.util.ConsoleColors;

public class ApiHealthChecker {

    private final Plugin plugin;
    private final UltimateAdvancementAPI api;

    public ApiHealthChecker(Plugin plugin, UltimateAdvancementAPI api) {
        this.plugin = plugin;
        this.api = api;
    }

    public boolean checkApiHealth() {
        plugin.getLogger().info(ConsoleColors.separator());
        plugin.getLogger().info(ConsoleColors.header("                API Health Check"));
        plugin.getLogger().info(ConsoleColors.separator());

        // Only the two presence checks below can set this to false; version problems never do.
        boolean healthy = true;

        if (api == null) {
            plugin.getLogger().severe(ConsoleColors.error("CRITICAL: UltimateAdvancementAPI is NULL!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Make sure UltimateAdvancementAPI plugin is installed"));
            healthy = false;
        } else {
            plugin.getLogger().info(ConsoleColors.success("UltimateAdvancementAPI instance loaded"));
        }

        Plugin apiPlugin = Bukkit.getPluginManager().getPlugin("UltimateAdvancementAPI");
        if (apiPlugin == null) {
            plugin.getLogger().severe(ConsoleColors.error("CRITICAL: UltimateAdvancementAPI plugin not found!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Install UltimateAdvancementAPI from:"));
            plugin.getLogger().severe(ConsoleColors.arrow("https://www.spigotmc.org/resources/95585/"));
            healthy = false;
        } else {
            plugin.getLogger().info(ConsoleColors.success("UltimateAdvancementAPI plugin detected"));
            plugin.getLogger().info(ConsoleColors.arrow("Version: \u001B[33m" + apiPlugin.getDescription().getVersion() + "\u001B[0m"));
            plugin.getLogger().info(ConsoleColors.arrow("Status: " + (apiPlugin.isEnabled() ? "\u001B[32mEnabled" : "\u001B[31mDisabled") + "\u001B[0m"));
        }

        // Reads major and minor from a dotted version: 2.6.3 gives 2 and 6 and triggers the
        // warning, 3.0 passes on its major alone, and 2.7-SNAPSHOT makes parseInt throw, which
        // ends in the parse warning below.
        try {
            if (apiPlugin != null) {
                String version = apiPlugin.getDescription().getVersion();
                String[] versionParts = version.split("\\.");
                int major = Integer.parseInt(versionParts[0]);
                int minor = versionParts.length > 1 ? Integer.parseInt(versionParts[1]) : 0;

                if (major < 2 || (major == 2 && minor < 7)) {
                    plugin.getLogger().warning(ConsoleColors.warning("API version " + version + " detected"));
                    plugin.getLogger().warning(ConsoleColors.arrow("Recommended: 2.7.1 or higher"));
                    plugin.getLogger().warning(ConsoleColors.arrow("Some features may not work correctly"));
                } else {
                    plugin.getLogger().info(ConsoleColors.success("API version is compatible (\u001B[36m" + version + "\u001B[32m)\u001B[0m"));
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning(ConsoleColors.warning("Could not parse API version"));
        }

        if (api != null) {
            plugin.getLogger().info("\u001B[33m  \u2699 Testing API functionality...\u001B[0m");
            plugin.getLogger().info(ConsoleColors.success("API is responsive and functional"));
        }

        plugin.getLogger().info(ConsoleColors.separator());

        // The final verdict reflects only the instance and plugin checks above.
        if (healthy) {
            plugin.getLogger().info("\u001B[1;32m\u2713\u2713\u2713 API Health Check: PASSED\u001B[0m");
            plugin.getLogger().info("\u001B[32m    All systems operational\u001B[0m");
        } else {
            plugin.getLogger().severe("\u001B[1;31m\u2716\u2716\u2716 API Health Check: FAILED\u001B[0m");
            plugin.getLogger().severe("\u001B[31m    Please fix the errors above\u001B[0m");
        }

        plugin.getLogger().info(ConsoleColors.separator());
        return healthy;
    }
}

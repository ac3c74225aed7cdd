/*
 * Asks the GitHub releases API for a repository's latest release off the server thread, then logs
 * either an update notice or an up-to-date line. checkForUpdates reads the API base and the
 * current version on the calling thread. The asynchronous task then fetches the JSON and pulls
 * tag_name out with a regular expression rather than a JSON parser. It strips a leading v and
 * compares dotted numbers with compareVersions. Any failure, including a status other than 200,
 * ends in one warning line.
 */
package norveto.premiumAdvancements.util;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Compares the plugin's version with the latest GitHub release, off the main thread
 */
public class UpdateChecker {

    /**
     * Finds the first "tag_name" key with a string value, allowing whitespace around the colon;
     * the captured value cannot contain a quote.
     */
    private static final Pattern TAG_NAME = Pattern.compile("\"tag_name\"\\s*:\\s*\"([^\"]+)\"");

    private final Plugin plugin;
    private final String owner;
    private final String repo;

    public UpdateChecker(Plugin plugin, String owner, String repo) {
        this.plugin = plugin;
        this.owner = owner;
        this.repo = repo;
    }

    public void checkForUpdates() {
        // A configurable base; the repository path appended below is fixed.
        String apiUrl = plugin.getConfig().getString("update-checker.api-url", "https://api.github.com");
        String currentVersion = plugin.getDescription().getVersion();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // 5 s to connect and 10 s for the request, so a stalled host ends in the catch
                // below.
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
                HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + "/repos/" + owner + "/" + repo + "/releases/latest"))
                        .timeout(Duration.ofSeconds(10))
                        .header("Accept", "application/vnd.github+json")
                        .build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    // Non-200 answers, e.g. 404, become an IOException so they share the warning
                    // below.
                    throw new IOException("HTTP " + response.statusCode());
                }

                Matcher matcher = TAG_NAME.matcher(response.body());
                if (!matcher.find()) {
                    throw new IOException("no tag_name in the answer");
                }
                // Tags such as "v1.4.0" or "V1.4.0" compare as 1.4.0; only one leading letter is
                // removed.
                String latestVersion = matcher.group(1).replaceFirst("^[vV]", "");

                // Only a strictly newer release prints the notice; an equal or older release, such
                // as one behind a local build, logs up to date.
                if (compareVersions(latestVersion, currentVersion) > 0) {
                    plugin.getLogger().info(ConsoleColors.separator());
                    plugin.getLogger().info("\u001B[1;33m  \u2B06 A new version of Premium Advancements is available!\u001B[0m");
                    plugin.getLogger().info(ConsoleColors.arrow("Current version: \u001B[31mv" + currentVersion));
                    plugin.getLogger().info(ConsoleColors.arrow("Latest version: \u001B[32mv" + latestVersion));
                    plugin.getLogger().info(ConsoleColors.arrow("Download: \u001B[36mhttps://github.com/" + owner + "/" + repo + "/releases/latest"));
                    plugin.getLogger().info(ConsoleColors.separator());
                } else {
                    plugin.getLogger().info(ConsoleColors.success("Premium Advancements is up to date (v" + currentVersion + ")"));
                }
            } catch (Exception e) {
                plugin.getLogger().warning(ConsoleColors.warning("Could not check for updates: "
                        + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage())));
            }
        });
    }

    /**
     * Compares part by part, and a missing part counts as 0, so 1.2 equals 1.2.0. Parts compare as
     * numbers, not text, so 1.10 is newer than 1.9.
     */
    private static int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        // Keeps only the leading digits: "3-SNAPSHOT" gives 3 and "beta" or "rc1" give 0. A digit
        // run too long for an int throws NumberFormatException, which the task's catch logs.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}

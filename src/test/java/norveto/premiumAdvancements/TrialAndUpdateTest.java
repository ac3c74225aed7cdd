/*
 * Starts the plugin through TestServer in a temporary folder and checks two start-up behaviours
 * from its log and state. The first test writes 26 KILL advancements and expects only 25 to load
 * and the 26th to be reported as skipped. It then expects two clicks on slot 49 of the /padv GUI
 * to add no advancement and to leave the file as written. The second test serves a fake
 * latest-release reply from a local HttpServer and starts the plugin three times: with a newer
 * tag, with the same tag and with a failing reply.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;


class TrialAndUpdateTest {

    @TempDir
    File dir;

    @Test
    void trialLoadsTwentyFiveAndRefusesCreatingMore() throws Exception {
        StringBuilder file = new StringBuilder("advancements:\n");
        // There are 26 entries, one over the 25 the test expects to load, so t26 is the entry that
        // must be dropped.
        for (int i = 1; i <= 26; i++) {
            file.append(TestServer.advancement("t" + i, "KILL", ""));
        }
        TestServer test = new TestServer(dir);
        test.write("advancements.yml", file.toString());
        try (test) {
            test.start();
            assertEquals(25, test.plugin().getAdvancementManager().getAdvancements().size());
            assertTrue(test.logged("TRIAL LIMIT: Skipping advancement 't26'"));
            test.op("TrCap");
            test.run("chat TrCap /padv gui", "click TrCap 49", "click TrCap 49");
            assertEquals(25, test.plugin().getAdvancementManager().getAdvancements().size());
            // This compares the exact text, so any rewrite of advancements.yml during the refused
            // attempts fails here.
            assertEquals(file.toString(), Files.readString(test.file("advancements.yml").toPath()));
        }
    }

    @Test
    void updateCheckShowsBannerUpToDateLineOrWarning() throws Exception {
        AtomicReference<String> tag = new AtomicReference<>("v1.100");
        // Port 0 lets the system pick a free port, which is read back for the config. When tag is
        // null the body still reads {"tag_name":"null"}, but the status is 500.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/repos/example-dev/PremiumAdvancements-Releases/releases/latest", exchange -> {
            byte[] body = ("{\"tag_name\":\"" + tag.get() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(tag.get() == null ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        TestServer test = new TestServer(dir);
        test.write("config.yml", "update-checker:\n  api-url: http://127.0.0.1:" + http.getAddress().getPort() + "\n");
        try (test) {
            test.start();
            assertTrue(test.logged("A new version of Premium Advancements is available"));
            assertTrue(test.logged("Current version: v1.31"));
            // v1.100 must count as newer than v1.31. That holds when version parts are compared as
            // numbers (100 > 31) and not as text.
            assertTrue(test.logged("Latest version: v1.100"));
            tag.set("v1.31");
            test.restart();
            assertTrue(test.logged("Premium Advancements is up to date (v1.31)"));
            assertFalse(test.logged("A new version"));
            tag.set(null);
            test.restart();
            assertTrue(test.log().stream().anyMatch(l -> l.contains("WARN") && l.endsWith("Could not check for updates: HTTP 500")));
            // The failed check must not stop the plugin from enabling.
            assertTrue(test.logged("PREMIUM ADVANCEMENTS ENABLED"));
            assertTrue(test.plugin().isEnabled());
        } finally {
            http.stop(0);
        }
    }
}

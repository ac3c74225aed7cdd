package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    @TempDir
    File dir;

    @Test
    void firstStartCreatesDefaultFilesAndRegistersTheExamples() {
        try (TestServer test = new TestServer(dir).start()) {
            for (String name : new String[]{"config.yml", "adv-gui.yml", "advancements.yml", "languages/en.yml",
                    "languages/fr.yml", "data.db", ".config-version"}) {
                assertTrue(test.file(name).exists(), name);
            }
            assertEquals(3, test.plugin().getAdvancementManager().getAdvancements().size());
            assertNotNull(test.plugin().getAdvancementManager().getTab());
            assertTrue(test.logged("PREMIUM ADVANCEMENTS ENABLED"));
        }
    }

    @Test
    void withoutUltimateAdvancementApiThePluginDisablesItself() {
        try (TestServer test = new TestServer(dir).withoutUltimateAdvancementApi().start()) {
            assertTrue(test.logged("API Health Check: FAILED"));
            assertFalse(test.plugin().isEnabled());
        }
    }
}

package norveto.premiumAdvancements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

/**
 * The stand-in server with PremiumAdvancements enabled through its own onEnable, in a temporary folder
 */
final class TestServer implements AutoCloseable {

    final File root;
    StandInServer server;
    /**
     * start reads both flags, so withoutUltimateAdvancementApi and withoutVault must be called
     * before it.
     */
    private boolean ultimateAdvancementApi = true;
    private boolean vault = true;

    TestServer(File root) {
        this.root = root;
    }

    TestServer withoutUltimateAdvancementApi() {
        ultimateAdvancementApi = false;
        return this;
    }

    TestServer withoutVault() {
        vault = false;
        return this;
    }

    /** Starts the server, enables the stand-ins and the plug-in, and waits past the UI initialisation. */
    TestServer start() {
        server = StandInServer.start(root);
        server.loadStandIns(ultimateAdvancementApi, vault);
        server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        server.tick(21);
        return this;
    }

    /**
     * The same root is reused, so config and data files carry over. The log starts empty again,
     * which is why checks for earlier messages come out false after this.
     */
    TestServer restart() {
        server.stop();
        return start();
    }

    PremiumAdvancements plugin() {
        return PremiumAdvancements.getInstance();
    }

    /** Runs console lines (verbs or commands) and a few ticks after each, so scheduled work is done. */
    TestServer run(String... lines) {
        for (String line : lines) {
            server.runLine(line);
            server.tick(12);
        }
        return this;
    }

    StandInPlayer join(String name) {
        run("join " + name);
        return server.getPlayerExact(name);
    }

    StandInPlayer op(String name) {
        StandInPlayer player = join(name);
        run("op " + name);
        return player;
    }

    File file(String name) {
        return new File(root, "plugins/PremiumAdvancements/" + name);
    }

    YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    void write(String name, String content) throws IOException {
        File file = file(name);
        // The data folder may not exist before the first start, so it is created here; the result
        // is ignored.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }

    /** Lines logged since the start of this server, colour codes stripped. */
    List<String> log() {
        // Copying while holding the log's lock keeps lines appended by the server from
        // interleaving with the copy. The server must have been started.
        synchronized (server.getLog()) {
            List<String> lines = new ArrayList<>();
            server.getLog().forEach(line -> lines.add(line.replaceAll("\u001B\\[[0-9;]*m", "")));
            return lines;
        }
    }

    boolean logged(String text) {
        return log().stream().anyMatch(line -> line.contains(text));
    }

    /** An advancements.yml entry in the format that AdvancementManager reads. */
    static String advancement(String id, String trigger, String extra) {
        // The id also serves as the title. The entry sits two spaces under "advancements:" and
        // each extra line sits four spaces in. For example, extra "amount: 2" adds "    amount:
        // 2\n", and an empty extra adds nothing.
        return "  " + id + ":\n    title: " + id + "\n    description: test\n    icon: STONE\n    trigger: " + trigger + "\n"
                + extra.lines().map(line -> "    " + line + "\n").reduce("", String::concat);
    }

    @Override
    public void close() {
        // server stays null until start, so closing an unstarted TestServer does nothing.
        if (server != null) {
            server.stop();
        }
    }
}

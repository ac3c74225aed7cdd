// Launcher of the stand-in Paper server: runs it in ./server with the stand-in plug-ins and the plug-in jars named, and reads console lines from standard input.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class Launcher {
    private static final String END = new String("end of input");

    private Launcher() {
    }

    public static void main(String[] args) throws InterruptedException {
        boolean vault = true;
        boolean advancementApi = true;
        List<File> jars = new ArrayList<>();
        for (String arg : args) {
            switch (arg) {
                case "--without-vault" -> vault = false;
                case "--without-ultimateadvancementapi" -> advancementApi = false;
                default -> jars.add(new File(arg));
            }
        }
        // Always runs in a fixed ./server folder, whereas a Paper server uses its working
        // directory unless told otherwise.
        StandInServer server = StandInServer.start(new File("server"));
        server.getLogger().info("Starting stand-in Paper server 1.21 in " + new File("server").getAbsolutePath());
        server.loadStandIns(advancementApi, vault);
        for (File jar : jars) {
            try {
                server.loadPlugin(jar);
            } catch (RuntimeException e) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + jar + "'", e);
            }
        }
        server.enablePlugins();
        server.getLogger().info("Done! Type a server command (padv help, give Steve diamond 3) or a verb: " + String.join(" · ", StandInServer.VERBS));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of input stops the server as well
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        boolean echo = System.console() == null;
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll();
            if (line == END) break;
            if (line != null) {
                if (echo) server.getLogger().info("> " + line);
                if (!server.runLine(line)) break;
            }
            server.tick(1);
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
            else next = System.nanoTime();
        }
        server.stop();
        System.exit(0);
    }
}

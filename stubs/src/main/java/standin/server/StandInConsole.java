// Stand-in for Paper's console command sender (Paper 1.21): prints what it is sent and keeps it for tests.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;

/**
 * Unlike the server console, each message sent is also kept in a synchronized list for tests, then
 * passed to the server's info method.
 */
public class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.info(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}

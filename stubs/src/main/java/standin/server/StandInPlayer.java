// Stand-in for Paper's org.bukkit.entity.Player implementation (CraftPlayer, Paper 1.21): an offline-mode player whose chat, action bars, sounds and toasts are printed and kept.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<String> actionBars = Collections.synchronizedList(new ArrayList<>());
    private final List<String> toasts = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean op;
    private volatile boolean online;
    private volatile Location location;
    private InventoryView view;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getActionBars() {
        return actionBars;
    }

    public List<String> getToasts() {
        return toasts;
    }

    public void showToast(String title) {
        toasts.add(title);
        server.info("[toast] " + name + ": " + title);
    }

    public void addPermission(String node) {
        permissions.put(node.toLowerCase(), true);
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    public boolean teleport(Location to) {
        World from = location.getWorld();
        location = to;
        // No PlayerTeleportEvent is fired and the move cannot be cancelled, so this always returns
        // true; Paper fires that event and returns false when it is cancelled.
        if (from != to.getWorld()) server.callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase());
        return set != null ? set : server.permissionDefault(node, op);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.info("[chat -> " + name + "] " + message);
    }

    @Override
    public void sendActionBar(String message) {
        actionBars.add(message);
        server.info("[actionbar -> " + name + "] " + message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound name is logged here; the location, volume and pitch are ignored and
        // nothing reaches a client, whereas Paper sends the sound to the player at that location.
        server.info("[sound -> " + name + "] " + sound);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Player getKiller() {
        // This stub always gives null, unlike Paper, which returns the player who last killed this
        // one.
        return null;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        InventoryView open = view;
        return open != null ? open : new InventoryView(new Inventory(InventoryType.CRAFTING, 5, "Crafting"), this);
    }

    InventoryView openView() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        InventoryView next = new InventoryView(inv, this);
        InventoryOpenEvent event = new InventoryOpenEvent(next);
        server.callEvent(event);
        if (event.isCancelled()) return null;
        view = next;
        return next;
    }

    @Override
    public void closeInventory() {
        InventoryView old = view;
        if (old == null) return;
        view = null;
        server.callEvent(new InventoryCloseEvent(old));
    }
}

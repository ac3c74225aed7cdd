/*
 * Asks a player to confirm deleting one advancement in a 27-slot menu: green wool at 11 confirms,
 * red wool at 15 cancels, and slot 13 previews the advancement. open() records the advancement as
 * that player's pending delete. The static handleClick reads that entry to know what to delete,
 * and cleanup removes it. Either choice sends the player back to the main menu at page 0.
 */
package norveto.premiumAdvancements.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

public class ConfirmDeleteGUI {

    /**
     * Holds one pending delete per player; opening another confirm menu replaces the earlier
     * entry.
     */
    private static final Map<UUID, CustomAdvancement> pendingDeletes = new HashMap<>();

    private final Player player;
    private final CustomAdvancement advancement;
    private final Inventory inv;

    public ConfirmDeleteGUI(Player player, CustomAdvancement advancement) {
        this.player = player;
        this.advancement = advancement;
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        this.inv = Bukkit.createInventory(null, 27, lang.getMessage("gui.delete-title"));

        inv.setItem(11, ItemBuilder.create(Material.GREEN_WOOL, lang.getMessage("gui.delete-confirm")));
        inv.setItem(13, ItemBuilder.create(advancement.getIcon(),
                lang.getMessage("gui.advancement-name", "{title}", advancement.getTitle()),
                lang.getMessage("gui.delete-lore", "{id}", advancement.getId()).split("\n")));
        inv.setItem(15, ItemBuilder.create(Material.RED_WOOL, lang.getMessage("gui.delete-cancel")));
    }

    public void open() {
        // Stored only on open, so a menu that is built but never opened leaves no pending delete.
        pendingDeletes.put(player.getUniqueId(), advancement);
        player.openInventory(inv);
    }

    public static void handleClick(Player player, int slot) {
        CustomAdvancement advancement = pendingDeletes.get(player.getUniqueId());
        // Clicks from players with no pending delete are ignored.
        if (advancement == null) return;

        // Every other slot, including the preview at 13, does nothing.
        if (slot == 11) {
            LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
            PremiumAdvancements.getInstance().getAdvancementManager().delete(advancement.getId());
            player.sendMessage(lang.getPrefix() + lang.getMessage("messages.deleted", "{title}", advancement.getTitle()));
            // The one-argument constructor starts the main menu at page 0 and rebuilds it from the
            // manager's current advancements.
            new AdvancementMainGUI(player).open();
        } else if (slot == 15) {
            new AdvancementMainGUI(player).open();
        }
    }

    public static void cleanup(UUID uuid) {
        pendingDeletes.remove(uuid);
    }
}

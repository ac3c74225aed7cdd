/*
 * Routes clicks in the plugin's four chest menus, which it recognises only by their exact view
 * titles, and keeps each player's page number in the main menu. Any click while one of these menus
 * is open is cancelled first. Clicks in the top inventory are then either handled here (paging,
 * and opening the create, edit or delete screens from the main list) or passed with the slot and
 * click kind to the matching GUI's static handler. Closing the delete confirmation calls its
 * cleanup, while the stored page stays until resetPlayerPage removes it.
 */
package norveto.premiumAdvancements.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.gui.AdvancementCreateGUI;
import norveto.premiumAdvancements.gui.AdvancementEditGUI;
import norveto.premiumAdvancements.gui.AdvancementMainGUI;
import norveto.premiumAdvancements.gui.ConfirmDeleteGUI;
import norveto.premiumAdvancements.model.CustomAdvancement;

/**
 * Page state lives in a static map, so every instance of this listener shares it.
 */
public class GUIListener implements Listener {

    // Current main GUI page per player
    private static final Map<UUID, Integer> playerPages = new HashMap<>();

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();

        boolean isRelevant = title.equals("§8Premium Advancements") ||
                title.equals("§8Create Advancement") ||
                title.startsWith("§8Edit: ") ||
                title.equals("§cConfirm Delete");

        if (!isRelevant) return;

        // Cancelling comes before the slot check, so clicks in the player's own inventory below
        // the menu are blocked as well.
        event.setCancelled(true);

        int slot = event.getRawSlot();
        // Raw slots at or past the top inventory's size belong to the player's inventory and are
        // ignored here.
        if (slot >= event.getView().getTopInventory().getSize()) return;

        boolean rightClick = event.getClick() == ClickType.RIGHT;
        boolean shiftClick = event.getClick() == ClickType.SHIFT_LEFT ||
                event.getClick() == ClickType.SHIFT_RIGHT;

        if (title.equals("§8Premium Advancements")) {
            UUID uuid = player.getUniqueId();
            // A player with no stored page starts on page 0.
            int currentPage = playerPages.getOrDefault(uuid, 0);

            // On page 0 a click on slot 45 matches none of these branches and falls through to the
            // advancement lookup below.
            if (slot == 45 && currentPage > 0) {
                currentPage--;
                playerPages.put(uuid, currentPage);
                new AdvancementMainGUI(player, currentPage).open();
                return;
            } else if (slot == 53) {
                // The last page index is derived from the advancement count. For example, 20
                // advancements with a PER_PAGE of 9 give ceil(2.22) - 1 = 2, so pages 0 to 2
                // exist. With no advancements it is -1, and the next-page click does nothing.
                int maxPage = (int) Math.ceil(
                        PremiumAdvancements.getInstance().getAdvancementManager()
                                .getAdvancements().size() / (double) AdvancementMainGUI.PER_PAGE
                ) - 1;

                if (currentPage < maxPage) {
                    currentPage++;
                    playerPages.put(uuid, currentPage);
                    new AdvancementMainGUI(player, currentPage).open();
                }
                return;
            } else if (slot == 49) {
                new AdvancementCreateGUI(player).open();
                return;
            }

            // The lookup is keyed by player and slot, and null means no advancement sits in that
            // slot.
            String advancementId = AdvancementMainGUI.getAdvancementIdFromSlot(uuid, slot);
            if (advancementId != null) {
                CustomAdvancement advancement = PremiumAdvancements.getInstance()
                        .getAdvancementManager().getAdvancement(advancementId);

                if (advancement != null) {
                    // Only a plain right click leads to deletion; every other click, shift clicks
                    // included, opens the editor.
                    if (rightClick) {
                        new ConfirmDeleteGUI(player, advancement).open();
                    } else {
                        new AdvancementEditGUI(player, advancement).open();
                    }
                }
            }

        } else if (title.equals("§8Create Advancement")) {
            AdvancementCreateGUI.handleClick(player, slot, rightClick, shiftClick);

        } else if (title.startsWith("§8Edit: ")) {
            AdvancementEditGUI.handleClick(player, slot, rightClick, shiftClick);

        } else if (title.equals("§cConfirm Delete")) {
            ConfirmDeleteGUI.handleClick(player, slot);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        String title = event.getView().getTitle();

        if (title.equals("§cConfirm Delete")) {
            // Only the delete confirmation has per-player state cleared on close.
            ConfirmDeleteGUI.cleanup(player.getUniqueId());
        }
        // The main menu's page is kept on close
    }

    /**
     * Removing the entry makes the next main-menu click read page 0 again.
     */
    public static void resetPlayerPage(UUID uuid) {
        playerPages.remove(uuid);
    }
}

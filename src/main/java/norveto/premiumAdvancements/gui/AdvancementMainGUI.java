/*
 * Builds one 54-slot page of the advancement browser for a player. Each page holds up to 21
 * advancement icons in the middle three rows, previous and next arrows, a create button in slot 49
 * and a glass frame. Building a page also records, per player, which advancement id sits in each
 * icon slot. A click handler can then map a clicked slot back to an advancement through
 * getAdvancementIdFromSlot. open() only displays the inventory built by the constructor.
 */
package norveto.premiumAdvancements.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.GUIListener;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

public class AdvancementMainGUI {

    /**
     * Equals ADVANCEMENT_SLOTS' length: columns 1 to 7 of rows 1 to 3.
     */
    public static final int PER_PAGE = 21;
    private static final int[] ADVANCEMENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };
    // Advancement id per slot of the page last built for each player
    private static final Map<UUID, Map<Integer, String>> slotIds = new HashMap<>();

    private final Player player;
    private final int page;
    private final Inventory inv;

    public AdvancementMainGUI(Player player) {
        this(player, 0);
        // Runs after the page-0 build and tells GUIListener to reset the page it keeps for this
        // player.
        GUIListener.resetPlayerPage(player.getUniqueId());
    }

    public AdvancementMainGUI(Player player, int page) {
        this.player = player;
        this.page = page;
        this.inv = Bukkit.createInventory(null, 54,
                PremiumAdvancements.getInstance().getLanguageManager().getMessage("gui.main-title"));
        setupItems();
    }

    private void setupItems() {
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        // Which advancements land on which page follows the iteration order of the values the
        // advancement manager returns.
        List<CustomAdvancement> advancements = new ArrayList<>(
                PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().values());

        Map<Integer, String> ids = new HashMap<>();
        // Replaces the player's previous mapping before any slot is filled, so a page with no
        // advancements maps no slots.
        slotIds.put(player.getUniqueId(), ids);
        // Page p covers list indexes p*21 to p*21+20; e.g. with 30 advancements, page 1 fills
        // indexes 21 to 29 into the nine slots 10 to 16, 19 and 20.
        for (int i = 0; i < PER_PAGE && page * PER_PAGE + i < advancements.size(); i++) {
            CustomAdvancement adv = advancements.get(page * PER_PAGE + i);
            inv.setItem(ADVANCEMENT_SLOTS[i], ItemBuilder.create(adv.getIcon(),
                    lang.getMessage("gui.advancement-name", "{title}", adv.getTitle()),
                    lang.getMessage("gui.advancement-lore",
                            "{id}", adv.getId(),
                            "{trigger}", adv.getTrigger(),
                            "{amount}", String.valueOf(adv.getRequiredAmount())).split("\n")));
            ids.put(ADVANCEMENT_SLOTS[i], adv.getId());
        }

        if (page > 0) {
            inv.setItem(45, ItemBuilder.create(Material.ARROW, lang.getMessage("gui.previous-page")));
        }
        inv.setItem(49, ItemBuilder.create(Material.EMERALD, lang.getMessage("gui.create-button")));
        // Shown only when a later page has items: with 30 advancements page 0 shows it (21 < 30)
        // and page 1 does not (42 >= 30).
        if ((page + 1) * PER_PAGE < advancements.size()) {
            inv.setItem(53, ItemBuilder.create(Material.ARROW, lang.getMessage("gui.next-page")));
        }

        ItemStack glass = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        // The top row, the side columns of rows 1 to 4, and the bottom row except 45, 49 and 53,
        // which are kept for the buttons.
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 46, 47, 48, 50, 51, 52}) {
            inv.setItem(i, glass);
        }
    }

    public void open() {
        player.openInventory(inv);
    }

    public static String getAdvancementIdFromSlot(UUID uuid, int slot) {
        // Null when the player has no built page or the slot holds no advancement, such as a frame
        // or button slot.
        return slotIds.getOrDefault(uuid, Map.of()).get(slot);
    }
}

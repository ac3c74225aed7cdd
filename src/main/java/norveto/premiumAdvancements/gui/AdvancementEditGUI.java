/*
 * Lets a player edit one stored advancement through a 54-slot chest menu backed by a per-player
 * working copy. open() registers the session in three static maps keyed by player UUID: the
 * advancement id being edited, the pending chat step, and the working copy, which it makes only if
 * none exists yet. handleClick either changes the working copy and rebuilds the menu, or sets a
 * chat step, closes the menu and prompts the player; handleChatInput applies the next chat line to
 * the copy, resets the step to NONE and reopens the menu. Both handlers return early unless open()
 * has registered an id and a copy for that player. The save slot writes every field back onto the
 * stored advancement and persists it, while the back slot discards the copy; both then call
 * cleanup and open the main menu.
 */
package norveto.premiumAdvancements.gui;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.hook.VaultHook;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.PlayerChatInputListener;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

/**
 * Each instance renders one menu for one player, while the session itself lives in static maps, so
 * a new instance can be built and opened after every change without losing edits.
 */
public class AdvancementEditGUI {

    // Read by the async chat thread (isEditing)
    private static final Map<UUID, String> editing = new ConcurrentHashMap<>();
    /**
     * Current chat step per player, read together with editing in isEditing; NONE means the menu
     * is in use but no chat line is awaited.
     */
    private static final Map<UUID, EditStep> step = new ConcurrentHashMap<>();
    /**
     * Working copy per player; all edits land here and reach the stored advancement only when the
     * save slot is clicked.
     */
    private static final Map<UUID, CustomAdvancement> tempChanges = new HashMap<>();

    private final Player player;
    /**
     * Stored instance from the advancement manager; used as the display fallback before a working
     * copy exists, and passed on every reopen.
     */
    private final CustomAdvancement advancement;
    private final Inventory inv;

    /**
     * The inventory title is filled from the stored advancement's title, not the working copy's,
     * so a changed title shows in the header only after it is saved.
     */
    public AdvancementEditGUI(Player player, CustomAdvancement advancement) {
        this.player = player;
        this.advancement = advancement;
        this.inv = Bukkit.createInventory(null, 54,
                PremiumAdvancements.getInstance().getLanguageManager().getMessage("gui.edit-title", "{title}", advancement.getTitle()));
        setupItems();
    }

    /**
     * Fills every slot from the working copy; slots tied to a trigger, to rewards or to global
     * settings are only shown, or are replaced by barriers, when those apply.
     */
    private void setupItems() {
        UUID playerUUID = player.getUniqueId();
        // On the first construction open() has not yet made a copy, so the stored advancement is
        // shown; open() then copies it, so the values on screen match the copy.
        CustomAdvancement changes = tempChanges.getOrDefault(playerUUID, advancement);
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarEnabled();
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();

        inv.setItem(10, ItemBuilder.create(Material.NAME_TAG,
                lang.getMessage("creation.title-slot"),
                lang.getMessage("creation.title-current", "{title}", changes.getTitle()),
                lang.getMessage("creation.title-click")));

        inv.setItem(11, ItemBuilder.create(Material.BOOK,
                lang.getMessage("creation.description-slot"),
                lang.getMessage("creation.description-current", "{description}", changes.getDescription()),
                lang.getMessage("creation.description-click")));

        // The icon slot shows the chosen material itself and applies the icon model data when set,
        // so the slot previews the real icon.
        ItemStack icon = new ItemStack(changes.getIcon());
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(lang.getMessage("creation.icon-slot"));
            List<String> lore = new ArrayList<>();
            lore.add(lang.getMessage("creation.icon-current", "{icon}", changes.getIcon().name()));
            lore.add(lang.getMessage("creation.icon-click"));
            meta.setLore(lore);
            if (changes.hasIconCustomModelData()) {
                meta.setCustomModelData(changes.getIconCustomModelData());
            }
            icon.setItemMeta(meta);
        }
        inv.setItem(12, icon);

        // Slot 13 is a name tag while icon model data is set and paper otherwise; handleChatInput
        // stores -1 for negative input to turn it off.
        if (changes.hasIconCustomModelData()) {
            String[] cmdLore = lang.getMessage("creation.icon-cmd-lore").split("\n");
            inv.setItem(13, ItemBuilder.create(Material.NAME_TAG,
                    lang.getMessage("creation.icon-cmd-slot-enabled", "{cmd}", String.valueOf(changes.getIconCustomModelData())),
                    cmdLore));
        } else {
            String[] cmdLore = lang.getMessage("creation.icon-cmd-lore").split("\n");
            inv.setItem(13, ItemBuilder.create(Material.PAPER,
                    lang.getMessage("creation.icon-cmd-slot-disabled"),
                    cmdLore));
        }

        List<String> triggerLore = new ArrayList<>();
        triggerLore.add(lang.getMessage("creation.trigger-current", "{trigger}", changes.getTrigger()));
        triggerLore.add(lang.getMessage("creation.trigger-click"));
        inv.setItem(19, ItemBuilder.create(Material.TRIPWIRE_HOOK,
                lang.getMessage("creation.trigger-slot"),
                triggerLore.toArray(new String[0])));

        // Block and amount slots 28 and 29 only appear for the two block triggers; for JOIN or
        // KILL they stay empty, and handleClick ignores clicks on them by checking the same
        // trigger.
        if (changes.getTrigger().equals("BREAK_BLOCK") || changes.getTrigger().equals("PLACE_BLOCK")) {
            inv.setItem(28, ItemBuilder.create(
                    changes.getBlockType() != null ? changes.getBlockType() : Material.BARRIER,
                    lang.getMessage("creation.block-slot"),
                    changes.getBlockType() != null ? lang.getMessage("creation.block-current", "{block}", changes.getBlockType().name()) : lang.getMessage("creation.block-any"),
                    lang.getMessage("creation.block-click")));

            String[] controls = lang.getMessage("creation.amount-controls").split("\n");
            List<String> amountLore = new ArrayList<>();
            amountLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(changes.getRequiredAmount())));
            amountLore.addAll(Arrays.asList(controls));
            inv.setItem(29, ItemBuilder.create(Material.PAPER,
                    lang.getMessage("creation.amount-slot"),
                    amountLore.toArray(new String[0])));
        }

        // OBTAIN_ITEM reuses slots 28 and 29 for the item and its amount and also shows the item
        // model data slot 20, which handleClick acts on only for this trigger.
        if (changes.getTrigger().equals("OBTAIN_ITEM")) {
            inv.setItem(28, ItemBuilder.create(
                    changes.getItemType() != null ? changes.getItemType() : Material.BARRIER,
                    lang.getMessage("creation.item-slot"),
                    changes.getItemType() != null ? lang.getMessage("creation.item-current", "{item}", changes.getItemType().name()) : lang.getMessage("creation.item-any"),
                    "",
                    lang.getMessage("creation.item-click")));

            String[] controls = lang.getMessage("creation.amount-controls").split("\n");
            List<String> amountLore = new ArrayList<>();
            amountLore.add(lang.getMessage("creation.amount-current", "{amount}", String.valueOf(changes.getRequiredAmount())));
            amountLore.addAll(Arrays.asList(controls));
            inv.setItem(29, ItemBuilder.create(Material.PAPER,
                    lang.getMessage("creation.amount-slot"),
                    amountLore.toArray(new String[0])));

            if (changes.hasCustomModelData()) {
                String[] cmdLore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                inv.setItem(20, ItemBuilder.create(Material.NAME_TAG,
                        lang.getMessage("creation.custom-model-data-enabled", "{cmd}", String.valueOf(changes.getCustomModelData())),
                        cmdLore));
            } else {
                String[] cmdLore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                inv.setItem(20, ItemBuilder.create(Material.PAPER,
                        lang.getMessage("creation.custom-model-data-disabled"),
                        cmdLore));
            }
        }

        // Both position slots share the same control lines; each lore starts with the current
        // value and a blank spacer line.
        String[] posControls = lang.getMessage("creation.position-controls").split("\n");
        List<String> xLore = new ArrayList<>();
        xLore.add(lang.getMessage("creation.position-current", "{position}", String.valueOf(changes.getDisplayX())));
        xLore.add("");
        xLore.addAll(Arrays.asList(posControls));
        inv.setItem(21, ItemBuilder.create(Material.COMPASS,
                lang.getMessage("creation.position-x"),
                xLore.toArray(new String[0])));

        List<String> yLore = new ArrayList<>();
        yLore.add(lang.getMessage("creation.position-current", "{position}", String.valueOf(changes.getDisplayY())));
        yLore.add("");
        yLore.addAll(Arrays.asList(posControls));
        inv.setItem(22, ItemBuilder.create(Material.COMPASS,
                lang.getMessage("creation.position-y"),
                yLore.toArray(new String[0])));

        // Unknown frame names fall back to stone, like TASK; handleClick turns any unknown name
        // into TASK on the next click anyway.
        Material frameMat = switch (changes.getFrameType()) {
            case "TASK" -> Material.STONE;
            case "GOAL" -> Material.IRON_BLOCK;
            case "CHALLENGE" -> Material.GOLD_BLOCK;
            default -> Material.STONE;
        };

        String[] frameTypes = lang.getMessage("creation.frame-types").split("\n");
        List<String> frameLore = new ArrayList<>();
        frameLore.add(lang.getMessage("creation.frame-current", "{frame}", changes.getFrameType()));
        frameLore.add("");
        frameLore.addAll(Arrays.asList(frameTypes));
        inv.setItem(23, ItemBuilder.create(frameMat,
                lang.getMessage("creation.frame-slot"),
                frameLore.toArray(new String[0])));

        String[] toastLore = lang.getMessage("creation.toast-lore").split("\n");
        inv.setItem(30, ItemBuilder.create(changes.isShowToast() ? Material.BELL : Material.IRON_BARS,
                changes.isShowToast() ? lang.getMessage("creation.toast-on") : lang.getMessage("creation.toast-off"),
                toastLore));

        String[] announceLore = lang.getMessage("creation.announce-lore").split("\n");
        inv.setItem(31, ItemBuilder.create(changes.isAnnounceChat() ? Material.WRITABLE_BOOK : Material.BOOK,
                changes.isAnnounceChat() ? lang.getMessage("creation.announce-on") : lang.getMessage("creation.announce-off"),
                announceLore));

        // When the action bar is turned off plugin-wide the slot becomes a barrier and handleClick
        // refuses the toggle, but the working copy's flag is left as it was.
        if (actionBarEnabled) {
            String[] actionBarLore = lang.getMessage("creation.actionbar-lore").split("\n");
            inv.setItem(32, ItemBuilder.create(changes.isShowActionBar() ? Material.PAPER : Material.MAP,
                    changes.isShowActionBar() ? lang.getMessage("creation.actionbar-on") : lang.getMessage("creation.actionbar-off"),
                    actionBarLore));
        } else {
            String[] actionBarLore = lang.getMessage("creation.actionbar-disabled-lore").split("\n");
            inv.setItem(32, ItemBuilder.create(Material.BARRIER,
                    lang.getMessage("creation.actionbar-disabled"),
                    actionBarLore));
        }

        // The three placeholders are filled before splitting, so any lore line can hold sound,
        // volume or pitch.
        String[] soundLore = lang.getMessage("creation.sound-lore",
                "{sound}", changes.getSound().toString(),
                "{volume}", String.valueOf(changes.getVolume()),
                "{pitch}", String.valueOf(changes.getPitch())).split("\n");
        inv.setItem(33, ItemBuilder.create(changes.isPlaySound() ? Material.NOTE_BLOCK : Material.MUSIC_DISC_13,
                changes.isPlaySound() ? lang.getMessage("creation.sound-on") : lang.getMessage("creation.sound-off"),
                soundLore));

        String[] rewardLore = lang.getMessage("creation.reward-lore").split("\n");
        inv.setItem(37, ItemBuilder.create(changes.hasReward() ? Material.EMERALD : Material.COAL,
                changes.hasReward() ? lang.getMessage("creation.reward-on") : lang.getMessage("creation.reward-off"),
                rewardLore));

        // The command list slot exists only while rewards are on; entries are numbered from 1, so
        // commands [a, b] show as "1. a" and "2. b".
        if (changes.hasReward()) {
            List<String> commandsLore = new ArrayList<>();
            commandsLore.add(lang.getMessage("creation.reward-commands-lore-header"));
            if (changes.getRewardCommands().isEmpty()) {
                commandsLore.add(lang.getMessage("creation.reward-commands-none"));
            } else {
                for (int i = 0; i < changes.getRewardCommands().size(); i++) {
                    commandsLore.add("§f" + (i + 1) + ". " + changes.getRewardCommands().get(i));
                }
            }
            commandsLore.addAll(Arrays.asList(lang.getMessage("creation.reward-commands-controls").split("\n")));
            inv.setItem(38, ItemBuilder.create(Material.COMMAND_BLOCK,
                    lang.getMessage("creation.reward-commands"),
                    commandsLore.toArray(new String[0])));
        }

        // Without Vault the money slot is a barrier; the stored money values stay in the copy and
        // are still saved.
        if (VaultHook.isEnabled()) {
            String[] moneyLore = lang.getMessage("creation.money-lore",
                    "{amount}", VaultHook.format(changes.getMoneyAmount())).split("\n");
            inv.setItem(39, ItemBuilder.create(changes.hasMoneyReward() ? Material.GOLD_INGOT : Material.IRON_INGOT,
                    changes.hasMoneyReward() ? lang.getMessage("creation.money-on") : lang.getMessage("creation.money-off"),
                    moneyLore));
        } else {
            String[] moneyLore = lang.getMessage("creation.money-unavailable-lore").split("\n");
            inv.setItem(39, ItemBuilder.create(Material.BARRIER,
                    lang.getMessage("creation.money-unavailable"),
                    moneyLore));
        }

        // The slot name reflects hasRequirements, while the lore lists each required id or a none
        // line for an empty list.
        List<String> requiresLore = new ArrayList<>();
        requiresLore.add(lang.getMessage("creation.requires-lore-header"));
        if (changes.getRequires().isEmpty()) {
            requiresLore.add(lang.getMessage("creation.requires-none"));
        } else {
            for (String reqId : changes.getRequires()) {
                requiresLore.add("§f- " + reqId);
            }
        }
        requiresLore.addAll(Arrays.asList(lang.getMessage("creation.requires-controls").split("\n")));
        inv.setItem(40, ItemBuilder.create(Material.CHAIN,
                changes.hasRequirements() ? lang.getMessage("creation.requires-on") : lang.getMessage("creation.requires-off"),
                requiresLore.toArray(new String[0])));

        // An empty allowed-worlds list is shown with the all-worlds message.
        List<String> worldsLore = new ArrayList<>();
        worldsLore.add(lang.getMessage("creation.worlds-lore-header"));
        if (changes.getAllowedWorlds().isEmpty()) {
            worldsLore.add(lang.getMessage("creation.worlds-all"));
        } else {
            for (String worldName : changes.getAllowedWorlds()) {
                worldsLore.add("§f- " + worldName);
            }
        }
        worldsLore.addAll(Arrays.asList(lang.getMessage("creation.worlds-controls").split("\n")));
        inv.setItem(42, ItemBuilder.create(Material.GRASS_BLOCK,
                lang.getMessage("creation.worlds-slot"),
                worldsLore.toArray(new String[0])));

        // A null permission is shown as the literal text None in the lore.
        String[] permissionLore = lang.getMessage("creation.permission-lore",
                "{permission}", changes.getRequiredPermission() != null ? changes.getRequiredPermission() : "None").split("\n");
        inv.setItem(43, ItemBuilder.create(changes.hasPermissionRequirement() ? Material.DIAMOND : Material.IRON_INGOT,
                changes.hasPermissionRequirement() ? lang.getMessage("creation.permission-on") : lang.getMessage("creation.permission-off"),
                permissionLore));

        inv.setItem(49, ItemBuilder.create(Material.GREEN_WOOL,
                lang.getMessage("creation.save-edit-button")));

        inv.setItem(53, ItemBuilder.create(Material.BARRIER,
                lang.getMessage("creation.back-button")));

        // Border panes fill the frame slots; 49 and 53 are left out of the list so the save and
        // back buttons are not overwritten.
        ItemStack border = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 50, 51, 52}) {
            inv.setItem(i, border);
        }
    }

    /**
     * Called after every change; the working copy is made only on the first open, so edits made so
     * far survive each rebuild.
     */
    public void open() {
        UUID uuid = player.getUniqueId();
        editing.put(uuid, advancement.getId());
        // putIfAbsent keeps any step already set; handleChatInput sets NONE before it reopens the
        // menu.
        step.putIfAbsent(uuid, EditStep.NONE);
        if (!tempChanges.containsKey(uuid)) {
            tempChanges.put(uuid, copyAdvancement(advancement));
        }
        player.openInventory(inv);
    }

    /**
     * Scalar fields are copied one by one and the three lists are wrapped in new ArrayLists, so
     * clearing or adding to them on the copy leaves the stored advancement's lists alone until
     * save.
     */
    private CustomAdvancement copyAdvancement(CustomAdvancement original) {
        CustomAdvancement copy = new CustomAdvancement(original.getId(), original.getTitle(),
                original.getDescription(), original.getIcon(), original.getTrigger());
        copy.setIconCustomModelData(original.getIconCustomModelData());
        copy.setBlockType(original.getBlockType());
        copy.setItemType(original.getItemType());
        copy.setCustomModelData(original.getCustomModelData());
        copy.setRequiredAmount(original.getRequiredAmount());
        copy.setHasReward(original.hasReward());
        copy.setRewardCommands(new ArrayList<>(original.getRewardCommands()));
        copy.setDisplayX(original.getDisplayX());
        copy.setDisplayY(original.getDisplayY());
        copy.setFrameType(original.getFrameType());
        copy.setShowToast(original.isShowToast());
        copy.setAnnounceChat(original.isAnnounceChat());
        copy.setShowActionBar(original.isShowActionBar());
        copy.setPlaySound(original.isPlaySound());
        copy.setSound(original.getSound());
        copy.setVolume(original.getVolume());
        copy.setPitch(original.getPitch());
        copy.setHasMoneyReward(original.hasMoneyReward());
        copy.setMoneyAmount(original.getMoneyAmount());
        copy.setRequires(new ArrayList<>(original.getRequires()));
        copy.setAllowedWorlds(new ArrayList<>(original.getAllowedWorlds()));
        copy.setRequiredPermission(original.getRequiredPermission());
        return copy;
    }

    /**
     * True only while a chat step is pending; a player who merely has the menu open gets false, so
     * ordinary chat is not taken as input.
     */
    public static boolean isEditing(UUID uuid) {
        return editing.containsKey(uuid) && step.get(uuid) != EditStep.NONE;
    }

    /**
     * Handles one chat line for the pending step. Invalid input only sends an error message; the
     * step is still reset to NONE and the menu reopened, so the player must click the slot again
     * to retry.
     */
    public static void handleChatInput(Player player, String input) {
        UUID uuid = player.getUniqueId();
        String advId = editing.get(uuid);
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        // No registered session means the line is not for this menu and is ignored.
        if (advId == null) return;

        CustomAdvancement changes = tempChanges.get(uuid);
        if (changes == null) return;

        switch (step.get(uuid)) {
            case TITLE:
                changes.setTitle(input);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.title-updated"));
                break;
            case DESCRIPTION:
                changes.setDescription(input);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.description-updated"));
                break;
            case TRIGGER:
                // Input is uppercased before the check, so "break_block" is stored as BREAK_BLOCK;
                // the block and item fields are kept when the trigger changes.
                String upperTrigger = input.toUpperCase();
                if (Arrays.asList("JOIN", "BREAK_BLOCK", "PLACE_BLOCK", "KILL", "OBTAIN_ITEM").contains(upperTrigger)) {
                    changes.setTrigger(upperTrigger);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.trigger-updated", "{trigger}", upperTrigger));
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.trigger-invalid"));
                }
                break;
            case BLOCK:
                try {
                    // Material.valueOf throws IllegalArgumentException for unknown names, caught
                    // below; isBlock then rejects materials that are items only.
                    Material blockType = Material.valueOf(input.toUpperCase());
                    if (blockType.isBlock()) {
                        changes.setBlockType(blockType);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-updated"));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.block-not-valid"));
                    }
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                }
                break;
            case ITEM:
                try {
                    // Unlike BLOCK, any known material is accepted here, whether block or item.
                    changes.setItemType(Material.valueOf(input.toUpperCase()));
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.item-updated"));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                }
                break;
            case ICON:
                try {
                    changes.setIcon(Material.valueOf(input.toUpperCase()));
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-updated"));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                }
                break;
            case ICON_CUSTOM_MODEL_DATA:
                try {
                    // Any negative number turns the model data off by storing -1, so "-5" stores
                    // -1 while "12" stores 12; non-numbers such as "abc" hit the catch and change
                    // nothing.
                    int cmd = Integer.parseInt(input);
                    if (cmd < 0) {
                        changes.setIconCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    } else {
                        changes.setIconCustomModelData(cmd);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-updated", "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
                break;
            case REWARD_COMMAND:
                // Each line appends one command; commands are only cleared all at once with a
                // right click on slot 38.
                changes.addRewardCommand(input);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.command-added"));
                break;
            case SOUND_TYPE:
                try {
                    Sound sound = Sound.valueOf(input.toUpperCase());
                    changes.setSound(sound);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sound-updated", "{sound}", sound.toString()));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-sound"));
                }
                break;
            case MONEY_AMOUNT:
                try {
                    // Decimals are accepted, so "2.5" stores 2.5, and negative amounts are refused
                    // with a message.
                    double amount = Double.parseDouble(input);
                    if (amount < 0) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.amount-positive"));
                    } else {
                        changes.setMoneyAmount(amount);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.money-updated", "{amount}", VaultHook.format(amount)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number"));
                }
                break;
            case CUSTOM_MODEL_DATA:
                try {
                    int cmd = Integer.parseInt(input);
                    if (cmd < 0) {
                        changes.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                    } else {
                        changes.setCustomModelData(cmd);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-updated", "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
                break;
            case REQUIRES:
                // The trimmed id must name an advancement the manager knows, and an id already in
                // the list is not added twice through this path.
                String reqId = input.trim();
                CustomAdvancement reqAdv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(reqId);
                if (reqAdv != null) {
                    if (!changes.getRequires().contains(reqId)) {
                        changes.getRequires().add(reqId);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-added", "{id}", reqId));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-already-added"));
                    }
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.advancement-not-found", "{id}", reqId));
                }
                break;
            case PERMISSION:
                // The trimmed text is stored as the permission node as typed, with no further
                // check.
                String permission = input.trim();
                changes.setRequiredPermission(permission);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.permission-updated", "{permission}", permission));
                break;
        }
        // The step is reset before reopening so isEditing turns false; the rebuilt menu reads the
        // still-present working copy, so the new value is shown.
        step.put(uuid, EditStep.NONE);
        CustomAdvancement original = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
        new AdvancementEditGUI(player, original).open();
    }

    /**
     * Slot numbers match the layout in setupItems; any slot not listed, including the border
     * panes, does nothing.
     */
    public static void handleClick(Player player, int slot, boolean rightClick, boolean shiftClick) {
        UUID uuid = player.getUniqueId();
        String advId = editing.get(uuid);
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarEnabled();
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        if (advId == null) return;

        CustomAdvancement changes = tempChanges.get(uuid);
        if (changes == null) return;

        // The stored advancement is needed both to rebuild the menu after in-place edits and as
        // the target of the save.
        CustomAdvancement original = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);

        switch (slot) {
            case 10:
                // Chat-input slots all follow one pattern: set the step, close the menu, then
                // prompt, so the next chat line goes to handleChatInput.
                step.put(uuid, EditStep.TITLE);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.title"));
                break;
            case 11:
                step.put(uuid, EditStep.DESCRIPTION);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.description"));
                break;
            case 12:
                step.put(uuid, EditStep.ICON);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.icon"));
                break;
            case 13:
                // A right click turns off icon model data at once without chat; a left click asks
                // for a number.
                if (rightClick) {
                    changes.setIconCustomModelData(-1);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    new AdvancementEditGUI(player, original).open();
                } else {
                    step.put(uuid, EditStep.ICON_CUSTOM_MODEL_DATA);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.icon-cmd"));
                }
                break;
            case 19:
                step.put(uuid, EditStep.TRIGGER);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.trigger"));
                break;
            case 20:
                // Slot 20 is only shown for OBTAIN_ITEM, so clicks there under other triggers are
                // ignored.
                if (changes.getTrigger().equals("OBTAIN_ITEM")) {
                    if (rightClick) {
                        changes.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.CUSTOM_MODEL_DATA);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.custom-model-data"));
                    }
                }
                break;
            case 21:
                // The step is 1.0 with shift and 0.5 without; a right click subtracts and is
                // clamped at 0, so X at 0.3 minus 0.5 becomes 0, while a left click adds with no
                // upper limit.
                float xChange = shiftClick ? 1.0f : 0.5f;
                if (rightClick) {
                    changes.setDisplayX(Math.max(0, changes.getDisplayX() - xChange));
                } else {
                    changes.setDisplayX(changes.getDisplayX() + xChange);
                }
                new AdvancementEditGUI(player, original).open();
                break;
            case 22:
                float yChange = shiftClick ? 1.0f : 0.5f;
                if (rightClick) {
                    changes.setDisplayY(Math.max(0, changes.getDisplayY() - yChange));
                } else {
                    changes.setDisplayY(changes.getDisplayY() + yChange);
                }
                new AdvancementEditGUI(player, original).open();
                break;
            case 23:
                String currentFrame = changes.getFrameType();
                // Clicking cycles TASK, GOAL, CHALLENGE and back to TASK.
                String newFrame = switch (currentFrame) {
                    case "TASK" -> "GOAL";
                    case "GOAL" -> "CHALLENGE";
                    default -> "TASK";
                };
                changes.setFrameType(newFrame);
                new AdvancementEditGUI(player, original).open();
                break;
            case 28:
                if (changes.getTrigger().equals("BREAK_BLOCK") || changes.getTrigger().equals("PLACE_BLOCK")) {
                    step.put(uuid, EditStep.BLOCK);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.block"));
                } else if (changes.getTrigger().equals("OBTAIN_ITEM")) {
                    step.put(uuid, EditStep.ITEM);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.item"));
                }
                break;
            case 29:
                if (changes.getTrigger().equals("BREAK_BLOCK") || changes.getTrigger().equals("PLACE_BLOCK") ||
                        changes.getTrigger().equals("OBTAIN_ITEM")) {
                    // Shift resets the amount to 1, right click adds 10, left click adds 1; there
                    // is no single-step decrease, so 1 becomes 11 after a right click, 12 after a
                    // left click, and 1 again after shift.
                    if (shiftClick) {
                        changes.setRequiredAmount(1);
                    } else if (rightClick) {
                        changes.setRequiredAmount(changes.getRequiredAmount() + 10);
                    } else {
                        changes.setRequiredAmount(changes.getRequiredAmount() + 1);
                    }
                    new AdvancementEditGUI(player, original).open();
                }
                break;
            case 30:
                changes.setShowToast(!changes.isShowToast());
                new AdvancementEditGUI(player, original).open();
                break;
            case 31:
                changes.setAnnounceChat(!changes.isAnnounceChat());
                new AdvancementEditGUI(player, original).open();
                break;
            case 32:
                // Returning here leaves the menu open unchanged and the flag untouched.
                if (!actionBarEnabled) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.actionbar-disabled-global"));
                    return;
                }
                changes.setShowActionBar(!changes.isShowActionBar());
                new AdvancementEditGUI(player, original).open();
                break;
            case 33:
                // Right click asks for a sound name by chat; left click toggles whether the sound
                // plays.
                if (rightClick) {
                    step.put(uuid, EditStep.SOUND_TYPE);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.sound-type"));
                } else {
                    changes.setPlaySound(!changes.isPlaySound());
                    new AdvancementEditGUI(player, original).open();
                }
                break;
            case 37:
                changes.setHasReward(!changes.hasReward());
                new AdvancementEditGUI(player, original).open();
                break;
            case 38:
                // Slot 38 only acts while rewards are on, matching setupItems, which shows it only
                // then.
                if (changes.hasReward()) {
                    if (rightClick) {
                        changes.getRewardCommands().clear();
                        player.sendMessage(lang.getPrefix() + "§cAll commands cleared!");
                        new AdvancementEditGUI(player, original).open();
                    } else {
                        step.put(uuid, EditStep.REWARD_COMMAND);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.reward-command"));
                    }
                }
                break;
            case 39:
                // Left click toggles the money reward and right click asks for an amount; without
                // Vault only a message is sent.
                if (VaultHook.isEnabled()) {
                    if (rightClick) {
                        step.put(uuid, EditStep.MONEY_AMOUNT);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.money-amount"));
                    } else {
                        changes.setHasMoneyReward(!changes.hasMoneyReward());
                        new AdvancementEditGUI(player, original).open();
                    }
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.vault-not-installed"));
                }
                break;
            case 40:
                // Right click empties the required list in the working copy; left click asks for
                // one id to add.
                if (rightClick) {
                    changes.getRequires().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.requires-cleared"));
                    new AdvancementEditGUI(player, original).open();
                } else {
                    step.put(uuid, EditStep.REQUIRES);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.requires"));
                }
                break;
            case 42:
                if (rightClick) {
                    changes.getAllowedWorlds().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.worlds-cleared"));
                    new AdvancementEditGUI(player, original).open();
                } else {
                    // World selection is handled outside this menu: loaded worlds are listed in
                    // chat, then one tick later the working copy and stored advancement are handed
                    // to PlayerChatInputListener as a pending world-input edit.
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("creation.worlds-list-header"));
                    StringBuilder worldList = new StringBuilder();
                    for (World world : Bukkit.getWorlds()) {
                        worldList.append("\n§f- ").append(world.getName());
                    }
                    player.sendMessage(worldList.toString());
                    player.sendMessage(lang.getMessage("creation.worlds-add-remove"));
                    player.sendMessage(lang.getMessage("creation.worlds-finish"));
                    Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
                        PlayerChatInputListener.pendingWorldInputEdit.put(uuid,
                                new AbstractMap.SimpleEntry<>(changes, original));
                    }, 1L);
                }
                break;
            case 43:
                if (rightClick) {
                    changes.setRequiredPermission(null);
                    player.sendMessage(lang.getPrefix() + "§cPermission requirement removed!");
                    new AdvancementEditGUI(player, original).open();
                } else {
                    step.put(uuid, EditStep.PERMISSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.permission"));
                }
                break;
            case 49:
                // Every field is written back onto the stored instance; the copy's list objects
                // are handed over as they are, and cleanup removes the copy right after, so
                // nothing else refers to them through this menu.
                original.setTitle(changes.getTitle());
                original.setDescription(changes.getDescription());
                original.setIcon(changes.getIcon());
                original.setIconCustomModelData(changes.getIconCustomModelData());
                original.setTrigger(changes.getTrigger());
                original.setBlockType(changes.getBlockType());
                original.setItemType(changes.getItemType());
                original.setCustomModelData(changes.getCustomModelData());
                original.setRequiredAmount(changes.getRequiredAmount());
                original.setHasReward(changes.hasReward());
                original.setRewardCommands(changes.getRewardCommands());
                original.setDisplayX(changes.getDisplayX());
                original.setDisplayY(changes.getDisplayY());
                original.setFrameType(changes.getFrameType());
                original.setShowToast(changes.isShowToast());
                original.setAnnounceChat(changes.isAnnounceChat());
                original.setShowActionBar(changes.isShowActionBar());
                original.setPlaySound(changes.isPlaySound());
                original.setSound(changes.getSound());
                original.setVolume(changes.getVolume());
                original.setPitch(changes.getPitch());
                original.setHasMoneyReward(changes.hasMoneyReward());
                original.setMoneyAmount(changes.getMoneyAmount());
                original.setRequires(changes.getRequires());
                original.setAllowedWorlds(changes.getAllowedWorlds());
                original.setRequiredPermission(changes.getRequiredPermission());
                // Persists at once, then clears the session so a later open starts from a fresh
                // copy of the saved values.
                PremiumAdvancements.getInstance().getAdvancementManager().forceSave();
                cleanup(uuid);
                player.sendMessage(lang.getMessage("messages.changes-saved"));
                new AdvancementMainGUI(player).open();
                break;
            case 53:
                // Leaving through the back button drops all unsaved changes with the session.
                cleanup(uuid);
                new AdvancementMainGUI(player).open();
                break;
        }
    }

    /**
     * Removes all three entries, so isEditing turns false and the next open() copies the stored
     * advancement again.
     */
    public static void cleanup(UUID uuid) {
        editing.remove(uuid);
        step.remove(uuid);
        tempChanges.remove(uuid);
    }

    /**
     * NONE means no chat line is awaited; each other value names the field the next chat line sets
     * in handleChatInput.
     */
    enum EditStep {
        NONE, TITLE, DESCRIPTION, TRIGGER, BLOCK, ITEM, ICON, ICON_CUSTOM_MODEL_DATA,
        REWARD_COMMAND, SOUND_TYPE, MONEY_AMOUNT, CUSTOM_MODEL_DATA, REQUIRES, PERMISSION
    }
}

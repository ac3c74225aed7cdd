/*
 * Builds a 54-slot chest menu in which a player edits a draft custom advancement, and feeds that
 * menu's clicks and the player's follow-up chat replies back into the draft. Drafts and the
 * current input step are kept per player UUID in two static concurrent maps that every instance
 * shares, so each fresh instance built after a change reads the same draft and redraws it. A click
 * on a text-entry slot records a step, closes the menu and prompts in chat. handleChatInput then
 * applies the reply, resets the step to NONE and opens a new menu. Saving registers the draft with
 * the advancement manager and drops both map entries; cancelling or cleanup drops them without
 * registering.
 */
package norveto.premiumAdvancements.gui;

import java.util.ArrayList;
import java.util.Arrays;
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

import norveto.premiumAdvancements.PremiumAdvancements;
import norveto.premiumAdvancements.hook.VaultHook;
import norveto.premiumAdvancements.language.LanguageManager;
import norveto.premiumAdvancements.listener.PlayerChatInputListener;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.util.ItemBuilder;

/**
 * Each instance only renders one view for one player; all editing state lives in the static maps,
 * so an instance is thrown away and rebuilt after every change instead of being updated in place.
 */
public class AdvancementCreateGUI {

    // Read by the async chat thread (isInCreation)
    private static final Map<UUID, CustomAdvancement> creation = new ConcurrentHashMap<>();
    /**
     * NONE means the menu is showing and waiting for clicks. Any other value means the player's
     * next chat line belongs to handleChatInput, which reads this value to decide which draft
     * field the line sets.
     */
    private static final Map<UUID, CreationStep> step = new ConcurrentHashMap<>();
    /**
     * The player whose draft this view renders and whose UUID keys both maps.
     */
    private final Player player;
    /**
     * Built once per instance and filled by setupItems. Each redraw uses a new inventory, so any
     * slot that setupItems leaves unset stays empty rather than keeping an earlier item.
     */
    private final Inventory inv;

    public AdvancementCreateGUI(Player player) {
        this.player = player;
        // The inventory has no holder (null) and six rows of nine, giving slots 0 to 53; its title
        // comes from the language file.
        this.inv = Bukkit.createInventory(null, 54,
                PremiumAdvancements.getInstance().getLanguageManager().getMessage("gui.create-title"));
        // Must run after inv is assigned, because setupItems writes into it.
        setupItems();
    }

    /**
     * Creates the draft on first use, then places one item per setting. Each item's material and
     * name reflect the current value, and its lore comes from language strings that are split on
     * newlines into separate lines. Several slots appear only for certain triggers or global
     * settings.
     */
    private void setupItems() {
        UUID uuid = player.getUniqueId();
        // The draft is created only when none exists, so redraws keep earlier edits. A new draft
        // gets the id "adv_" plus the current epoch milliseconds, STONE as its icon, JOIN as its
        // trigger and "Undefined" as its title and description.
        if (!creation.containsKey(uuid)) {
            creation.put(uuid, new CustomAdvancement("adv_" + System.currentTimeMillis(),
                    "Undefined", "Undefined", Material.STONE, "JOIN"));
        }

        CustomAdvancement adv = creation.get(uuid);
        var plugin = PremiumAdvancements.getInstance();
        boolean actionBarEnabled = plugin.isActionBarEnabled();
        LanguageManager lang = plugin.getLanguageManager();

        // Slot 10 shows the current title through the {title} placeholder.
        inv.setItem(10, ItemBuilder.create(Material.NAME_TAG, lang.getMessage("creation.title-slot"),
                lang.getMessage("creation.title-current", "{title}",
                        adv != null ? adv.getTitle() : "Undefined")));

        inv.setItem(11, ItemBuilder.create(Material.BOOK, lang.getMessage("creation.description-slot"),
                lang.getMessage("creation.description-current", "{description}",
                        adv != null ? adv.getDescription() : "Undefined")));

        // The icon slot uses the draft's icon material as the displayed item itself, so the player
        // sees the chosen icon directly.
        inv.setItem(12, ItemBuilder.create(
                adv != null ? adv.getIcon() : Material.STONE,
                lang.getMessage("creation.icon-slot"),
                lang.getMessage("creation.icon-current", "{icon}",
                        adv != null ? adv.getIcon().name() : "STONE")));

        // CustomModelData for icon
        if (adv != null && adv.hasIconCustomModelData()) {
            String[] icmdLore = lang.getMessage("creation.icon-cmd-lore").split("\n");
            // A name tag marks custom model data as set and paper marks it as unset; both variants
            // share the same lore text.
            inv.setItem(13, ItemBuilder.create(Material.NAME_TAG,
                    lang.getMessage("creation.icon-cmd-slot-enabled", "{cmd}",
                            String.valueOf(adv.getIconCustomModelData())),
                    icmdLore));
        } else if (adv != null) {
            String[] icmdLore = lang.getMessage("creation.icon-cmd-lore").split("\n");
            inv.setItem(13, ItemBuilder.create(Material.PAPER,
                    lang.getMessage("creation.icon-cmd-slot-disabled"),
                    icmdLore));
        }

        // The trigger lore is the current trigger, a blank line, an "available" header, then each
        // help line from the language entry.
        String[] triggerHelp = lang.getMessage("creation.trigger-types").split("\n");
        List<String> triggerLore = new ArrayList<>();
        triggerLore.add(lang.getMessage("creation.trigger-current", "{trigger}",
                adv != null ? adv.getTrigger() : "JOIN"));
        triggerLore.add("");
        triggerLore.add(lang.getMessage("creation.trigger-available"));
        triggerLore.addAll(Arrays.asList(triggerHelp));
        inv.setItem(19, ItemBuilder.create(Material.TRIPWIRE_HOOK, lang.getMessage("creation.trigger-slot"),
                triggerLore.toArray(new String[0])));

        if (adv != null) {
            // The block and amount slots (28 and 29) are drawn only for the two block triggers;
            // for JOIN and KILL they stay empty.
            if (adv.getTrigger().equals("BREAK_BLOCK") || adv.getTrigger().equals("PLACE_BLOCK")) {
                // BARRIER stands in when no block type is set, and the lore then shows the "any
                // block" text instead of a block name.
                inv.setItem(28, ItemBuilder.create(
                        adv.getBlockType() != null ? adv.getBlockType() : Material.BARRIER,
                        lang.getMessage("creation.block-slot"),
                        adv.getBlockType() != null ?
                                lang.getMessage("creation.block-current", "{block}", adv.getBlockType().name()) :
                                lang.getMessage("creation.block-any")));

                String[] amountHelp = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amountLore = new ArrayList<>();
                amountLore.add(lang.getMessage("creation.amount-current", "{amount}",
                        String.valueOf(adv.getRequiredAmount())));
                amountLore.addAll(Arrays.asList(amountHelp));
                inv.setItem(29, ItemBuilder.create(Material.PAPER,
                        lang.getMessage("creation.amount-slot"),
                        amountLore.toArray(new String[0])));
            }

            // OBTAIN_ITEM reuses slots 28 and 29 with item wording. The trigger cannot match both
            // branches at once, so neither branch overwrites the other.
            if (adv.getTrigger().equals("OBTAIN_ITEM")) {
                inv.setItem(28, ItemBuilder.create(
                        adv.getItemType() != null ? adv.getItemType() : Material.BARRIER,
                        lang.getMessage("creation.item-slot"),
                        adv.getItemType() != null ?
                                lang.getMessage("creation.item-current", "{item}", adv.getItemType().name()) :
                                lang.getMessage("creation.item-any"),
                        "",
                        lang.getMessage("creation.item-click")));

                String[] amountHelp = lang.getMessage("creation.amount-controls").split("\n");
                List<String> amountLore = new ArrayList<>();
                amountLore.add(lang.getMessage("creation.amount-current", "{amount}",
                        String.valueOf(adv.getRequiredAmount())));
                amountLore.addAll(Arrays.asList(amountHelp));
                inv.setItem(29, ItemBuilder.create(Material.PAPER,
                        lang.getMessage("creation.amount-slot"),
                        amountLore.toArray(new String[0])));

                // CustomModelData button
                if (adv.hasCustomModelData()) {
                    // Slot 20 exists only for OBTAIN_ITEM, and handleClick ignores it for other
                    // triggers to match.
                    String[] cmdLore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                    inv.setItem(20, ItemBuilder.create(Material.NAME_TAG,
                            lang.getMessage("creation.custom-model-data-enabled", "{cmd}",
                                    String.valueOf(adv.getCustomModelData())),
                            cmdLore));
                } else {
                    String[] cmdLore = lang.getMessage("creation.custom-model-data-lore").split("\n");
                    inv.setItem(20, ItemBuilder.create(Material.PAPER,
                            lang.getMessage("creation.custom-model-data-disabled"),
                            cmdLore));
                }
            }
        }

        if (adv != null) {
            // The X and Y controls share one help text; only the current value line differs
            // between them.
            String[] posHelp = lang.getMessage("creation.position-controls").split("\n");
            List<String> xLore = new ArrayList<>();
            xLore.add(lang.getMessage("creation.position-current", "{position}", String.valueOf(adv.getDisplayX())));
            xLore.add("");
            xLore.addAll(Arrays.asList(posHelp));
            inv.setItem(21, ItemBuilder.create(Material.COMPASS, lang.getMessage("creation.position-x"),
                    xLore.toArray(new String[0])));

            List<String> yLore = new ArrayList<>();
            yLore.add(lang.getMessage("creation.position-current", "{position}", String.valueOf(adv.getDisplayY())));
            yLore.add("");
            yLore.addAll(Arrays.asList(posHelp));
            inv.setItem(22, ItemBuilder.create(Material.COMPASS, lang.getMessage("creation.position-y"),
                    yLore.toArray(new String[0])));

            // GOAL shows an iron block and CHALLENGE a gold block; TASK and any other value fall
            // to stone.
            Material frameMat = switch (adv.getFrameType()) {
                case "GOAL" -> Material.IRON_BLOCK;
                case "CHALLENGE" -> Material.GOLD_BLOCK;
                default -> Material.STONE;
            };
            String[] frameHelp = lang.getMessage("creation.frame-types").split("\n");
            List<String> frameLore = new ArrayList<>();
            frameLore.add(lang.getMessage("creation.frame-current", "{frame}", adv.getFrameType()));
            frameLore.add("");
            frameLore.addAll(Arrays.asList(frameHelp));
            inv.setItem(23, ItemBuilder.create(frameMat, lang.getMessage("creation.frame-slot"),
                    frameLore.toArray(new String[0])));

            String[] toastLore = lang.getMessage("creation.toast-lore").split("\n");
            // Bell or iron bars show whether the toast is on; the lore is the same in both states.
            inv.setItem(30, ItemBuilder.create(
                    adv.isShowToast() ? Material.BELL : Material.IRON_BARS,
                    adv.isShowToast() ? lang.getMessage("creation.toast-on") : lang.getMessage("creation.toast-off"),
                    toastLore));

            String[] announceLore = lang.getMessage("creation.announce-lore").split("\n");
            inv.setItem(31, ItemBuilder.create(
                    adv.isAnnounceChat() ? Material.WRITABLE_BOOK : Material.BOOK,
                    adv.isAnnounceChat() ? lang.getMessage("creation.announce-on") : lang.getMessage("creation.announce-off"),
                    announceLore));

            // When the plugin's action bar is off globally, slot 32 becomes a barrier with its own
            // lore, and handleClick refuses to toggle it.
            if (actionBarEnabled) {
                String[] actionbarLore = lang.getMessage("creation.actionbar-lore").split("\n");
                inv.setItem(32, ItemBuilder.create(
                        adv.isShowActionBar() ? Material.PAPER : Material.MAP,
                        adv.isShowActionBar() ? lang.getMessage("creation.actionbar-on") : lang.getMessage("creation.actionbar-off"),
                        actionbarLore));
            } else {
                String[] actionbarLore = lang.getMessage("creation.actionbar-disabled-lore").split("\n");
                inv.setItem(32, ItemBuilder.create(
                        Material.BARRIER,
                        lang.getMessage("creation.actionbar-disabled"),
                        actionbarLore));
            }

            // Three placeholder pairs are substituted in one call, giving the sound name, volume
            // and pitch in a single lore block.
            String[] soundLore = lang.getMessage("creation.sound-lore",
                    "{sound}", adv.getSound().toString(),
                    "{volume}", String.valueOf(adv.getVolume()),
                    "{pitch}", String.valueOf(adv.getPitch())).split("\n");
            inv.setItem(33, ItemBuilder.create(
                    adv.isPlaySound() ? Material.NOTE_BLOCK : Material.MUSIC_DISC_13,
                    adv.isPlaySound() ? lang.getMessage("creation.sound-on") : lang.getMessage("creation.sound-off"),
                    soundLore));
        }

        // Slot 37: Reward
        String[] rewardLore = lang.getMessage("creation.reward-lore").split("\n");
        // The reward toggle is always drawn. Emerald means on, and coal means off or no draft.
        inv.setItem(37, ItemBuilder.create(
                (adv != null && adv.hasReward()) ? Material.EMERALD : Material.COAL,
                (adv != null && adv.hasReward()) ? lang.getMessage("creation.reward-on") :
                        lang.getMessage("creation.reward-off"),
                rewardLore));

        // Slot 38: Reward Commands
        if (adv != null && adv.hasReward()) {
            // The command list is drawn only while rewards are on. Each command gets its own white
            // "- " line, or a "none" line when the list is empty.
            List<String> commandsLore = new ArrayList<>();
            commandsLore.add(lang.getMessage("creation.reward-commands-lore-header"));
            if (adv.getRewardCommands().isEmpty()) {
                commandsLore.add(lang.getMessage("creation.reward-commands-none"));
            } else {
                for (String cmd : adv.getRewardCommands()) {
                    commandsLore.add("§f- " + cmd);
                }
            }
            commandsLore.addAll(Arrays.asList(lang.getMessage("creation.reward-commands-controls").split("\n")));
            inv.setItem(38, ItemBuilder.create(Material.COMMAND_BLOCK,
                    lang.getMessage("creation.reward-commands"),
                    commandsLore.toArray(new String[0])));
        }

        // Slot 39: Money Reward
        if (adv != null && VaultHook.isEnabled()) {
            // With Vault available, the lore shows the amount through VaultHook.format, and a gold
            // or iron ingot shows whether the money reward is on.
            String[] moneyLore = lang.getMessage("creation.money-lore",
                    "{amount}", VaultHook.format(adv.getMoneyAmount())).split("\n");
            inv.setItem(39, ItemBuilder.create(
                    adv.hasMoneyReward() ? Material.GOLD_INGOT : Material.IRON_INGOT,
                    adv.hasMoneyReward() ? lang.getMessage("creation.money-on") : lang.getMessage("creation.money-off"),
                    moneyLore));
        } else if (adv != null && !VaultHook.isEnabled()) {
            // Without Vault, slot 39 becomes a barrier with an "unavailable" message, and
            // handleClick answers with a "not installed" notice.
            String[] moneyLore = lang.getMessage("creation.money-unavailable-lore").split("\n");
            inv.setItem(39, ItemBuilder.create(Material.BARRIER,
                    lang.getMessage("creation.money-unavailable"),
                    moneyLore));
        }

        // Slot 40: Requires
        if (adv != null) {
            // Lists each required advancement id. The item name switches on hasRequirements, while
            // the lore lists ids directly from getRequires().
            List<String> requiresLore = new ArrayList<>();
            requiresLore.add(lang.getMessage("creation.requires-lore-header"));
            if (adv.getRequires().isEmpty()) {
                requiresLore.add(lang.getMessage("creation.requires-none"));
            } else {
                for (String req : adv.getRequires()) {
                    requiresLore.add("§f- " + req);
                }
            }
            requiresLore.addAll(Arrays.asList(lang.getMessage("creation.requires-controls").split("\n")));
            inv.setItem(40, ItemBuilder.create(Material.CHAIN,
                    adv.hasRequirements() ? lang.getMessage("creation.requires-on") :
                            lang.getMessage("creation.requires-off"),
                    requiresLore.toArray(new String[0])));

            // Slot 42: Worlds
            List<String> worldsLore = new ArrayList<>();
            // An empty allowed-worlds list is shown with the "all worlds" text, so empty means no
            // world restriction in this view.
            worldsLore.add(lang.getMessage("creation.worlds-lore-header"));
            if (adv.getAllowedWorlds().isEmpty()) {
                worldsLore.add(lang.getMessage("creation.worlds-all"));
            } else {
                for (String world : adv.getAllowedWorlds()) {
                    worldsLore.add("§f- " + world);
                }
            }
            worldsLore.addAll(Arrays.asList(lang.getMessage("creation.worlds-controls").split("\n")));
            inv.setItem(42, ItemBuilder.create(Material.GRASS_BLOCK,
                    lang.getMessage("creation.worlds-slot"),
                    worldsLore.toArray(new String[0])));

            // Slot 43: Permission
            String[] permLore = lang.getMessage("creation.permission-lore",
                    "{permission}", adv.getRequiredPermission() != null ? adv.getRequiredPermission() : "None").split("\n");
            inv.setItem(43, ItemBuilder.create(
                    adv.hasPermissionRequirement() ? Material.DIAMOND : Material.IRON_INGOT,
                    adv.hasPermissionRequirement() ? lang.getMessage("creation.permission-on") :
                            lang.getMessage("creation.permission-off"),
                    permLore));
        }

        // Save at 49 and cancel at 53 sit in the bottom row, which is why those two indices are
        // missing from the filler list below.
        inv.setItem(49, ItemBuilder.create(Material.GREEN_WOOL, lang.getMessage("creation.save-button")));
        inv.setItem(53, ItemBuilder.create(Material.RED_WOOL, lang.getMessage("creation.cancel-button")));

        ItemStack glass = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        // The 24 indices cover the top row (0 to 8), the left and right edge columns of rows two
        // to five, and the bottom row except 49 and 53. Panes named " " fill these border slots.
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 50, 51, 52}) {
            inv.setItem(i, glass);
        }
    }

    /**
     * putIfAbsent sets NONE only for a fresh session and leaves any existing step unchanged.
     * handleChatInput resets the step to NONE before reopening, so chat capture has already ended
     * by then.
     */
    public void open() {
        UUID uuid = player.getUniqueId();
        step.putIfAbsent(uuid, CreationStep.NONE);
        player.openInventory(inv);
    }

    /**
     * True only while a draft exists and the player is in a text-entry step. This is the check
     * that tells the chat path whether to hand a message to handleChatInput.
     */
    public static boolean isInCreation(UUID uuid) {
        return creation.containsKey(uuid) && step.get(uuid) != CreationStep.NONE;
    }

    /**
     * Applies one chat message to the draft field chosen by the current step. Bad input sends an
     * error but leaves the field unchanged; the step is then reset and the menu reopened, so one
     * message never sets two fields.
     */
    public static void handleChatInput(Player player, String message) {
        UUID uuid = player.getUniqueId();
        CustomAdvancement adv = creation.get(uuid);
        LanguageManager lang = PremiumAdvancements.getInstance().getLanguageManager();
        // Without a draft the message is ignored and the step is left as it is.
        if (adv == null) return;

        switch (step.get(uuid)) {
            case TITLE:
                adv.setTitle(message);
                break;
            case DESCRIPTION:
                adv.setDescription(message);
                break;
            case TRIGGER:
                // The reply is upper-cased before checking, so "break_block" is accepted as
                // BREAK_BLOCK; only the five listed trigger names pass.
                String newTrigger = message.toUpperCase();
                if (Arrays.asList("JOIN", "BREAK_BLOCK", "PLACE_BLOCK", "KILL", "OBTAIN_ITEM").contains(newTrigger)) {
                    adv.setTrigger(newTrigger);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.trigger-updated", "{trigger}", newTrigger));
                } else {
                    // An invalid trigger resets the step and reopens at once, returning before the
                    // shared tail, which would do the same reset and reopen.
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.trigger-invalid"));
                    step.put(uuid, CreationStep.NONE);
                    new AdvancementCreateGUI(player).open();
                    return;
                }
                break;
            case BLOCK:
                try {
                    // Material.valueOf throws IllegalArgumentException for an unknown name, which
                    // is caught below. A real material that is not a block, such as DIAMOND,
                    // passes valueOf but fails isBlock, so the block type is left unchanged.
                    Material blockType = Material.valueOf(message.toUpperCase());
                    if (blockType.isBlock()) {
                        adv.setBlockType(blockType);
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
                    // Unlike BLOCK, any valid material is accepted here with no block or item
                    // check.
                    adv.setItemType(Material.valueOf(message.toUpperCase()));
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.item-updated"));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                }
                break;
            case ICON:
                try {
                    adv.setIcon(Material.valueOf(message.toUpperCase()));
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-updated"));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-material"));
                }
                break;
            case ICON_CUSTOM_MODEL_DATA:
                try {
                    // Integer.parseInt does not trim whitespace, so " 5" fails with the number
                    // error. Any negative number, such as -5, is stored as -1, which the menu
                    // shows as disabled.
                    int icmd = Integer.parseInt(message);
                    if (icmd < 0) {
                        adv.setIconCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    } else {
                        adv.setIconCustomModelData(icmd);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-updated",
                                "{cmd}", String.valueOf(icmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
                break;
            case REWARD_COMMAND:
                // Each accepted message appends one command, and repeated text is added again.
                adv.addRewardCommand(message);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.command-added"));
                break;

            case SOUND_TYPE:
                try {
                    // The upper-cased name must match a Sound constant exactly; an unknown name
                    // raises IllegalArgumentException and keeps the previous sound.
                    Sound sound = Sound.valueOf(message.toUpperCase());
                    adv.setSound(sound);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.sound-updated",
                            "{sound}", sound.toString()));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-sound"));
                }
                break;
            case MONEY_AMOUNT:
                try {
                    // Zero is accepted. A negative amount such as -3 only triggers the "must be
                    // positive" message and leaves the stored amount as it was.
                    double amount = Double.parseDouble(message);
                    if (amount < 0) {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.amount-positive"));
                    } else {
                        adv.setMoneyAmount(amount);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.money-updated",
                                "{amount}", VaultHook.format(amount)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number"));
                }
                break;
            case CUSTOM_MODEL_DATA:
                try {
                    int cmd = Integer.parseInt(message);
                    if (cmd < 0) {
                        adv.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                    } else {
                        adv.setCustomModelData(cmd);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-updated",
                                "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.invalid-number-cmd"));
                }
                break;

            case REQUIRES:
                // The trimmed id must name an advancement already known to the manager, and an id
                // that is already listed is not added twice. The draft's requires list is changed
                // in place.
                String reqId = message.trim();
                if (PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(reqId) != null) {
                    if (!adv.getRequires().contains(reqId)) {
                        adv.getRequires().add(reqId);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-added",
                                "{id}", reqId));
                    } else {
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.requires-already-added"));
                    }
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.advancement-not-found",
                            "{id}", reqId));
                }
                break;

            case PERMISSION:
                // The trimmed text is stored as given, with no check that such a permission
                // exists.
                String perm = message.trim();
                adv.setRequiredPermission(perm);
                player.sendMessage(lang.getPrefix() + lang.getMessage("messages.permission-updated",
                        "{permission}", perm));
                break;
        }
        // Every path that does not return early ends here: the reset stops further chat capture,
        // and the reopen shows the updated draft.
        step.put(uuid, CreationStep.NONE);
        new AdvancementCreateGUI(player).open();
    }

    /**
     * Handles one click on a menu slot. right and shift are the click modifiers. Text-entry slots
     * set a step, close the menu and prompt in chat; toggles and counters change the draft
     * directly and reopen a freshly drawn menu.
     */
    public static void handleClick(Player player, int slot, boolean right, boolean shift) {
        UUID uuid = player.getUniqueId();
        CustomAdvancement adv = creation.get(uuid);
        var plugin = PremiumAdvancements.getInstance();
        boolean actionBarEnabled = plugin.isActionBarEnabled();
        LanguageManager lang = plugin.getLanguageManager();

        // Clicks are ignored when the player has no draft.
        if (adv == null) return;

        switch (slot) {
            case 10:
                // The step is stored before closing so that the player's next chat message is
                // routed to the title branch of handleChatInput.
                step.put(uuid, CreationStep.TITLE);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.title"));
                break;

            case 11:
                step.put(uuid, CreationStep.DESCRIPTION);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.description"));
                break;

            case 12:
                step.put(uuid, CreationStep.ICON);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.icon"));
                break;

            case 13: // Custom Model Data for Icon
                // A right click clears the icon's custom model data at once (-1) without asking in
                // chat; a left click asks for a number.
                if (right) {
                    adv.setIconCustomModelData(-1);
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.icon-cmd-disabled"));
                    new AdvancementCreateGUI(player).open();
                } else {
                    step.put(uuid, CreationStep.ICON_CUSTOM_MODEL_DATA);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.icon-cmd"));
                }
                break;

            case 19:
                step.put(uuid, CreationStep.TRIGGER);
                player.closeInventory();
                player.sendMessage(lang.getMessage("input.trigger"));
                break;

            case 20: // Custom Model Data for OBTAIN_ITEM trigger
                // Does nothing unless the trigger is OBTAIN_ITEM, matching the rule that slot 20
                // is drawn only for that trigger.
                if (adv.getTrigger().equals("OBTAIN_ITEM")) {
                    if (right) {
                        adv.setCustomModelData(-1);
                        player.sendMessage(lang.getPrefix() + lang.getMessage("messages.custom-model-data-disabled"));
                        new AdvancementCreateGUI(player).open();
                    } else {
                        step.put(uuid, CreationStep.CUSTOM_MODEL_DATA);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.custom-model-data"));
                    }
                }
                break;

            case 21: // X position
                // A left click adds 0.5, or 1.0 with shift. A right click subtracts the same
                // amount but clamps at 0; for example, 0.5 minus 1.0 becomes max(0, -0.5) = 0.
                float dx = shift ? 1.0f : 0.5f;
                if (right) {
                    adv.setDisplayX(Math.max(0, adv.getDisplayX() - dx));
                } else {
                    adv.setDisplayX(adv.getDisplayX() + dx);
                }
                new AdvancementCreateGUI(player).open();
                break;

            case 22: // Y position
                // Same stepping and zero floor as X, applied to the Y display position.
                float dy = shift ? 1.0f : 0.5f;
                if (right) {
                    adv.setDisplayY(Math.max(0, adv.getDisplayY() - dy));
                } else {
                    adv.setDisplayY(adv.getDisplayY() + dy);
                }
                new AdvancementCreateGUI(player).open();
                break;

            case 23: // Frame type
                String currentFrame = adv.getFrameType();
                // Cycles TASK to GOAL to CHALLENGE and back to TASK; any unrecognised value
                // restarts at TASK.
                String nextFrame = switch (currentFrame) {
                    case "TASK" -> "GOAL";
                    case "GOAL" -> "CHALLENGE";
                    default -> "TASK";
                };
                adv.setFrameType(nextFrame);
                new AdvancementCreateGUI(player).open();
                break;

            case 28:
                // The chat step depends on the trigger: BLOCK for the block triggers, ITEM for
                // OBTAIN_ITEM, and nothing for any other trigger.
                if (adv.getTrigger().equals("BREAK_BLOCK") || adv.getTrigger().equals("PLACE_BLOCK")) {
                    step.put(uuid, CreationStep.BLOCK);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.block"));
                } else if (adv.getTrigger().equals("OBTAIN_ITEM")) {
                    step.put(uuid, CreationStep.ITEM);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.item"));
                }
                break;

            case 29:
                if (adv.getTrigger().equals("BREAK_BLOCK") || adv.getTrigger().equals("PLACE_BLOCK") ||
                        adv.getTrigger().equals("OBTAIN_ITEM")) {
                    // Shift is checked first, so any shift click, right or left, resets the amount
                    // to 1. Otherwise right adds 10 and left adds 1; for example, 1 becomes 11
                    // after a right click and 12 after a further left click.
                    if (shift) {
                        adv.setRequiredAmount(1);
                    } else if (right) {
                        adv.setRequiredAmount(adv.getRequiredAmount() + 10);
                    } else {
                        adv.setRequiredAmount(adv.getRequiredAmount() + 1);
                    }
                    new AdvancementCreateGUI(player).open();
                }
                break;

            case 30:
                // Flips the toast flag and redraws so the bell or iron bars item updates.
                adv.setShowToast(!adv.isShowToast());
                new AdvancementCreateGUI(player).open();
                break;

            case 31:
                adv.setAnnounceChat(!adv.isAnnounceChat());
                new AdvancementCreateGUI(player).open();
                break;

            case 32:
                // Refuses with a message when action bars are off globally, leaving the draft's
                // flag untouched.
                if (actionBarEnabled) {
                    adv.setShowActionBar(!adv.isShowActionBar());
                    new AdvancementCreateGUI(player).open();
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.actionbar-disabled-global"));
                }
                break;

            case 33:
                // A right click asks for a sound name in chat; a left click only toggles whether a
                // sound plays.
                if (right) {
                    step.put(uuid, CreationStep.SOUND_TYPE);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.sound-type"));
                } else {
                    adv.setPlaySound(!adv.isPlaySound());
                    new AdvancementCreateGUI(player).open();
                }
                break;

            case 37:
                // Turning rewards off does not clear the command list; it only hides slot 38 and
                // makes it ignore clicks.
                adv.setHasReward(!adv.hasReward());
                new AdvancementCreateGUI(player).open();
                break;

            case 38:
                // A command can be added only while rewards are on, so a click here while they are
                // off does nothing.
                if (adv.hasReward()) {
                    step.put(uuid, CreationStep.REWARD_COMMAND);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.reward-command"));
                }
                break;

            case 39:
                if (VaultHook.isEnabled()) {
                    // A right click asks for a money amount in chat; a left click toggles the
                    // money reward. Both need Vault to be present.
                    if (right) {
                        step.put(uuid, CreationStep.MONEY_AMOUNT);
                        player.closeInventory();
                        player.sendMessage(lang.getMessage("input.money-amount"));
                    } else {
                        adv.setHasMoneyReward(!adv.hasMoneyReward());
                        new AdvancementCreateGUI(player).open();
                    }
                } else {
                    player.sendMessage(lang.getPrefix() + lang.getMessage("messages.vault-not-installed"));
                }
                break;

            case 40: // Requires
                // A right click empties the requires list at once; a left click asks for one id to
                // add.
                if (right) {
                    adv.getRequires().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.requires-cleared"));
                    new AdvancementCreateGUI(player).open();
                } else {
                    step.put(uuid, CreationStep.REQUIRES);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.requires"));
                }
                break;

            case 42: // Allowed Worlds
                if (right) {
                    adv.getAllowedWorlds().clear();
                    player.sendMessage(lang.getPrefix() + lang.getMessage("creation.worlds-cleared"));
                    new AdvancementCreateGUI(player).open();
                } else {
                    // World editing does not use the step map. The step stays as it was, and the
                    // same draft object is handed to PlayerChatInputListener's pending-world map,
                    // so the listener's edits land in the draft held here.
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("creation.worlds-list-header"));
                    StringBuilder worldList = new StringBuilder();
                    for (World world : Bukkit.getWorlds()) {
                        worldList.append("\n§f- ").append(world.getName());
                    }
                    player.sendMessage(worldList.toString());
                    player.sendMessage(lang.getMessage("creation.worlds-add-remove"));
                    player.sendMessage(lang.getMessage("creation.worlds-finish"));

                    // Register the advancement for world input one tick later
                    Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(),
                            () -> PlayerChatInputListener.pendingWorldInput.put(uuid, adv), 1L);
                }
                break;

            case 43: // Permission requirement
                if (right) {
                    adv.setRequiredPermission(null);
                    // This message is a fixed string rather than a language entry.
                    player.sendMessage(lang.getPrefix() + "§cPermission requirement removed!");
                    new AdvancementCreateGUI(player).open();
                } else {
                    step.put(uuid, CreationStep.PERMISSION);
                    player.closeInventory();
                    player.sendMessage(lang.getMessage("input.permission"));
                }
                break;

            case 49: // Save
                // Both map entries are removed before registering, so the player is no longer
                // editing this draft; the same draft object is passed to the manager.
                creation.remove(uuid);
                step.remove(uuid);
                PremiumAdvancements.getInstance().getAdvancementManager().register(adv);
                player.sendMessage(lang.getMessage("messages.created"));
                player.closeInventory();
                break;

            case 53: // Cancel
                // Cancelling drops the draft and step without registering anything, so all edits
                // are lost.
                creation.remove(uuid);
                step.remove(uuid);
                player.sendMessage(lang.getMessage("messages.cancelled"));
                player.closeInventory();
                break;
        }
    }

    /**
     * Removes any draft and step for the UUID; calling it when neither exists has no effect.
     */
    public static void cleanup(UUID uuid) {
        creation.remove(uuid);
        step.remove(uuid);
    }

    /**
     * NONE is the idle state; every other constant selects one branch of handleChatInput.
     */
    enum CreationStep {
        NONE, TITLE, DESCRIPTION, TRIGGER, BLOCK, ITEM, ICON,
        ICON_CUSTOM_MODEL_DATA, REWARD_COMMAND, SOUND_TYPE,
        MONEY_AMOUNT, CUSTOM_MODEL_DATA, REQUIRES, PERMISSION
    }
}

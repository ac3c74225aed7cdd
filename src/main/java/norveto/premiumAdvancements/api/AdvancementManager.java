/*
 * Holds the custom advancements keyed by id in insertion order, reads them from advancements.yml,
 * writes them back, and builds one advancement tab from them plus the settings in adv-gui.yml. The
 * constructor creates or loads both YAML files; loadAdvancements then fills the map, and initUI
 * must run after it because it turns the map's current entries into tab advancements once and
 * refuses any later call. register and delete change the map and save at once, while
 * saveAdvancements rewrites the file only when the unsaved-changes flag is set, so a plain save
 * leaves hand edits to the file alone.
 */
package norveto.premiumAdvancements.api;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementFrameType;
import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.database.DatabaseManager;
import norveto.premiumAdvancements.model.CustomAdvancement;
import norveto.premiumAdvancements.trial.TrialLimitChecker;

public class AdvancementManager {

    private final Plugin plugin;
    private final UltimateAdvancementAPI api;
    private final PlayerProgressManager progressManager;
    private final DatabaseManager database;
    private AdvancementTab tab;
    private RootAdvancement root;
    /**
     * Set at the end of initUI; it stops a second registration and tells register and delete that
     * the open menu will not show their change.
     */
    private boolean isInitialized = false;

    /**
     * Insertion order follows the key order read from the file, which is also the order entries
     * are registered in the tab and written back on save.
     */
    private final Map<String, CustomAdvancement> advancements = new LinkedHashMap<>();
    private FileConfiguration advConfig;
    private File advFile;
    private FileConfiguration guiConfig;
    private File guiFile;
    /**
     * Set by register, delete and forceSave and cleared after a successful write; while false,
     * saveAdvancements leaves the file untouched.
     */
    private boolean hasUnsavedChanges = false;

    /**
     * Only prepares the YAML files; no advancement is read until loadAdvancements is called.
     */
    public AdvancementManager(Plugin plugin, DatabaseManager database) {
        this.plugin = plugin;
        this.database = database;
        this.api = UltimateAdvancementAPI.getInstance(plugin);
        this.progressManager = new PlayerProgressManager(database);

        setupFiles();
    }

    public void initUI() {
        if (isInitialized) {
            plugin.getLogger().warning("Advancement UI already initialized! Skipping...");
            return;
        }

        // Tab and root settings come from adv-gui.yml, with the built-in default used whenever a
        // key is absent.
        String tabNamespace = guiConfig.getString("tab.namespace", "premium_advancements");
        tab = api.createAdvancementTab(tabNamespace);

        Material rootMaterial;
        try {
            // valueOf needs the exact enum name, so a value such as 'nether_star' throws and falls
            // back to NETHER_STAR; an absent key never throws because the default string is used.
            rootMaterial = Material.valueOf(guiConfig.getString("root.icon", "NETHER_STAR"));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid root icon material '" + guiConfig.getString("root.icon") + "'. Using NETHER_STAR.");
            rootMaterial = Material.NETHER_STAR;
        }
        String rootTitle = guiConfig.getString("root.title", "Premium Advancements");
        String rootDesc = guiConfig.getString("root.description", "Custom advancements");
        String rootBackground = guiConfig.getString("root.background", "textures/block/gold_block.png");

        // The root sits at 0,0 with no toast and no chat announcement; its background texture path
        // is passed separately to the root below.
        AdvancementDisplay rootDisplay = new AdvancementDisplay(
                rootMaterial,
                rootTitle,
                AdvancementFrameType.TASK,
                false,
                false,
                0f,
                0f,
                new String[]{rootDesc}
        );

        // Must exist before the loop, because createApiAdvancement makes each entry a child of
        // this root.
        root = new RootAdvancement(tab, "root", rootDisplay, rootBackground);
        List<BaseAdvancement> advList = new ArrayList<>();

        // Each entry keeps a reference to its tab advancement, so later code can reach it through
        // the CustomAdvancement.
        for (CustomAdvancement adv : advancements.values()) {
            BaseAdvancement baseAdv = createApiAdvancement(adv);
            adv.setApiAdvancement(baseAdv);
            advList.add(baseAdv);
        }

        // With an empty map only the root is registered, so the tab still exists and can be shown.
        if (advList.isEmpty()) {
            tab.registerAdvancements(root);
        } else {
            BaseAdvancement[] advArray = advList.toArray(new BaseAdvancement[0]);

            // Up to five entries are passed as separate arguments; six or more go through the
            // array overload looked up by reflection.
            switch (advArray.length) {
                case 1:
                    tab.registerAdvancements(root, advArray[0]);
                    break;
                case 2:
                    tab.registerAdvancements(root, advArray[0], advArray[1]);
                    break;
                case 3:
                    tab.registerAdvancements(root, advArray[0], advArray[1], advArray[2]);
                    break;
                case 4:
                    tab.registerAdvancements(root, advArray[0], advArray[1], advArray[2], advArray[3]);
                    break;
                case 5:
                    tab.registerAdvancements(root, advArray[0], advArray[1], advArray[2], advArray[3], advArray[4]);
                    break;
                default:
                    plugin.getLogger().info("Registering " + advArray.length + " advancements using reflection...");

                    try {
                        // The whole array is passed as the single varargs argument. Any failure,
                        // including an exception thrown inside the invoked call, leaves a tab with
                        // only the root registered.
                        AdvancementTab.class.getMethod("registerAdvancements", RootAdvancement.class, BaseAdvancement[].class)
                                .invoke(tab, root, advArray);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Failed to register advancements via reflection: " + e.getMessage());
                        e.printStackTrace();

                        plugin.getLogger().warning("Fallback: Only registering root advancement. Custom advancements won't be visible!");
                        tab.registerAdvancements(root);
                    }
                    break;
            }
        }

        // When a player's data has finished loading, the tab is shown to them and the root is
        // granted if they do not have it yet, so the tab is unlocked for them.
        tab.getEventManager().register(tab, PlayerLoadingCompletedEvent.class, event -> {
            Player player = event.getPlayer();
            tab.showTab(player);
            if (!root.isGranted(player)) {
                root.grant(player);
            }
        });

        isInitialized = true;
        plugin.getLogger().info("Registered " + advancements.size() + " custom advancements to the UI");
    }

    /**
     * Turns one CustomAdvancement into a tab advancement under root, so root must already be set
     * by initUI. The required amount is passed as the advancement's maximum progression, and
     * custom model data is put on the icon only when the item has meta.
     */
    private BaseAdvancement createApiAdvancement(CustomAdvancement adv) {
        AdvancementFrameType frame;
        try {
            // Frame names must match the enum exactly: 'GOAL' works, while 'goal' throws and the
            // advancement gets TASK.
            frame = AdvancementFrameType.valueOf(adv.getFrameType());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid frame type '" + adv.getFrameType() + "' for advancement '" + adv.getId() + "'. Using TASK.");
            frame = AdvancementFrameType.TASK;
        }

        ItemStack iconItem = new ItemStack(adv.getIcon());

        if (adv.hasIconCustomModelData()) {
            ItemMeta meta = iconItem.getItemMeta();
            if (meta != null) {
                meta.setCustomModelData(adv.getIconCustomModelData());
                iconItem.setItemMeta(meta);
            }
        }

        AdvancementDisplay display = new AdvancementDisplay(
                iconItem,
                adv.getTitle(),
                frame,
                adv.isShowToast(),
                adv.isAnnounceChat(),
                adv.getDisplayX(),
                adv.getDisplayY(),
                new String[]{adv.getDescription()}
        );

        return new BaseAdvancement(adv.getId(), display, root, adv.getRequiredAmount());
    }

    /**
     * The bundled default of each file is copied out of the plugin jar only when no file exists
     * yet, so existing files are never replaced, and each file is then parsed.
     */
    private void setupFiles() {

        advFile = new File(plugin.getDataFolder(), "advancements.yml");
        if (!advFile.exists()) {
            plugin.saveResource("advancements.yml", false);
        }
        advConfig = YamlConfiguration.loadConfiguration(advFile);

        guiFile = new File(plugin.getDataFolder(), "adv-gui.yml");
        if (!guiFile.exists()) {
            plugin.saveResource("adv-gui.yml", false);
        }
        guiConfig = YamlConfiguration.loadConfiguration(guiFile);
    }

    /**
     * Rebuilds the map from a fresh read of advancements.yml. An entry that throws while loading
     * is logged and left out without counting toward the limit. A previous entry with the same id
     * passes its tab advancement to the new object, so a reload keeps the link made by initUI,
     * while new ids get none.
     */
    public void loadAdvancements() {
        // Snapshot taken before clearing so the old tab advancements can be reattached below.
        Map<String, CustomAdvancement> previous = new LinkedHashMap<>(advancements);
        advancements.clear();
        advConfig = YamlConfiguration.loadConfiguration(advFile);

        // On a missing section the map stays empty, since it was already cleared.
        if (!advConfig.isConfigurationSection("advancements")) {
            plugin.getLogger().warning("No 'advancements' section found in advancements.yml");
            return;
        }

        ConfigurationSection advSection = advConfig.getConfigurationSection("advancements");
        if (advSection == null) return;

        int loaded = 0;
        int skipped = 0;

        for (String id : advSection.getKeys(false)) {
            String path = "advancements." + id;

            // The checker gets the count loaded so far, not the count read, so entries that were
            // skipped for missing fields or failed do not use up the limit; after a refusal, later
            // keys are checked with the same count.
            if (!TrialLimitChecker.canLoadAdvancement(loaded)) {
                skipped++;
                plugin.getLogger().warning("\u26A0 TRIAL LIMIT: Skipping advancement '" + id + "'");
                continue;
            }

            try {
                CustomAdvancement adv = loadSingleAdvancement(id, path);
                if (adv != null) {
                    if (previous.containsKey(id)) {
                        adv.setApiAdvancement(previous.get(id).getApiAdvancement());
                    }
                    advancements.put(id, adv);
                    loaded++;
                }
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load advancement '" + id + "': " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (skipped > 0) {
            plugin.getLogger().warning("Skipped " + skipped + " advancements (trial limit)");
        }

        plugin.getLogger().info("Loaded " + loaded + " advancements from file");
    }

    /**
     * Builds one CustomAdvancement from the section at path. Title, description, icon and trigger
     * are required, and if any is missing it returns null, which the caller skips. Optional keys
     * are applied only when present, so the object keeps its own values otherwise. A bad icon name
     * falls back to STONE, while a bad block or item name just leaves that field unset.
     */
    private CustomAdvancement loadSingleAdvancement(String id, String path) {
        String title = advConfig.getString(path + ".title");
        String desc = advConfig.getString(path + ".description");
        String iconStr = advConfig.getString(path + ".icon");
        String trigger = advConfig.getString(path + ".trigger");

        if (title == null || desc == null || iconStr == null || trigger == null) {
            plugin.getLogger().warning("Advancement '" + id + "' has missing required fields. Skipping.");
            return null;
        }

        Material icon;
        try {
            icon = Material.valueOf(iconStr);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid icon material '" + iconStr + "' for advancement '" + id + "'. Using STONE.");
            icon = Material.STONE;
        }

        CustomAdvancement adv = new CustomAdvancement(id, title, desc, icon, trigger);

        // contains is checked first, so the -1 default is reached only when the key exists but
        // does not hold a number.
        if (advConfig.contains(path + ".iconCustomModelData")) {
            adv.setIconCustomModelData(advConfig.getInt(path + ".iconCustomModelData", -1));
        }

        if (advConfig.contains(path + ".block")) {
            try {
                adv.setBlockType(Material.valueOf(advConfig.getString(path + ".block")));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid block material for advancement '" + id + "'");
            }
        }

        if (advConfig.contains(path + ".item")) {
            try {
                adv.setItemType(Material.valueOf(advConfig.getString(path + ".item")));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid item material for advancement '" + id + "'");
            }
        }

        if (advConfig.contains(path + ".customModelData")) {
            adv.setCustomModelData(advConfig.getInt(path + ".customModelData", -1));
        }

        if (advConfig.contains(path + ".amount")) {
            adv.setRequiredAmount(advConfig.getInt(path + ".amount", 1));
        }

        if (advConfig.contains(path + ".hasReward")) {
            adv.setHasReward(advConfig.getBoolean(path + ".hasReward"));
        }

        if (advConfig.contains(path + ".rewards")) {
            adv.setRewardCommands(advConfig.getStringList(path + ".rewards"));
        }

        String displayPath = path + ".display";
        // Inside a display section, missing keys get these defaults: a section with only frame:
        // GOAL gives position 1,1, a toast, no chat message and an action bar. With no section at
        // all, the object keeps the values set by its constructor.
        if (advConfig.isConfigurationSection(displayPath)) {
            adv.setDisplayX((float) advConfig.getDouble(displayPath + ".x", 1));
            adv.setDisplayY((float) advConfig.getDouble(displayPath + ".y", 1));
            adv.setFrameType(advConfig.getString(displayPath + ".frame", "TASK"));
            adv.setShowToast(advConfig.getBoolean(displayPath + ".showToast", true));
            adv.setAnnounceChat(advConfig.getBoolean(displayPath + ".announceChat", false));
            adv.setShowActionBar(advConfig.getBoolean(displayPath + ".showActionBar", true));
        }

        String soundPath = path + ".sound";
        if (advConfig.isConfigurationSection(soundPath)) {
            adv.setPlaySound(advConfig.getBoolean(soundPath + ".enabled", true));
            try {
                // An unknown sound name is replaced by the same default sound that a missing type
                // key gets.
                adv.setSound(Sound.valueOf(advConfig.getString(soundPath + ".type", "UI_TOAST_CHALLENGE_COMPLETE")));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid sound type for advancement '" + id + "'. Using default.");
                adv.setSound(Sound.UI_TOAST_CHALLENGE_COMPLETE);
            }
            adv.setVolume((float) advConfig.getDouble(soundPath + ".volume", 1.0));
            adv.setPitch((float) advConfig.getDouble(soundPath + ".pitch", 1.0));
        }

        String moneyPath = path + ".money";
        if (advConfig.isConfigurationSection(moneyPath)) {
            // The money reward stays off unless enabled is true, even when an amount is given.
            adv.setHasMoneyReward(advConfig.getBoolean(moneyPath + ".enabled", false));
            adv.setMoneyAmount(advConfig.getDouble(moneyPath + ".amount", 0.0));
        }

        if (advConfig.contains(path + ".requires")) {
            adv.setRequires(advConfig.getStringList(path + ".requires"));
        }

        String conditionsPath = path + ".conditions";
        if (advConfig.isConfigurationSection(conditionsPath)) {
            if (advConfig.contains(conditionsPath + ".worlds")) {
                adv.setAllowedWorlds(advConfig.getStringList(conditionsPath + ".worlds"));
            }
            if (advConfig.contains(conditionsPath + ".permission")) {
                adv.setRequiredPermission(advConfig.getString(conditionsPath + ".permission"));
            }
        }

        return adv;
    }

    /**
     * Adds the entry, replacing any with the same id, and saves at once; if the trial check
     * refuses, nothing is stored or saved. Because initUI runs only once, the new entry is not
     * added to the open tab.
     */
    public void register(CustomAdvancement advancement) {

        if (!TrialLimitChecker.canCreateAdvancement()) {
            plugin.getLogger().warning("Cannot create advancement (limit reached)");
            return;
        }

        advancements.put(advancement.getId(), advancement);
        hasUnsavedChanges = true;

        saveAdvancements();

        if (isInitialized) {
            plugin.getLogger().warning("New advancement created but UI is already initialized.");
            plugin.getLogger().warning("A server restart is required to see it in the advancement menu!");
        }
    }

    /**
     * Removing an id that is not present still marks changes and rewrites the file.
     */
    public void delete(String id) {
        advancements.remove(id);
        hasUnsavedChanges = true;

        saveAdvancements();

        if (isInitialized) {
            plugin.getLogger().warning("Advancement deleted but UI is already initialized.");
            plugin.getLogger().warning("A server restart is required to update the advancement menu!");
        }
    }

    /**
     * Rewrites the whole advancements section from the map. The current file is copied to a backup
     * first, so a failed write can be undone by copying it back.
     */
    public void saveAdvancements() {
        if (!hasUnsavedChanges) {
            plugin.getLogger().info("No unsaved changes detected, skipping save to preserve manual edits");
            return;
        }

        try {

            File backupFile = new File(plugin.getDataFolder(), "advancements.yml.backup");
            if (advFile.exists()) {
                Files.copy(advFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            // Clearing the section first drops ids that are no longer in the map, for example
            // after delete.
            advConfig.set("advancements", null);

            for (CustomAdvancement adv : advancements.values()) {
                String basePath = "advancements." + adv.getId();

                advConfig.set(basePath + ".title", adv.getTitle());
                advConfig.set(basePath + ".description", adv.getDescription());
                advConfig.set(basePath + ".icon", adv.getIcon().name());
                advConfig.set(basePath + ".trigger", adv.getTrigger());

                if (adv.hasIconCustomModelData()) {
                    advConfig.set(basePath + ".iconCustomModelData", adv.getIconCustomModelData());
                }

                if (adv.getBlockType() != null) {
                    advConfig.set(basePath + ".block", adv.getBlockType().name());
                }
                if (adv.getItemType() != null) {
                    advConfig.set(basePath + ".item", adv.getItemType().name());
                }
                if (adv.hasCustomModelData()) {
                    advConfig.set(basePath + ".customModelData", adv.getCustomModelData());
                }

                // The amount is written only when above 1, so an advancement that needs a single
                // completion has no amount key and loads without setting one.
                if (adv.getRequiredAmount() > 1) {
                    advConfig.set(basePath + ".amount", adv.getRequiredAmount());
                }

                advConfig.set(basePath + ".hasReward", adv.hasReward());
                if (!adv.getRewardCommands().isEmpty()) {
                    advConfig.set(basePath + ".rewards", adv.getRewardCommands());
                }

                String displayPath = basePath + ".display";
                // Display, sound and money blocks are written for every entry, so a saved file
                // always contains them, even when the file that was loaded did not.
                advConfig.set(displayPath + ".x", adv.getDisplayX());
                advConfig.set(displayPath + ".y", adv.getDisplayY());
                advConfig.set(displayPath + ".frame", adv.getFrameType());
                advConfig.set(displayPath + ".showToast", adv.isShowToast());
                advConfig.set(displayPath + ".announceChat", adv.isAnnounceChat());
                advConfig.set(displayPath + ".showActionBar", adv.isShowActionBar());

                String soundPath = basePath + ".sound";
                advConfig.set(soundPath + ".enabled", adv.isPlaySound());
                advConfig.set(soundPath + ".type", adv.getSound().toString());
                advConfig.set(soundPath + ".volume", adv.getVolume());
                advConfig.set(soundPath + ".pitch", adv.getPitch());

                String moneyPath = basePath + ".money";
                advConfig.set(moneyPath + ".enabled", adv.hasMoneyReward());
                advConfig.set(moneyPath + ".amount", adv.getMoneyAmount());

                if (adv.hasRequirements()) {
                    advConfig.set(basePath + ".requires", adv.getRequires());
                }

                String conditionsPath = basePath + ".conditions";
                // The conditions section is created only when at least one condition has something
                // to store.
                if (adv.hasWorldRestriction() || adv.hasPermissionRequirement()) {
                    if (adv.hasWorldRestriction()) {
                        advConfig.set(conditionsPath + ".worlds", adv.getAllowedWorlds());
                    }
                    if (adv.hasPermissionRequirement()) {
                        advConfig.set(conditionsPath + ".permission", adv.getRequiredPermission());
                    }
                }
            }

            advConfig.save(advFile);
            // Cleared only after the write succeeds, so a failed write stays pending for the next
            // call.
            hasUnsavedChanges = false;
            plugin.getLogger().info("Saved " + advancements.size() + " advancements to file");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save advancements.yml: " + e.getMessage());
            e.printStackTrace();

            // The backup holds the file as it was before this call, so copying it back returns the
            // file to that state.
            File backupFile = new File(plugin.getDataFolder(), "advancements.yml.backup");
            if (backupFile.exists()) {
                plugin.getLogger().warning("Attempting to restore from backup...");
                try {
                    Files.copy(backupFile.toPath(), advFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    plugin.getLogger().info("Restored from backup successfully");
                } catch (IOException ex) {
                    plugin.getLogger().severe("Failed to restore backup: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Setting the flag makes the write happen even when nothing was tracked, so the file is
     * overwritten with the in-memory map and any hand edits are lost.
     */
    public void forceSave() {
        boolean previous = hasUnsavedChanges;
        hasUnsavedChanges = true;
        saveAdvancements();
        if (!previous) {
            plugin.getLogger().info("Force save completed");
        }
    }

    /**
     * Returns the live map, so changes made through it are not marked as unsaved and are not
     * written until a forced save.
     */
    public Map<String, CustomAdvancement> getAdvancements() {
        return advancements;
    }

    public CustomAdvancement getAdvancement(String id) {
        return advancements.get(id);
    }

    public PlayerProgressManager getProgressManager() {
        return progressManager;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public AdvancementTab getTab() {
        return tab;
    }
}

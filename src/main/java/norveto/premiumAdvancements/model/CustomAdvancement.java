/*
 * Mutable holder for one custom advancement's settings. These cover its identity and icon, the
 * trigger it listens to with its block, item, model-data and count filters, and how completion is
 * shown and announced. They also cover the sound, the command and money rewards, and the
 * prerequisites, world list and permission that gate it. Only the id is fixed; the constructor
 * sets the title, description, icon and trigger, and every other field starts at the default shown
 * and has a setter. It also carries the UltimateAdvancementAPI BaseAdvancement built for it.
 */
package norveto.premiumAdvancements.model;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;

/**
 * A custom advancement as defined in advancements.yml or the GUI
 */
public class CustomAdvancement {

    /**
     * Final and the key other code uses: the main menu's slot map and the delete confirmation both
     * refer to advancements by this id.
     */
    private final String id;
    private String title;
    private String description;
    private Material icon;
    private String trigger;
    /**
     * -1 means the icon has no custom model data; hasIconCustomModelData treats 0 and above as
     * set.
     */
    private int iconCustomModelData = -1;

    // Trigger filters
    private Material blockType;
    private Material itemType;
    /**
     * Same convention as iconCustomModelData: -1 disables this filter and 0 counts as a real
     * value.
     */
    private int customModelData = -1;
    /**
     * Defaults to 1, and the main menu shows it as {amount}.
     */
    private int requiredAmount = 1;

    // Display
    private float displayX = 1;
    private float displayY = 1;
    /**
     * Stored as text, with TASK as the default.
     */
    private String frameType = "TASK";
    private boolean showToast = true;
    private boolean announceChat = false;
    private boolean showActionBar = true;

    // Sound
    private boolean playSound = true;
    private Sound sound = Sound.UI_TOAST_CHALLENGE_COMPLETE;
    private float volume = 1.0f;
    private float pitch = 1.0f;

    // Rewards
    private boolean hasReward = false;
    /**
     * This object owns the list instance: setRewardCommands copies its argument into a new list,
     * while getRewardCommands and addRewardCommand work on the live one.
     */
    private List<String> rewardCommands = new ArrayList<>();
    /**
     * hasReward and hasMoneyReward are separate flags, independent of whether rewardCommands is
     * empty or moneyAmount is zero.
     */
    private boolean hasMoneyReward = false;
    private double moneyAmount = 0.0;

    // Conditions
    private List<String> requires = new ArrayList<>();
    /**
     * An empty list means no world restriction, per hasWorldRestriction; requires follows the same
     * rule through hasRequirements. Both setters copy, and both getters return the live list.
     */
    private List<String> allowedWorlds = new ArrayList<>();
    /**
     * Null and empty both mean no permission is needed, per hasPermissionRequirement.
     */
    private String requiredPermission;

    /**
     * Null until setApiAdvancement is called.
     */
    private BaseAdvancement apiAdvancement;

    public CustomAdvancement(String id, String title, String description, Material icon, String trigger) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.trigger = trigger;
    }

    public String getId() { return id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Material getIcon() { return icon; }
    public void setIcon(Material icon) { this.icon = icon; }

    public String getTrigger() { return trigger; }
    public void setTrigger(String trigger) { this.trigger = trigger; }

    public int getIconCustomModelData() { return iconCustomModelData; }
    public void setIconCustomModelData(int iconCustomModelData) { this.iconCustomModelData = iconCustomModelData; }
    public boolean hasIconCustomModelData() { return iconCustomModelData >= 0; }

    public Material getBlockType() { return blockType; }
    public void setBlockType(Material blockType) { this.blockType = blockType; }

    public Material getItemType() { return itemType; }
    public void setItemType(Material itemType) { this.itemType = itemType; }

    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(int customModelData) { this.customModelData = customModelData; }
    public boolean hasCustomModelData() { return customModelData >= 0; }

    public int getRequiredAmount() { return requiredAmount; }
    public void setRequiredAmount(int requiredAmount) { this.requiredAmount = requiredAmount; }

    public float getDisplayX() { return displayX; }
    public void setDisplayX(float displayX) { this.displayX = displayX; }

    public float getDisplayY() { return displayY; }
    public void setDisplayY(float displayY) { this.displayY = displayY; }

    public String getFrameType() { return frameType; }
    public void setFrameType(String frameType) { this.frameType = frameType; }

    public boolean isShowToast() { return showToast; }
    public void setShowToast(boolean showToast) { this.showToast = showToast; }

    public boolean isAnnounceChat() { return announceChat; }
    public void setAnnounceChat(boolean announceChat) { this.announceChat = announceChat; }

    public boolean isShowActionBar() { return showActionBar; }
    public void setShowActionBar(boolean showActionBar) { this.showActionBar = showActionBar; }

    public boolean isPlaySound() { return playSound; }
    public void setPlaySound(boolean playSound) { this.playSound = playSound; }

    public Sound getSound() { return sound; }
    public void setSound(Sound sound) { this.sound = sound; }

    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }

    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }

    public boolean hasReward() { return hasReward; }
    public void setHasReward(boolean hasReward) { this.hasReward = hasReward; }

    public List<String> getRewardCommands() { return rewardCommands; }
    /**
     * Copies the argument, so later changes to the caller's list don't reach this object; passing
     * null throws NullPointerException.
     */
    public void setRewardCommands(List<String> rewardCommands) { this.rewardCommands = new ArrayList<>(rewardCommands); }
    public void addRewardCommand(String command) { rewardCommands.add(command); }

    public boolean hasMoneyReward() { return hasMoneyReward; }
    public void setHasMoneyReward(boolean hasMoneyReward) { this.hasMoneyReward = hasMoneyReward; }

    public double getMoneyAmount() { return moneyAmount; }
    public void setMoneyAmount(double moneyAmount) { this.moneyAmount = moneyAmount; }

    public List<String> getRequires() { return requires; }
    public void setRequires(List<String> requires) { this.requires = new ArrayList<>(requires); }
    public boolean hasRequirements() { return !requires.isEmpty(); }

    public List<String> getAllowedWorlds() { return allowedWorlds; }
    public void setAllowedWorlds(List<String> allowedWorlds) { this.allowedWorlds = new ArrayList<>(allowedWorlds); }
    public boolean hasWorldRestriction() { return !allowedWorlds.isEmpty(); }

    public String getRequiredPermission() { return requiredPermission; }
    public void setRequiredPermission(String requiredPermission) { this.requiredPermission = requiredPermission; }
    public boolean hasPermissionRequirement() { return requiredPermission != null && !requiredPermission.isEmpty(); }

    public BaseAdvancement getApiAdvancement() { return apiAdvancement; }
    public void setApiAdvancement(BaseAdvancement apiAdvancement) { this.apiAdvancement = apiAdvancement; }
}

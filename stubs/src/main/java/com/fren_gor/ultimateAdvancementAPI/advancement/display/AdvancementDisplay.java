// Stand-in for UltimateAdvancementAPI's AdvancementDisplay (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Only the title and the two flags are kept; the icon, frame, x, y and description are checked and
 * then dropped, though the real class stores them.
 */
public class AdvancementDisplay {
    private final String title;
    private final boolean showToast;
    private final boolean announceChat;

    public AdvancementDisplay(Material icon, String title, AdvancementFrameType frame, boolean showToast, boolean announceChat, float x, float y, String... description) {
        this(new ItemStack(icon), title, frame, showToast, announceChat, x, y, description);
    }

    public AdvancementDisplay(ItemStack icon, String title, AdvancementFrameType frame, boolean showToast, boolean announceChat, float x, float y, String... description) {
        if (icon == null || title == null || frame == null || description == null) throw new IllegalArgumentException("Display arguments cannot be null");
        if (x < 0 || y < 0) throw new IllegalArgumentException("x and y must be zero or positive");
        this.title = title;
        this.showToast = showToast;
        this.announceChat = announceChat;
    }

    public String getTitle() {
        return title;
    }

    public boolean doesShowToast() {
        return showToast;
    }

    public boolean doesAnnounceToChat() {
        return announceChat;
    }
}

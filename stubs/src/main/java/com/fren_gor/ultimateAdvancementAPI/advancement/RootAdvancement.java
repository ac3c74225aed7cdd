// Stand-in for UltimateAdvancementAPI's RootAdvancement (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class RootAdvancement extends Advancement {
    public RootAdvancement(AdvancementTab advancementTab, String key, AdvancementDisplay display, String backgroundTexture) {
        super(advancementTab, key, display, 1);
        if (backgroundTexture == null) throw new IllegalArgumentException("Background texture cannot be null");
    }
}

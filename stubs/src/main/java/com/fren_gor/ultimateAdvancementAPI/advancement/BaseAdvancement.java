// Stand-in for UltimateAdvancementAPI's BaseAdvancement (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class BaseAdvancement extends Advancement {
    private final Advancement parent;

    public BaseAdvancement(String key, AdvancementDisplay display, Advancement parent, int maxProgression) {
        super(parent.getAdvancementTab(), key, display, maxProgression);
        this.parent = parent;
    }

    public Advancement getParent() {
        return parent;
    }
}

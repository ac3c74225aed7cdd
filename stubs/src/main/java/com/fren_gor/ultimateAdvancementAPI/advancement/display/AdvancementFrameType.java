// Stand-in for UltimateAdvancementAPI's AdvancementFrameType (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

public enum AdvancementFrameType {
    TASK, GOAL, CHALLENGE
}

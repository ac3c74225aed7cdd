/*
 * Caps the number of custom advancements at 25, checked with a running count while loading and
 * against the manager's current count when creating.
 */
package norveto.premiumAdvancements.trial;

import norveto.premiumAdvancements.PremiumAdvancements;

/**
 * Trial build: at most 25 custom advancements, loaded or created
 */
public final class TrialLimitChecker {

    public static final int MAX_ADVANCEMENTS = 25;

    private TrialLimitChecker() {
    }

    public static boolean canLoadAdvancement(int loadedSoFar) {
        // Strictly less than: with 24 loaded the 25th may load, and with 25 no more may load.
        return loadedSoFar < MAX_ADVANCEMENTS;
    }

    public static boolean canCreateAdvancement() {
        // Counts what the advancement manager holds right now, so the answer changes as
        // advancements are added or removed.
        return PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().size() < MAX_ADVANCEMENTS;
    }
}

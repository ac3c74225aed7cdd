// Stand-in for UltimateAdvancementAPI's AdvancementKey (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI.util;

public record AdvancementKey(String namespace, String key) {
    public AdvancementKey {
        if (!namespace.matches("[a-z0-9_.\\-]+")) throw new IllegalArgumentException("Illegal namespace '" + namespace + "'");
        if (!key.matches("[a-z0-9_.\\-/]+")) throw new IllegalArgumentException("Illegal key '" + key + "'");
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}

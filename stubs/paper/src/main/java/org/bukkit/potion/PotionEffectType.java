// Stand-in for Paper's org.bukkit.potion.PotionEffectType (the 1.21 names the plugin uses).
package org.bukkit.potion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {

    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new ConcurrentHashMap<>();

    /**
     * Only these six effects exist in the stub; Paper defines every vanilla effect.
     */
    public static final PotionEffectType SPEED = register("speed");

    public static final PotionEffectType STRENGTH = register("strength");

    public static final PotionEffectType REGENERATION = register("regeneration");

    public static final PotionEffectType RESISTANCE = register("resistance");

    public static final PotionEffectType WATER_BREATHING = register("water_breathing");

    public static final PotionEffectType GLOWING = register("glowing");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType register(String key) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(key)) {
        };
        BY_KEY.put(type.getKey(), type);
        return type;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}

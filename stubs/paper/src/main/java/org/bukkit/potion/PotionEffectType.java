// Stand-in for Paper's org.bukkit.potion.PotionEffectType (1.21 names).
package org.bukkit.potion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {

    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new ConcurrentHashMap<>();

    public static final PotionEffectType SPEED = register("speed");

    public static final PotionEffectType SLOWNESS = register("slowness");

    public static final PotionEffectType HASTE = register("haste");

    public static final PotionEffectType MINING_FATIGUE = register("mining_fatigue");

    public static final PotionEffectType STRENGTH = register("strength");

    public static final PotionEffectType INSTANT_HEALTH = register("instant_health");

    public static final PotionEffectType INSTANT_DAMAGE = register("instant_damage");

    public static final PotionEffectType JUMP_BOOST = register("jump_boost");

    public static final PotionEffectType NAUSEA = register("nausea");

    public static final PotionEffectType REGENERATION = register("regeneration");

    public static final PotionEffectType RESISTANCE = register("resistance");

    public static final PotionEffectType FIRE_RESISTANCE = register("fire_resistance");

    public static final PotionEffectType WATER_BREATHING = register("water_breathing");

    public static final PotionEffectType INVISIBILITY = register("invisibility");

    public static final PotionEffectType BLINDNESS = register("blindness");

    public static final PotionEffectType NIGHT_VISION = register("night_vision");

    public static final PotionEffectType HUNGER = register("hunger");

    public static final PotionEffectType WEAKNESS = register("weakness");

    public static final PotionEffectType POISON = register("poison");

    public static final PotionEffectType WITHER = register("wither");

    public static final PotionEffectType HEALTH_BOOST = register("health_boost");

    public static final PotionEffectType ABSORPTION = register("absorption");

    public static final PotionEffectType SATURATION = register("saturation");

    public static final PotionEffectType GLOWING = register("glowing");

    public static final PotionEffectType LEVITATION = register("levitation");

    public static final PotionEffectType LUCK = register("luck");

    public static final PotionEffectType UNLUCK = register("unluck");

    public static final PotionEffectType SLOW_FALLING = register("slow_falling");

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

    public static PotionEffectType getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return key.getKey().toUpperCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}

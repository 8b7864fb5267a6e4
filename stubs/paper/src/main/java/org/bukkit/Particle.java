// Stand-in for Paper's org.bukkit.Particle (1.21 names; visual only).
package org.bukkit;

public enum Particle {
    ASH,
    BLOCK,
    BUBBLE,
    CLOUD,
    CRIT,
    DAMAGE_INDICATOR,
    DRAGON_BREATH,
    DRIPPING_WATER,
    DUST,
    EFFECT,
    ENCHANT,
    ENCHANTED_HIT,
    END_ROD,
    EXPLOSION,
    EXPLOSION_EMITTER,
    FIREWORK,
    FLAME,
    HAPPY_VILLAGER,
    HEART,
    ITEM,
    LARGE_SMOKE,
    LAVA,
    NOTE,
    PORTAL,
    REVERSE_PORTAL,
    SMOKE,
    SOUL_FIRE_FLAME,
    SWEEP_ATTACK,
    TOTEM_OF_UNDYING,
    WITCH;

    public Class<?> getDataType() {
        return Void.class;
    }
}

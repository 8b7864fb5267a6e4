// Stand-in for Paper's org.bukkit.Particle (the 1.21 names the plugin spawns; visual only).
package org.bukkit;

public enum Particle {
    CRIT,
    END_ROD,
    EXPLOSION,
    FLAME,
    PORTAL,
    SWEEP_ATTACK;
}

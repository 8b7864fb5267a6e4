// Stand-in for Paper's org.bukkit.damage.DamageSource (the type only: nothing reads it).
package org.bukkit.damage;

public interface DamageSource {
}

// Stand-in for Paper's org.bukkit.entity.Creature.
package org.bukkit.entity;

public interface Creature extends Mob {
}

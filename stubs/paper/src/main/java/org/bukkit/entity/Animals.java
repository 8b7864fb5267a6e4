// Stand-in for Paper's org.bukkit.entity.Animals.
package org.bukkit.entity;

public interface Animals extends Creature {
}

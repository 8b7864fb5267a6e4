// Stand-in for Paper's org.bukkit.entity.Villager.
package org.bukkit.entity;

public interface Villager extends AbstractVillager {
}

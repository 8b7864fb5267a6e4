// Stand-in for Paper's org.bukkit.entity.AbstractVillager.
package org.bukkit.entity;

import org.bukkit.inventory.Merchant;

public interface AbstractVillager extends Creature, Merchant {
}

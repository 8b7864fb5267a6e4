// Stand-in for Paper's org.bukkit.inventory.BrewerInventory.
package org.bukkit.inventory;

public interface BrewerInventory extends Inventory {
}

// Stand-in for Paper's org.bukkit.inventory.Merchant.
package org.bukkit.inventory;

public interface Merchant {
}

// Stand-in for Paper's org.bukkit.entity.ItemDisplay (only what the plugin calls).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {

    void setItemStack(ItemStack item);
}

// Stand-in for Paper's org.bukkit.entity.Item (only what the plugin and the stand-in server call).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}

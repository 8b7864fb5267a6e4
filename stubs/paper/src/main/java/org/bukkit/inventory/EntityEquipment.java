// Stand-in for Paper's org.bukkit.inventory.EntityEquipment (only what the plugin calls).
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack getChestplate();

    void setChestplate(ItemStack chestplate);

    ItemStack getLeggings();

    void setLeggings(ItemStack leggings);

    ItemStack getBoots();

    void setBoots(ItemStack boots);

    Entity getHolder();
}

// Stand-in for Paper's org.bukkit.inventory.EntityEquipment (only what the plugin calls).
package org.bukkit.inventory;

public interface EntityEquipment {

    void setHelmet(ItemStack helmet);

    void setChestplate(ItemStack chestplate);

    void setLeggings(ItemStack leggings);

    void setBoots(ItemStack boots);
}

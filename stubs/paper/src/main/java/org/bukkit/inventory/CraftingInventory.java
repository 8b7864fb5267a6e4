// Stand-in for Paper's org.bukkit.inventory.CraftingInventory.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {

    ItemStack getResult();

    ItemStack[] getMatrix();

    void setResult(ItemStack newResult);

    Recipe getRecipe();
}

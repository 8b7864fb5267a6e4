// Stand-in for Paper's org.bukkit.inventory.Merchant.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {

    List<MerchantRecipe> getRecipes();
}

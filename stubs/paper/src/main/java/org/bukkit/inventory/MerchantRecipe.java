// Stand-in for Paper's org.bukkit.inventory.MerchantRecipe (only the result and uses are kept).
package org.bukkit.inventory;

public class MerchantRecipe implements Recipe {

    private final ItemStack result;
    private int uses;
    private int maxUses;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this(result, 0, maxUses, false);
    }

    /**
     * experienceReward is dropped, whereas Paper keeps it.
     */
    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}

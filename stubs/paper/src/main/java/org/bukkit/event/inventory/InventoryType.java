// Stand-in for Paper's org.bukkit.event.inventory.InventoryType.
package org.bukkit.event.inventory;

/**
 * Fewer constants than Paper's, and no default sizes.
 */
public enum InventoryType {
    CHEST("Chest"),
    WORKBENCH("Crafting"),
    CRAFTING("Crafting"),
    ENCHANTING("Enchanting"),
    BREWING("Brewing"),
    PLAYER("Player");

    private final String title;

    InventoryType(String defaultTitle) {
        this.title = defaultTitle;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT,
        CRAFTING,
        ARMOR,
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}

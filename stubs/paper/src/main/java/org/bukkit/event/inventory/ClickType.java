// Stand-in for Paper's org.bukkit.event.inventory.ClickType.
package org.bukkit.event.inventory;

/**
 * Fewer constants than Paper's enum.
 */
public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    RIGHT,
    SHIFT_RIGHT,
    MIDDLE,
    DOUBLE_CLICK;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}

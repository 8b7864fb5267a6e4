// Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

    private final Map<Integer, ItemStack> addedItems;

    /**
     * Keeps only slots; Paper's event also keeps both cursors and the drag type from right.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
            Map<Integer, ItemStack> slots) {
        super(what);
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}

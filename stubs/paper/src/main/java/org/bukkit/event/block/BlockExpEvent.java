// Stand-in for Paper's org.bukkit.event.block.BlockExpEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExpEvent extends BlockEvent {

    /**
     * The exp argument is dropped, whereas Bukkit stores it for getExpToDrop.
     */
    public BlockExpEvent(Block block, int exp) {
        super(block);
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

// Stand-in for Paper's io.papermc.paper.event.player.PlayerTradeEvent.
package io.papermc.paper.event.player;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.MerchantRecipe;

public class PlayerTradeEvent extends PlayerPurchaseEvent {

    /**
     * The villager is dropped; Paper's event returns it from getVillager().
     */
    public PlayerTradeEvent(Player player, AbstractVillager villager, MerchantRecipe trade, boolean rewardExp,
            boolean increaseTradeUses) {
        super(player, trade, rewardExp, increaseTradeUses);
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

// Stand-in for Paper's org.bukkit.event.entity.PlayerDeathEvent (shares EntityDeathEvent's handlers).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {

    private String deathMessage;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, DamageSource damageSource, List<ItemStack> drops, int droppedExp,
            String deathMessage) {
        super(player, damageSource, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    @Deprecated
    public String getDeathMessage() {
        return deathMessage;
    }

    /**
     * Always false: this stub has no setKeepInventory, which Paper's event has.
     */
    public boolean getKeepInventory() {
        return keepInventory;
    }
}

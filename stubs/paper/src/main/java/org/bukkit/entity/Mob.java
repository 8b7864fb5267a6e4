// Stand-in for Paper's org.bukkit.entity.Mob (only what the plugin calls).
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Mob extends LivingEntity {

    Pathfinder getPathfinder();

    void setTarget(LivingEntity target);

    void setAware(boolean aware);

    void setCanPickupItems(boolean pickup);
}

// Stand-in for Paper's com.destroystokyo.paper.entity.Pathfinder (only what the plugin calls).
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

public interface Pathfinder {

    Mob getEntity();

    void stopPathfinding();

    boolean hasPath();

    boolean moveTo(Location loc);

    boolean moveTo(Location loc, double speed);
}

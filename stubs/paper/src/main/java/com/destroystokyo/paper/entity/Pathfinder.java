// Stand-in for Paper's com.destroystokyo.paper.entity.Pathfinder (only what the plugin calls).
package com.destroystokyo.paper.entity;

import org.bukkit.Location;

public interface Pathfinder {

    boolean moveTo(Location loc, double speed);
}

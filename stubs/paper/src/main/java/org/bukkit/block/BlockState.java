// Stand-in for Paper's org.bukkit.block.BlockState (only what the stand-in server uses).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {

    Block getBlock();

    Material getType();

    World getWorld();

    Location getLocation();
}

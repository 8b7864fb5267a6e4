// Stand-in for Paper's org.bukkit.block.Block (only what the plugin and the stand-in server call).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    BlockState getState();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    boolean isEmpty();

    boolean isLiquid();

    boolean isPassable();
}

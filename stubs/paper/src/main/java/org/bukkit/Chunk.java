// Stand-in for Paper's org.bukkit.Chunk (only what the stand-in server uses).
package org.bukkit;

public interface Chunk {

    int getX();

    int getZ();

    World getWorld();
}

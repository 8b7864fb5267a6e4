// Stand-in for Paper's org.bukkit.block.BlockFace.
package org.bukkit.block;

/**
 * Paper's enum also has NORTH, SOUTH, WEST and more.
 */
public enum BlockFace {
    EAST(1, 0, 0),
    UP(0, 1, 0),
    DOWN(0, -1, 0);

    private final int modX;
    private final int modY;
    private final int modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() {
        return modX;
    }

    public int getModY() {
        return modY;
    }

    public int getModZ() {
        return modZ;
    }
}

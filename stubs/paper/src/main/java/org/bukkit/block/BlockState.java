// Stand-in for Paper's org.bukkit.block.BlockState (only what the stand-in server uses).
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {

    Material getType();
}

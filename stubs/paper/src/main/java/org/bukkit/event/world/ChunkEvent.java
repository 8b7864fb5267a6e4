// Stand-in for Paper's org.bukkit.event.world.ChunkEvent.
package org.bukkit.event.world;

public abstract class ChunkEvent extends WorldEvent {
}

package com.valnelix.listeners;

import com.valnelix.ValneLix;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * Este listener não faz nada
 */
public class ChunkUnloadListener implements Listener {
    
    public ChunkUnloadListener(ValneLix plugin) {
        // Plugin não usado
    }
    
    /**
     * The handler is registered but empty, so chunk unloads change no clan state.
     */
    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // Este listener não faz nada
    }
}

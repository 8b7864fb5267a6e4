// Stand-in for ProtocolLib's PacketAdapter: a listener for the given packet types at a priority.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import org.bukkit.plugin.Plugin;

import java.util.Arrays;
import java.util.List;

public abstract class PacketAdapter implements PacketListener {
    protected Plugin plugin;
    private final ListenerPriority priority;
    private final List<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = Arrays.asList(types);
    }

    public void onPacketSending(PacketEvent event) {
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /** The priority the stand-in manager sorts listeners by. */
    public ListenerPriority getPriority() {
        return priority;
    }

    /** Whether this adapter listens to packets of the given type. */
    public boolean handles(PacketType type) {
        return types.contains(type);
    }
}

// Stand-in for ProtocolLib's PacketListener: what the manager calls on a registered listener.
package com.comphenix.protocol.events;

import org.bukkit.plugin.Plugin;

public interface PacketListener {
    void onPacketSending(PacketEvent event);

    Plugin getPlugin();
}

// Stand-in for ProtocolLib's ProtocolManager: the members the plugin calls.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;
import org.bukkit.entity.Player;

public interface ProtocolManager {
    void addPacketListener(PacketListener listener);

    void sendServerPacket(Player receiver, PacketContainer packet);

    PacketContainer createPacket(PacketType type);
}

// Stand-in for ProtocolLib's PacketEvent: a packet on its way to one player.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

import java.util.EventObject;

public class PacketEvent extends EventObject implements Cancellable {
    private PacketContainer packet;
    private final Player player;
    private boolean cancelled;

    public PacketEvent(Object source, PacketContainer packet, Player player) {
        super(source);
        this.packet = packet;
        this.player = player;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public void setPacket(PacketContainer packet) {
        this.packet = packet;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}

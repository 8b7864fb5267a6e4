// Stand-in for ProtocolLib's protocol manager: sendServerPacket runs the registered listeners (by priority) and
// records what each viewer received; nothing goes over a network.
package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class StandinProtocolManager implements ProtocolManager {
    private final StandinServer server;
    private final List<PacketListener> listeners = new ArrayList<>();

    StandinProtocolManager(StandinServer server) {
        this.server = server;
    }

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    void removePacketListeners(Plugin plugin) {
        listeners.removeIf(l -> l.getPlugin() == plugin);
    }

    @Override
    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        PacketEvent event = new PacketEvent(this, packet, receiver);
        List<PacketListener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparingInt(l -> priority(l).ordinal()));
        for (PacketListener listener : ordered) {
            if (listener instanceof PacketAdapter adapter && !adapter.handles(packet.getType())) {
                continue;
            }
            try {
                listener.onPacketSending(event);
            } catch (Throwable t) {
                server.logError("Packet listener of " + listener.getPlugin().getName() + " failed", t);
            }
        }
        if (!event.isCancelled() && receiver instanceof StandinPlayer player) {
            player.receivePacket(event.getPacket().toString());
        }
    }

    private static ListenerPriority priority(PacketListener listener) {
        return listener instanceof PacketAdapter adapter ? adapter.getPriority() : ListenerPriority.NORMAL;
    }
}

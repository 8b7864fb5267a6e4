// Stand-in server's player game connection (the connection a PlayerCustomClickEvent carries).
package standin.paper.dialog;

import io.papermc.paper.connection.PlayerGameConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import org.bukkit.entity.Player;

public final class StandinConnection implements PlayerGameConnection {

    private final Player player;

    public StandinConnection(Player player) {
        this.player = player;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public SocketAddress getAddress() {
        return InetSocketAddress.createUnresolved("127.0.0.1", 25565);
    }

    @Override
    public String toString() {
        return "Connection[" + player.getName() + "]";
    }
}

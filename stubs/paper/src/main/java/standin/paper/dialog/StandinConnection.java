// Stand-in server's player game connection (the connection a PlayerCustomClickEvent carries).
package standin.paper.dialog;

import io.papermc.paper.connection.PlayerGameConnection;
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
    public String toString() {
        return "Connection[" + player.getName() + "]";
    }
}

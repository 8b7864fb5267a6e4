// Stand-in for Paper's io.papermc.paper.connection.PlayerGameConnection.
package io.papermc.paper.connection;

import org.bukkit.entity.Player;

public interface PlayerGameConnection extends PlayerCommonConnection {

    Player getPlayer();
}

// Stand-in for Paper's io.papermc.paper.connection.PlayerConnection.
package io.papermc.paper.connection;

import java.net.SocketAddress;

public interface PlayerConnection {

    SocketAddress getAddress();
}

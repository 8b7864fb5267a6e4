// Stand-in for Paper's io.papermc.paper.connection.PlayerConnection.
package io.papermc.paper.connection;

public interface PlayerConnection {
}

// Stand-in for Paper's io.papermc.paper.connection.PlayerCommonConnection.
package io.papermc.paper.connection;

public interface PlayerCommonConnection extends PlayerConnection {
}

// Stand-in for Paper's io.papermc.paper.event.player.PlayerCustomClickEvent (concrete form: standin.paper.dialog.StandinCustomClickEvent).
package io.papermc.paper.event.player;

import io.papermc.paper.connection.PlayerCommonConnection;
import io.papermc.paper.dialog.DialogResponseView;
import net.kyori.adventure.key.Key;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class PlayerCustomClickEvent extends Event {

    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final Key identifier;
    private final PlayerCommonConnection commonConnection;

    protected PlayerCustomClickEvent(Key identifier, PlayerCommonConnection commonConnection) {
        this.identifier = identifier;
        this.commonConnection = commonConnection;
    }

    public final Key getIdentifier() {
        return identifier;
    }

    public abstract DialogResponseView getDialogResponseView();

    public final PlayerCommonConnection getCommonConnection() {
        return commonConnection;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}

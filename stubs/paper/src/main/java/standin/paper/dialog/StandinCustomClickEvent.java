// Stand-in server's PlayerCustomClickEvent: fired when a dialog button is pressed.
package standin.paper.dialog;

import io.papermc.paper.connection.PlayerCommonConnection;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.event.player.PlayerCustomClickEvent;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;

public final class StandinCustomClickEvent extends PlayerCustomClickEvent {

    private final DialogResponseView view;

    /**
     * The tag argument is ignored; Paper's event exposes it through getTag.
     */
    public StandinCustomClickEvent(Key identifier, PlayerCommonConnection connection, BinaryTagHolder tag,
            DialogResponseView view) {
        super(identifier, connection);
        this.view = view;
    }

    @Override
    public DialogResponseView getDialogResponseView() {
        return view;
    }
}

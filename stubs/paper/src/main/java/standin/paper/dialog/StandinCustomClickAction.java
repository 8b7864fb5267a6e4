// Stand-in server's value form of Paper's DialogAction.CustomClickAction: the key a press reports.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;

public record StandinCustomClickAction(Key id, BinaryTagHolder additions) implements DialogAction.CustomClickAction {
}

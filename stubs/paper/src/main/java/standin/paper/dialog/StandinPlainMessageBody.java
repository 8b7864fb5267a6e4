// Stand-in server's value form of Paper's PlainMessageDialogBody.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody;
import net.kyori.adventure.text.Component;

public record StandinPlainMessageBody(Component contents, int width) implements PlainMessageDialogBody {
}

// Stand-in server's value form of Paper's ConfirmationType: the yes and no buttons.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.type.ConfirmationType;

public record StandinConfirmationType(ActionButton yesButton, ActionButton noButton) implements ConfirmationType {
}

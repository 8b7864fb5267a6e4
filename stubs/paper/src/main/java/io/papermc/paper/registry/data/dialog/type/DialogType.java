// Stand-in for Paper's io.papermc.paper.registry.data.dialog.type.DialogType (only what the plugin calls).
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;
import standin.paper.dialog.StandinConfirmationType;

public interface DialogType {

    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new StandinConfirmationType(yesButton, noButton);
    }
}

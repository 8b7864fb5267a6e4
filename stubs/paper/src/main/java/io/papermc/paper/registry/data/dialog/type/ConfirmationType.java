// Stand-in for Paper's io.papermc.paper.registry.data.dialog.type.ConfirmationType.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public interface ConfirmationType extends DialogType {

    ActionButton yesButton();

    ActionButton noButton();
}

// Stand-in for Paper's io.papermc.paper.registry.data.dialog.ActionButton (only what the plugin and the stand-in server
// call).
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;
import standin.paper.dialog.StandinActionButton;

public interface ActionButton {

    static Builder builder(Component label) {
        return new StandinActionButton.BuilderImpl(label);
    }

    Component label();

    DialogAction action();

    interface Builder {

        Builder action(DialogAction action);

        ActionButton build();
    }
}

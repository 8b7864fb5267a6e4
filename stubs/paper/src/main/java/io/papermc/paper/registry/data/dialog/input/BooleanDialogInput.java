// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.BooleanDialogInput (only what the plugin and the
// stand-in server call).
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface BooleanDialogInput extends DialogInput {

    Component label();

    boolean initial();

    interface Builder {

        Builder initial(boolean initial);

        BooleanDialogInput build();
    }
}

// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.TextDialogInput (only what the plugin and the
// stand-in server call).
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface TextDialogInput extends DialogInput {

    Component label();

    String initial();

    interface Builder {

        Builder initial(String initial);

        Builder maxLength(int maxLength);

        TextDialogInput build();
    }
}

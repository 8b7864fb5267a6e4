// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput (only what the plugin and the
// stand-in server call).
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface NumberRangeDialogInput extends DialogInput {

    Component label();

    float start();

    float end();

    Float initial();

    interface Builder {

        Builder width(int width);

        Builder initial(Float initial);

        Builder step(Float step);

        NumberRangeDialogInput build();
    }
}

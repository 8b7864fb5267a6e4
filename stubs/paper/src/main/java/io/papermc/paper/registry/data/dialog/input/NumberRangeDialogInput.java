// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput (only what the plugin calls).
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface NumberRangeDialogInput extends DialogInput {

    int width();

    Component label();

    String labelFormat();

    float start();

    float end();

    Float initial();

    Float step();

    interface Builder {

        Builder width(int width);

        Builder labelFormat(String labelFormat);

        Builder initial(Float initial);

        Builder step(Float step);

        NumberRangeDialogInput build();
    }
}

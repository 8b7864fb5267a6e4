// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.DialogInput (only what the plugin and the stand-in
// server call).
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;
import standin.paper.dialog.StandinBooleanInput;
import standin.paper.dialog.StandinNumberRangeInput;
import standin.paper.dialog.StandinTextInput;

public interface DialogInput {

    static BooleanDialogInput.Builder bool(String key, Component label) {
        return new StandinBooleanInput.BuilderImpl(key, label);
    }

    static NumberRangeDialogInput.Builder numberRange(String key, Component label, float start, float end) {
        return new StandinNumberRangeInput.BuilderImpl(key, label, start, end);
    }

    static TextDialogInput.Builder text(String key, Component label) {
        return new StandinTextInput.BuilderImpl(key, label);
    }

    String key();
}

// Stand-in for Paper's io.papermc.paper.registry.data.dialog.DialogBase (only what the plugin and the stand-in server
// call).
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import java.util.List;
import net.kyori.adventure.text.Component;
import standin.paper.dialog.StandinDialogBase;

public interface DialogBase {

    static Builder builder(Component title) {
        return new StandinDialogBase.BuilderImpl(title);
    }

    Component title();

    List<DialogBody> body();

    List<DialogInput> inputs();

    interface Builder {

        Builder body(List<? extends DialogBody> body);

        Builder inputs(List<? extends DialogInput> inputs);

        DialogBase build();
    }
}

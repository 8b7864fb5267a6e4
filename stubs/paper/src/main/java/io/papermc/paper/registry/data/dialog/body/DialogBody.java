// Stand-in for Paper's io.papermc.paper.registry.data.dialog.body.DialogBody (only what the plugin calls).
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;
import standin.paper.dialog.StandinPlainMessageBody;

public interface DialogBody {

    static PlainMessageDialogBody plainMessage(Component contents, int width) {
        return new StandinPlainMessageBody(contents, width);
    }
}

// Stand-in for Paper's io.papermc.paper.registry.data.dialog.action.DialogAction (the custom-click form).
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import standin.paper.dialog.StandinCustomClickAction;

public interface DialogAction {

    static CustomClickAction customClick(Key id, BinaryTagHolder additions) {
        return new StandinCustomClickAction(id, additions);
    }

    interface CustomClickAction extends DialogAction {

        Key id();

        BinaryTagHolder additions();
    }
}

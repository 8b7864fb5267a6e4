// Stand-in for Paper's io.papermc.paper.dialog.Dialog: create() runs the builder and keeps what was built.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import java.util.function.Consumer;
import net.kyori.adventure.dialog.DialogLike;
import standin.paper.dialog.StandinDialog;

public interface Dialog extends DialogLike {

    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        return StandinDialog.create(value);
    }
}

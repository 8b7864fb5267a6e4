// Stand-in server's value form of a Paper dialog built with Dialog.create: base, type, buttons(); plain() gives a component's text.
package standin.paper.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.ConfirmationType;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public final class StandinDialog implements Dialog {

    private final DialogBase base;
    private final DialogType type;

    public StandinDialog(DialogBase base, DialogType type) {
        this.base = base;
        this.type = type;
    }

    public static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        EntryBuilder builder = new EntryBuilder();
        value.accept(() -> builder);
        if (builder.base == null || builder.type == null) {
            throw new IllegalStateException("A dialog needs a base and a type");
        }
        return new StandinDialog(builder.base, builder.type);
    }

    public DialogBase base() {
        return base;
    }

    public List<ActionButton> buttons() {
        List<ActionButton> buttons = new ArrayList<>();
        if (type instanceof ConfirmationType confirmation) {
            buttons.add(confirmation.yesButton());
            buttons.add(confirmation.noButton());
        }
        return buttons;
    }

    public static String plain(Component component) {
        if (component == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (component instanceof TextComponent text) {
            out.append(text.content());
        }
        for (Component child : component.children()) {
            out.append(plain(child));
        }
        return out.toString();
    }

    static final class EntryBuilder implements DialogRegistryEntry.Builder {

        private DialogBase base;
        private DialogType type;

        @Override
        public DialogRegistryEntry.Builder base(DialogBase dialogBase) {
            this.base = dialogBase;
            return this;
        }

        @Override
        public DialogRegistryEntry.Builder type(DialogType dialogType) {
            this.type = dialogType;
            return this;
        }
    }
}

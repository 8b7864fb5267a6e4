// Stand-in server's value form of Paper's DialogBase: title, body and inputs.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import java.util.List;
import net.kyori.adventure.text.Component;

/**
 * Keeps only title, body and inputs; Paper's base also has externalTitle, canCloseWithEscape,
 * pause and afterAction.
 */
public record StandinDialogBase(Component title, List<DialogBody> body, List<DialogInput> inputs)
        implements DialogBase {

    public static final class BuilderImpl implements DialogBase.Builder {

        private final Component title;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        public BuilderImpl(Component title) {
            this.title = title;
        }

        @Override
        public DialogBase.Builder body(List<? extends DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        @Override
        public DialogBase.Builder inputs(List<? extends DialogInput> inputs) {
            this.inputs = List.copyOf(inputs);
            return this;
        }

        @Override
        public DialogBase build() {
            return new StandinDialogBase(title, body, inputs);
        }
    }
}

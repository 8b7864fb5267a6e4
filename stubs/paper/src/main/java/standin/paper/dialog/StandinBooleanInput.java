// Stand-in server's value form of Paper's BooleanDialogInput.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.input.BooleanDialogInput;
import net.kyori.adventure.text.Component;

/**
 * Paper's boolean input also has onTrue and onFalse texts; this record keeps neither.
 */
public record StandinBooleanInput(String key, Component label, boolean initial) implements BooleanDialogInput {

    public static final class BuilderImpl implements BooleanDialogInput.Builder {

        private final String key;
        private final Component label;
        private boolean initial;

        public BuilderImpl(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public BooleanDialogInput.Builder initial(boolean initial) {
            this.initial = initial;
            return this;
        }

        @Override
        public BooleanDialogInput build() {
            return new StandinBooleanInput(key, label, initial);
        }
    }
}

// Stand-in server's value form of Paper's TextDialogInput.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import net.kyori.adventure.text.Component;

/**
 * Paper's text input also has width, labelVisible and multiline options; this record keeps none of
 * them.
 */
public record StandinTextInput(String key, Component label, String initial, int maxLength) implements TextDialogInput {

    public static final class BuilderImpl implements TextDialogInput.Builder {

        private final String key;
        private final Component label;
        private String initial = "";
        private int maxLength = 32;

        public BuilderImpl(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public TextDialogInput.Builder initial(String initial) {
            this.initial = initial;
            return this;
        }

        @Override
        public TextDialogInput.Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        @Override
        public TextDialogInput build() {
            return new StandinTextInput(key, label, initial, maxLength);
        }
    }
}

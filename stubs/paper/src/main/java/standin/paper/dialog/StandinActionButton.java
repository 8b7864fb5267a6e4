// Stand-in server's value form of Paper's ActionButton: label and action.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

/**
 * Keeps only label and action; Paper's button also has a tooltip and width.
 */
public record StandinActionButton(Component label, DialogAction action) implements ActionButton {

    public static final class BuilderImpl implements ActionButton.Builder {

        private final Component label;
        private DialogAction action;

        public BuilderImpl(Component label) {
            this.label = label;
        }

        @Override
        public ActionButton.Builder action(DialogAction action) {
            this.action = action;
            return this;
        }

        @Override
        public ActionButton build() {
            return new StandinActionButton(label, action);
        }
    }
}

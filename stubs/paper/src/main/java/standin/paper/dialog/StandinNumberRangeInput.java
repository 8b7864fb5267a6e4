// Stand-in server's value form of Paper's NumberRangeDialogInput.
package standin.paper.dialog;

import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import net.kyori.adventure.text.Component;

/**
 * Paper's range input also has a labelFormat; this record has none.
 */
public record StandinNumberRangeInput(String key, int width, Component label, float start, float end, Float initial,
        Float step) implements NumberRangeDialogInput {

    public static final class BuilderImpl implements NumberRangeDialogInput.Builder {

        private final String key;
        private final Component label;
        private final float start;
        private final float end;
        private int width = 200;
        private Float initial;
        private Float step;

        public BuilderImpl(String key, Component label, float start, float end) {
            this.key = key;
            this.label = label;
            this.start = start;
            this.end = end;
        }

        @Override
        public NumberRangeDialogInput.Builder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public NumberRangeDialogInput.Builder initial(Float initial) {
            this.initial = initial;
            return this;
        }

        @Override
        public NumberRangeDialogInput.Builder step(Float step) {
            this.step = step;
            return this;
        }

        @Override
        public NumberRangeDialogInput build() {
            return new StandinNumberRangeInput(key, width, label, start, end, initial, step);
        }
    }
}

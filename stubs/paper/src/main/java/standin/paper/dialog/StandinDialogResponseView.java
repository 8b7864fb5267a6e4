// Stand-in server's DialogResponseView: the input values (as typed) of a pressed dialog, by input key.
package standin.paper.dialog;

import io.papermc.paper.dialog.DialogResponseView;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandinDialogResponseView implements DialogResponseView {

    private final Map<String, String> values;

    public StandinDialogResponseView(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    @Override
    public String getText(String key) {
        return values.get(key);
    }

    @Override
    public Boolean getBoolean(String key) {
        String value = values.get(key);
        if (value == null) {
            return null;
        }
        if (value.equalsIgnoreCase("true") || value.equals("1")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equals("0")) {
            return false;
        }
        return null;
    }

    @Override
    public Float getFloat(String key) {
        String value = values.get(key);
        if (value == null) {
            return null;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "DialogResponseView" + values;
    }
}

// Stand-in for Paper's io.papermc.paper.dialog.DialogResponseView.
package io.papermc.paper.dialog;

public interface DialogResponseView {

    String getText(String key);

    Boolean getBoolean(String key);

    Float getFloat(String key);
}

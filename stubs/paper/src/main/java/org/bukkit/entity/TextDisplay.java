// Stand-in for Paper's org.bukkit.entity.TextDisplay (only what the plugin calls).
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {

    String getText();

    void setText(String text);

    int getLineWidth();

    void setLineWidth(int width);

    Color getBackgroundColor();

    void setBackgroundColor(Color color);

    byte getTextOpacity();

    void setTextOpacity(byte opacity);

    boolean isShadowed();

    void setShadowed(boolean shadow);

    boolean isDefaultBackground();

    void setDefaultBackground(boolean defaultBackground);
}

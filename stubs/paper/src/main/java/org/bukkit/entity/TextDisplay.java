// Stand-in for Paper's org.bukkit.entity.TextDisplay (only what the plugin calls).
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {

    void setText(String text);

    void setLineWidth(int width);

    void setBackgroundColor(Color color);

    void setTextOpacity(byte opacity);

    void setShadowed(boolean shadow);

    void setSeeThrough(boolean seeThrough);

    void setDefaultBackground(boolean defaultBackground);
}

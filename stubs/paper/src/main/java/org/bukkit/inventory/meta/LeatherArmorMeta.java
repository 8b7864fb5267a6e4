// Stand-in for Paper's org.bukkit.inventory.meta.LeatherArmorMeta (only what the plugin calls).
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {

    void setColor(Color color);

    @Override
    LeatherArmorMeta clone();
}

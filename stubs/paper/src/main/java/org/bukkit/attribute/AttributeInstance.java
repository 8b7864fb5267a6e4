// Stand-in for Paper's org.bukkit.attribute.AttributeInstance (only what the plugin calls).
package org.bukkit.attribute;

public interface AttributeInstance {

    void setBaseValue(double value);

    double getValue();
}

// Stand-in for Paper's org.bukkit.attribute.AttributeInstance (only what the plugin calls).
package org.bukkit.attribute;

public interface AttributeInstance {

    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();

    double getDefaultValue();
}

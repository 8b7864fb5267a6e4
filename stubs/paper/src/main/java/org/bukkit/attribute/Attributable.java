// Stand-in for Paper's org.bukkit.attribute.Attributable.
package org.bukkit.attribute;

public interface Attributable {

    AttributeInstance getAttribute(Attribute attribute);
}

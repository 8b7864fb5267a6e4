// Stand-in for Paper's org.bukkit.entity.LivingEntity (only what the plugin calls).
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {

    Player getKiller();

    boolean addPotionEffect(PotionEffect effect);

    EntityEquipment getEquipment();

    void setRemoveWhenFarAway(boolean remove);

    void swingMainHand();

    boolean isInvisible();
}

// Stand-in for Paper's org.bukkit.entity.Player (only what the plugin and the stand-in server call).
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {

    @Override
    String getName();

    String getDisplayName();

    String getLocale();

    void playSound(Location location, Sound sound, float volume, float pitch);

    @Deprecated
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    @Deprecated
    void sendActionBar(String message);

    void showEntity(Plugin plugin, Entity entity);

    Player.Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}

/*
 * Receives Paper custom-click events from dialogs, works out which Player sent them and passes the
 * player, the dialog response view and the click identifier to the DialogManager. The player is
 * found first through a public getPlayer method on the connection's runtime class. If that fails,
 * the class's declared fields are scanned for a Player value. Each step is logged, and any
 * exception is logged and printed instead of propagating.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;

import io.papermc.paper.connection.PlayerCommonConnection;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.event.player.PlayerCustomClickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.kyori.adventure.key.Key;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class DialogClickListener implements Listener {
    private final ValneLix plugin;
    
    public DialogClickListener(ValneLix plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onDialogClick(PlayerCustomClickEvent event) {
            plugin.getLogger().info("=== DIALOG CLICK EVENT RECEIVED ===");
            plugin.getLogger().info("Identifier: " + event.getIdentifier());
            plugin.getLogger().info("Connection: " + event.getCommonConnection());
        
        try {
            PlayerCommonConnection connection = event.getCommonConnection();
            // Without a connection there is no way to find the player, so handling stops with a
            // warning.
            if (connection == null) {
                    plugin.getLogger().warning("Connection is null!");
                return;
            }
            
            Player player = null;
            
            // Пытаемся получить игрока через метод
            try {
                // getMethod looks for a public getPlayer on the runtime class; if none exists, the
                // exception is caught below and the field scan takes over.
                Method getPlayerMethod = connection.getClass().getMethod("getPlayer");
                player = (Player) getPlayerMethod.invoke(connection);
                    plugin.getLogger().info("Player from method: " + player);
            } catch (Exception ex) {
                    plugin.getLogger().warning("getPlayer failed: " + ex.getMessage());
            }
            
            // Если не удалось, пытаемся через поля
            if (player == null) {
                    plugin.getLogger().warning("Player is null, trying reflection...");
                // Only fields declared on the connection's own class are scanned, not inherited
                // ones, and the first field holding a Player wins.
                Field[] fields = connection.getClass().getDeclaredFields();
                for (Field field : fields) {
                    // If setAccessible or get throws, the outer catch ends handling, so the
                    // remaining fields are not tried.
                    field.setAccessible(true);
                    Object value = field.get(connection);
                        plugin.getLogger().info("Field: " + field.getName() + " = " + (value == null ? "null" : value.getClass()));
                    if (value instanceof Player) {
                        player = (Player) value;
                            plugin.getLogger().info("Found player via reflection!");
                        break;
                    }
                }
            }
            
            // If neither lookup found a player, nothing is passed on to the DialogManager.
            if (player == null) {
                    plugin.getLogger().warning("Could not get player!");
                return;
            }
            
                plugin.getLogger().info("Player: " + player.getName());
                
                DialogResponseView view = event.getDialogResponseView();
                plugin.getLogger().info("DialogResponseView: " + view);
                
                Key identifierKey = event.getIdentifier();
                plugin.getLogger().info("Identifier key: " + identifierKey);
                
                // Передаём в DialogManager для обработки
                plugin.getDialogManager().handleDialogResponse(player, view, identifierKey);
            
        } catch (Exception e) {
                plugin.getLogger().warning("Error handling dialog click: " + e.getMessage());
            e.printStackTrace();
        }
    }
}

package com.valnelix.managers;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.valnelix.models.ClanMember;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Менеджер для отправки клановых сообщений через %.
 * Формат: [клан] [ранг] ник_игрока: сообщение
 */
public class ClanChatManager implements Listener {
    private final ValneLix plugin;
    /**
     * These stay at their defaults until the delayed lookup in the constructor has run.
     */
    private Object managerFixChatManager = null;
    private boolean managerFixAvailable = false;
    
    public ClanChatManager(ValneLix plugin) {
        this.plugin = plugin;
        
        // С задержкой подключаемся к ManagerFix, если он установлен
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The lookup runs 20 ticks (about 1 s) after construction, giving the other plugin
            // time to register its service. Any failure, a missing class included, leaves the
            // direct send path in use.
            try {
                Class<?> apiClass = Class.forName("ru.managerfix.api.ManagerFixAPI");
                RegisteredServiceProvider<?> rsp = Bukkit.getServicesManager().getRegistration(apiClass);
                
                if (rsp != null && rsp.getProvider() != null) {
                    Object managerFixApi = rsp.getProvider();
                    // getChatManager is called reflectively, so this class has no compile-time
                    // dependency on that API.
                    managerFixChatManager = managerFixApi.getClass().getMethod("getChatManager").invoke(managerFixApi);
                    managerFixAvailable = true;
                    plugin.getLogger().info("[ClanChat] ManagerFix QWEN integration enabled!");
                }
            } catch (Exception e) {
                managerFixAvailable = false;
                plugin.getLogger().info("[ClanChat] ManagerFix QWEN not found, using default chat system");
            }
        }, 20L);
    }
    
    /**
     * Обрабатывает клановое сообщение игрока.
     * 
     * @param player Игрок который написал
     * @param message Текст сообщения
     */
    public void handleClanChat(Player player, String message) {
        // Players outside a clan produce no output at all.
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        if (clan == null) {
            return; // Игрок не в клане
        }
        
        // Получаем ранг игрока
        String rankName = getRankName(player, clan);
        // Falls back to the built-in template when the language entry is null or empty.
        String format = plugin.getLanguageManager().getString(player, "clan_chat.format");
        if (format == null || format.isEmpty()) {
            // Written in the codes ColorUtil turns into colours; the message itself is not coloured.
            format = ColorUtil.colorize("<#FFD700>&l[{clan}] <#9B59B6>[{rank}] <#E8DAEF>%player%&7: &f%message%");
        }
        
        String playerName = player.getName();
        String clanName = clan.getName();
        
        // The placeholders are replaced in this order, with the message inserted last. So a
        // "{clan}" or "%player%" typed by the player stays literal.
        format = format.replace("{clan}", clanName)
                       .replace("{rank}", rankName)
                       .replace("%player%", playerName)
                       .replace("%message%", message);
        
        // Если ManagerFix доступен - отправляем участникам и отдельно отправителю
        if (managerFixAvailable && managerFixChatManager != null) {
            // With the integration active, the other online members get the text first, then the
            // sender once, and the method returns. If sending throws, execution falls through to
            // the direct loop below.
            try {
                // Отправляем всем участникам клана, кроме отправителя
                for (UUID memberUUID : clan.getMembers()) {
                    Player member = Bukkit.getPlayer(memberUUID);
                    if (member != null && member.isOnline() && !member.equals(player)) {
                        member.sendMessage(format);
                    }
                }
                
                // Отправляем отправителю
                player.sendMessage(format);
                
                // Логируем
                plugin.getLogger().info("[Clan Chat] " + clan.getName() + " | " + player.getName() + " [" + rankName + "]: " + message + " (via ManagerFix QWEN direct)");
                
                return;
            } catch (Exception e) {
                plugin.getLogger().warning("[ClanChat] Error sending via ManagerFix: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        // Иначе отправляем всем участникам клана напрямую
        for (UUID memberUUID : clan.getMembers()) {
            // The sender is also a clan member, so this loop delivers the message to them too.
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && member.isOnline()) {
                member.sendMessage(format);
            }
        }
        
        plugin.getLogger().info("[Clan Chat] " + clan.getName() + " | " + player.getName() + " [" + rankName + "]: " + message);
    }
    
    /**
     * Получает название ранга игрока.
     */
    private String getRankName(Player player, Clan clan) {
        // Проверяем является ли лидером
        if (clan.isLeader(player.getUniqueId())) {
            // The leader is checked first, so any rank stored on the leader's member record is
            // ignored.
            return plugin.getLanguageManager().getString(player, "menus.ranks_info.leader.name");
        }
        
        // Получаем ранг участника клана
        ClanMember member = plugin.getClanManager().getClanMember(clan.getName(), player.getUniqueId());
        if (member != null) {
            // Ranks are matched case-sensitively. An unknown rank or a missing member record shows
            // the member rank name.
            String rank = member.getRank();
            if (rank.equals("elder")) {
                return plugin.getLanguageManager().getString(player, "menus.ranks_info.elder.name");
            } else if (rank.equals("member")) {
                return plugin.getLanguageManager().getString(player, "menus.ranks_info.member.name");
            } else if (rank.equals("novice")) {
                return plugin.getLanguageManager().getString(player, "menus.ranks_info.novice.name");
            }
        }
        
        // По умолчанию
        return plugin.getLanguageManager().getString(player, "menus.ranks_info.member.name");
    }
    
    /**
     * Слушатель события чата - обрабатывает сообщения которые начинаются с %
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChatHighest(AsyncPlayerChatEvent event) {
        // At HIGHEST priority, this cancellation overrides lower-priority listeners. The event is
        // asynchronous, so handleClanChat runs off the main thread.
        Player player = event.getPlayer();
        String message = event.getMessage();
        
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        // Messages starting with % from players without a clan go to public chat unchanged.
        if (clan == null) {
            return;
        }
        
        // Проверяем начинается ли сообщение с % - это признак клана чата
        if (!message.startsWith("%")) {
            return;
        }
        
        // Убираем % из сообщения
        message = message.substring(1);
        
        // Отменяем обычную отправку сообщения
        event.setCancelled(true);
        
        // Очищаем всех получателей - не отправляем обычным игрокам
        event.getRecipients().clear();
        
        // Отправляем клановое сообщение
        handleClanChat(player, message);
    }
    
    /**
     * Проверяет находится ли игрок в клане
     */
    public boolean isInClan(Player player) {
        return plugin.getClanManager().getPlayerClan(player.getUniqueId()) != null;
    }
}

/*
 * Resolves plugin messages in seven languages (ru, en, de, fr, es, pl, pt) and tracks which
 * player's language a lookup should follow. On construction and reload, it loads each language's
 * YAML file from the data folder. It extracts the jar copy when the file is absent and layers the
 * jar copy beneath it as defaults, while a separate cache keeps the untouched jar copies. As a
 * listener, it records each player's client language on join and, at the lowest priority,
 * remembers the last player who acted, so key-only lookups can follow that player when per-player
 * locale is on. Lookups fall from the loaded file to jar defaults, aliases and English, and end in
 * a visible missing-key marker.
 */
package com.valnelix.managers;

import com.valnelix.ValneLix;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class LanguageManager implements Listener {

    
    private final ValneLix plugin;
    /**
     * Loaded configs keyed by two-letter code, each backed by its jar copy as defaults; reload
     * clears and rebuilds this map.
     */
    private final Map<String, FileConfiguration> languages;
    /**
     * Jar copies keyed by code, filled once by the constructor; reload leaves them in place, and
     * lookup steps 2 and 3 read only this map.
     */
    private final Map<String, FileConfiguration> defaultsCache;
    /**
     * Holds only players whose client language maps to one of the seven supported codes; an entry
     * is removed on quit.
     */
    private final Map<UUID, String> playerLanguages;
    /**
     * Server language; loadLanguages forces it to "en" when no loaded config has this code.
     */
    private String currentLanguage;
    private boolean perPlayerLocale;
    /**
     * Last player seen by any listener below, shared by every key-only lookup; it is not cleared
     * on quit and stays until another event replaces it.
     */
    private UUID interactionPlayer;

    
    public LanguageManager(ValneLix plugin) {
        this.plugin = plugin;
        this.languages = new HashMap<>();
        this.defaultsCache = new HashMap<>();
        this.playerLanguages = new HashMap<>();
        // Both settings are read before loadLanguages, because loadLanguages checks
        // currentLanguage against the loaded map.
        this.currentLanguage = plugin.getConfig().getString("language", "en");
        this.perPlayerLocale = plugin.getConfig().getBoolean("per-player-locale", false);
        loadLanguages();
        preloadDefaults();
        // Pre-populate for already-online players
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            String raw = getPlayerLocale(p);
            String lang = localeToLanguage(raw);
            plugin.getLogger().info("[LANG] Pre-populate player=" + p.getName() + " raw=" + raw + " mapped=" + lang);
            if (lang != null) {
                playerLanguages.put(p.getUniqueId(), lang);
            }
        }
    }

    // ================================================================
    //  Player Locale Tracking + Interaction Context
    // ================================================================

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Setting the interaction player on join lets messages built by later join handlers use
        // the joining player's language.
        Player player = event.getPlayer();
        setInteractionPlayer(player);
        String lang = localeToLanguage(getPlayerLocale(player));
        if (lang != null) {
            // An unsupported client language stores nothing, so lookups for this player fall back
            // to the server language.
            playerLanguages.put(player.getUniqueId(), lang);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Only the language entry goes; interactionPlayer may still hold this UUID.
        playerLanguages.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // LOWEST priority runs this before handlers at higher priorities for the same event, so
        // their getString(key) calls already see this player.
        setInteractionPlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        setInteractionPlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // Non-player clickers, which the instanceof check filters out, leave the previous
        // interaction player in place.
        if (event.getWhoClicked() instanceof Player) {
            setInteractionPlayer((Player) event.getWhoClicked());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            setInteractionPlayer((Player) event.getWhoClicked());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only a player who is the direct damager counts; any other damager leaves the field
        // unchanged.
        if (event.getDamager() instanceof Player) {
            setInteractionPlayer((Player) event.getDamager());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityKill(EntityDeathEvent event) {
        if (event.getEntity().getKiller() != null) {
            // The killer is the player credited with the death; deaths without one leave the field
            // unchanged.
            setInteractionPlayer(event.getEntity().getKiller());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        setInteractionPlayer(event.getPlayer());
    }

    public void setInteractionPlayer(Player player) {
        // A null player clears the context, after which key-only lookups use the server language.
        this.interactionPlayer = player != null ? player.getUniqueId() : null;
    }

    public UUID getInteractionPlayerId() {
        return interactionPlayer;
    }

    public Locale getInteractionPlayerLocale() {
        // Falls back to Locale.US when no player has acted or the player has no supported
        // language; for a stored "de" this returns the German locale.
        if (interactionPlayer == null) return Locale.US;
        String lang = playerLanguages.get(interactionPlayer);
        if (lang == null) return Locale.US;
        // The underscore swap turns a code like "pt_BR" into the hyphenated tag that
        // forLanguageTag expects.
        try { return Locale.forLanguageTag(lang.replace("_", "-")); } catch (Exception e) { return Locale.US; }
    }

    private void preloadDefaults() {
        // Same code list as loadLanguages; a code missing from the jar is simply skipped.
        String[] availableLanguages = {"ru", "en", "de", "fr", "es", "pl", "pt"};
        for (String lang : availableLanguages) {
            InputStream stream = plugin.getResource("languages/" + lang + ".yml");
            if (stream != null) {
                try {
                    FileConfiguration config = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(stream, StandardCharsets.UTF_8)
                    );
                    defaultsCache.put(lang, config);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to preload defaults for: " + lang);
                }
            }
        }
    }
    
    private void loadLanguages() {
        // Creates the folder first so saveResource and the fallback save have a target directory.
        File languagesFolder = new File(plugin.getDataFolder(), "languages");
        if (!languagesFolder.exists()) {
            languagesFolder.mkdirs();
        }
        
        // Load default language files
        String[] availableLanguages = {"ru", "en", "de", "fr", "es", "pl", "pt"};
        
        for (String lang : availableLanguages) {
            loadLanguage(lang, languagesFolder);
        }
        
        // If current language not found, fallback to English
        if (!languages.containsKey(currentLanguage)) {
            plugin.getLogger().warning("Language '" + currentLanguage + "' not found, falling back to 'en'");
            currentLanguage = "en";
        }
    }
    
    private void loadLanguage(String lang, File languagesFolder) {
        File langFile = new File(languagesFolder, lang + ".yml");
        
        // Load default first for merge
        InputStream defaultStream = plugin.getResource("languages/" + lang + ".yml");
        // Stays null when the jar has no file for this code; the disk file is then loaded without
        // defaults.
        FileConfiguration defaultConfig = null;
        if (defaultStream != null) {
            defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(defaultStream, StandardCharsets.UTF_8)
            );
        }
        
        if (!langFile.exists()) {
            try {
                // Passing false never overwrites a file; here the file is known to be absent.
                plugin.saveResource("languages/" + lang + ".yml", false);
                plugin.getLogger().info("Created language file: " + lang + ".yml");
            } catch (Exception e) {
                // saveResource throws when the jar lacks the resource or the write fails; the
                // parsed jar copy is then written instead when one exists.
                plugin.getLogger().warning("Failed to extract language file: " + lang + ".yml — " + e.getMessage());
                // Fallback: save parsed config to disk
                if (defaultConfig != null) {
                    try {
                        defaultConfig.save(langFile);
                        plugin.getLogger().info("Created language file from parsed defaults: " + lang + ".yml");
                    } catch (Exception e2) {
                        plugin.getLogger().warning("Failed to save language file: " + lang + ".yml");
                    }
                }
            }
        }
        
        // Reads the disk file, or whatever the steps above managed to write.
        FileConfiguration config = YamlConfiguration.loadConfiguration(langFile);
        
        if (defaultConfig != null) {
            // With the jar copy as defaults, a key missing on disk still reads from the jar
            // through this config, and copyDefaults(true) lets a later save write those keys out.
            config.setDefaults(defaultConfig);
            config.options().copyDefaults(true);
        }
        
        languages.put(lang, config);
        plugin.getLogger().info("Loaded language file: " + lang + ".yml");
    }

    public String getLanguage() {
        return currentLanguage;
    }
    
    /**
     * Get a message from current language
     */
    public String getString(String key) {
        // Use per-player locale if enabled
        if (perPlayerLocale && interactionPlayer != null) {
            String lang = playerLanguages.get(interactionPlayer);
            if (lang != null) {
                return getString(key, lang);
            }
        }
        return getString(key, currentLanguage);
    }
    
    /**
     * Get a message from specific language
     * Fallback: loaded config -> defaults (jar) -> English defaults -> error
     */
    public String getString(String key, String language) {
        // A null or empty code is treated as English rather than failing the map lookups.
        if (language == null || language.isEmpty()) {
            language = "en";
        }

        // 1. Try to read from loaded config (which has disk+defaults merged)
        //    This catches keys that ARE on disk (user-customized)
        FileConfiguration diskConfig = languages.get(language);
        if (diskConfig != null) {
            try {
                Object stored = diskConfig.get(key);
                // A key that names a section is skipped here, so step 2 can return the
                // invalid-section marker instead of a value.
                if (!(stored instanceof ConfigurationSection)) {
                    String value = diskConfig.getString(key);
                    if (value != null) {
                        // Values found in the loaded config are colorized only; PlaceholderAPI
                        // placeholders are not filled in at this step.
                        return ColorUtil.colorize(value);
                    }
                }
            } catch (Exception ignored) {}
        }

        // 2. Try defaults DIRECTLY (bypass loaded config's disk/defaults merge)
        //    This catches new keys that are NOT in the on-disk file
        FileConfiguration defaultConfig = defaultsCache.get(language);
        // Only the seven codes preloaded from the jar have an entry; any other code skips straight
        // to English.
        if (defaultConfig != null) {
            try {
                Object stored = defaultConfig.get(key);
                if (stored instanceof ConfigurationSection) {
                    // The prefix is the red color code, so an administrator sees which key points
                    // to a section rather than a text.
                    return "\u00A7c[Invalid: " + key + " (section)]";
                }
                String value = defaultConfig.getString(key);
                if (value != null) {
                    return processPlaceholders(interactionPlayer, ColorUtil.colorize(value));
                }

                // Check aliases in defaults
                for (String alias : getAliases(key)) {
                    String aliasValue = defaultConfig.getString(alias);
                    if (aliasValue != null) {
                        return ColorUtil.colorize(aliasValue);
                    }
                }
            } catch (Exception e) {
                // Any error reading the defaults is logged and the lookup continues to English.
                plugin.getLogger().warning("Error loading language default: " + e.getMessage());
            }
        }
        
        // 3. Fallback to English defaults (if requested language is missing)
        FileConfiguration enConfig = defaultsCache.get("en");
        // Also reached when the requested language has no value, so a missing German key shows the
        // English text.
        if (enConfig != null) {
            String value = enConfig.getString(key);
            if (value != null) {
                return processPlaceholders(interactionPlayer, ColorUtil.colorize(value));
            }

            // Also check aliases in English defaults
            for (String alias : getAliases(key)) {
                String aliasValue = enConfig.getString(alias);
                if (aliasValue != null) {
                    return ColorUtil.colorize(aliasValue);
                }
            }
        }
        
        // 4. Error Fallback — show key so we know what's missing
        return "\u00A7c[Missing: " + key + "]";
    }

    /**
     * Matching is exact and case-sensitive; each listed key yields one alias, and every other key
     * gets an empty list, so the alias loops do nothing.
     */
    private List<String> getAliases(String key) {
        List<String> aliases = new ArrayList<>();
        
        // Dialog Buttons
        if ("dialogs.buttons.create".equals(key)) aliases.add("dialog.create_button");
        if ("dialogs.buttons.cancel".equals(key)) aliases.add("dialog.cancel_button");
        if ("dialogs.buttons.yes".equals(key)) aliases.add("dialog.yes_button");
        if ("dialogs.buttons.no".equals(key)) aliases.add("dialog.no_button");
        if ("dialogs.buttons.save".equals(key)) aliases.add("dialog.save_button");
        
        // Specific Titles/Labels
        if ("dialogs.permissions.title".equals(key)) aliases.add("dialog.permissions_title");
        if ("dialogs.permissions.body".equals(key)) aliases.add("dialog.permissions_body");
        if ("dialogs.permissions.priority".equals(key)) aliases.add("dialog.priority_label");
        
        // Settings Defaults (Source: menus.settings -> Target: settings)
        if ("menus.settings.tag_menu.name_display".equals(key)) aliases.add("settings.tag_menu.name_display");
        if ("menus.settings.tag_menu.current".equals(key)) aliases.add("settings.tag_menu.current");
        if ("menus.settings.tag_menu.select_color".equals(key)) aliases.add("settings.tag_menu.select_color");
        if ("menus.settings.tag_menu.color_white".equals(key)) aliases.add("settings.tag_menu.color_white");
        if ("menus.settings.tag_menu.color_red".equals(key)) aliases.add("settings.tag_menu.color_red");
        if ("menus.settings.tag_menu.color_yellow".equals(key)) aliases.add("settings.tag_menu.color_yellow");
        if ("menus.settings.tag_menu.color_green".equals(key)) aliases.add("settings.tag_menu.color_green");
        if ("menus.settings.tag_menu.color_cyan".equals(key)) aliases.add("settings.tag_menu.color_cyan");
        if ("menus.settings.tag_menu.color_blue".equals(key)) aliases.add("settings.tag_menu.color_blue");
        if ("menus.settings.tag_menu.color_orange".equals(key)) aliases.add("settings.tag_menu.color_orange");
        if ("menus.settings.tag_menu.color_pink".equals(key)) aliases.add("settings.tag_menu.color_pink");
        if ("menus.settings.tag_menu.color_dark".equals(key)) aliases.add("settings.tag_menu.color_dark");
        if ("menus.settings.tag_menu.color_gray".equals(key)) aliases.add("settings.tag_menu.color_gray");
        if ("menus.settings.tag_menu.selected".equals(key)) aliases.add("settings.tag_menu.selected");
        if ("menus.settings.tag_menu.lmb_apply".equals(key)) aliases.add("settings.tag_menu.lmb_apply");
        if ("menus.settings.tag_menu.rmb_preview".equals(key)) aliases.add("settings.tag_menu.rmb_preview");
        if ("menus.settings.tag_menu.saved".equals(key)) aliases.add("settings.tag_menu.saved");
        
        // Messages Defaults (Source: messages -> Target: inventory)
        if ("messages.teleport_started".equals(key)) aliases.add("inventory.teleport_started");
        if ("messages.teleport_countdown".equals(key)) aliases.add("inventory.teleport_countdown");
        if ("messages.teleport_countdown_seconds".equals(key)) aliases.add("inventory.teleport_countdown_seconds");
        if ("messages.teleport_success".equals(key)) aliases.add("inventory.teleport_success");
        if ("messages.teleported_to_house".equals(key)) aliases.add("inventory.teleported_to_house");
        if ("messages.teleport_cancelled".equals(key)) aliases.add("inventory.teleport_cancelled");
        
        // Inventory No Permission -> Source
        if ("inventory.no_permission".equals(key)) aliases.add("errors.no_permission");
        if ("inventory.no_permission_deposit".equals(key)) aliases.add("errors.no_permission_deposit");

        return aliases;
    }
    
    /**
     * Get a message with placeholder replacement
     */
    public String getString(String key, String... replacements) {
        // Replacements come in name and value pairs, so getString("msg", "name", "Bob") turns
        // "{name}" into "Bob"; a trailing unpaired name is ignored. A single extra string binds to
        // getString(key, language) instead of this overload.
        String message = getString(key);
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace("{" + replacements[i] + "}", replacements[i + 1]);
            }
        }
        return message;
    }
    
    /**
     * Get a message from the player's detected Minecraft client locale.
     */
    public String getPlayerString(Player player, String key) {
        String result;
        // With per-player locale off, getString(key) reads the server language, because the
        // interaction player is consulted only when it is on.
        if (perPlayerLocale && player != null) {
            String locale = localeToLanguage(getPlayerLocale(player));
            // A client language equal to the server language, or one the plugin has no texts for,
            // reads the server language, whichever player interacted last.
            if (locale != null && !locale.equals(currentLanguage)) {
                result = getString(key, locale);
            } else {
                result = getString(key, currentLanguage);
            }
        } else {
            result = getString(key);
        }
        // Placeholders are resolved for the given player, not the interaction player, so
        // PlaceholderAPI values describe the player the message is for.
        return processPlaceholders(player != null ? player.getUniqueId() : null, result);
    }

    private String processPlaceholders(UUID playerUuid, String text) {
        // The player is looked up again by UUID, so an offline player leaves the text unchanged.
        Player player = playerUuid != null ? Bukkit.getPlayer(playerUuid) : null;
        if (text == null || text.isEmpty() || player == null) return text;
        try {
            // Only calls PlaceholderAPI when that plugin is present, and any exception returns the
            // text as it was.
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                return PlaceholderAPI.setPlaceholders(player, text);
            }
        } catch (Exception ignored) {}
        return text;
    }

    /**
     * Get a message in player's language with replacements
     */
    public String getPlayerString(Player player, String key, String... replacements) {
        // Replacement runs after placeholder resolution, so a "{name}" token left in the text is
        // still filled here.
        String message = getPlayerString(player, key);
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace("{" + replacements[i] + "}", replacements[i + 1]);
            }
        }
        // getPlayerString(player, key) has already resolved the placeholders of the text.
        return message;
    }

    /**
     * Get a message in player's language with replacements
     */
    public String getString(Player player, String key, String... replacements) {
        // Colorizes after replacement, so color codes passed in replacement values are also
        // converted.
        return ColorUtil.colorize(getPlayerString(player, key, replacements));
    }

    /**
     * Get a message in the player's language, or in the server language for the console and
     * other senders
     */
    public String getStringForSender(CommandSender sender, String key, String... replacements) {
        // Players get their own language; the console and other senders always get the server
        // language, whatever the interaction player is.
        if (sender instanceof Player) {
            return getString((Player) sender, key, replacements);
        }
        // Reads the server language directly, bypassing getString(key), so the last interacting
        // player's language never leaks into console output.
        String message = getString(key, currentLanguage);
        // The loop condition itself drops a trailing unpaired name, as in the player overloads.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        return ColorUtil.colorize(message);
    }
    
    /**
     * Extract the Minecraft client locale from a player.
     * Player.getLocale() first, reflection fallback for compatibility.
     */
    @SuppressWarnings("deprecation")
    private String getPlayerLocale(Player player) {
        // Try standard Bukkit getLocale() first
        try {
            // An empty locale is treated like a missing one, so the reflective fallback gets a
            // chance.
            String loc = player.getLocale();
            if (loc != null && !loc.isEmpty()) return loc;
        } catch (Exception ignored) {}
        // Fallback: try Player.getClientLocale() via reflection
        try {
            // Reflection avoids a compile-time dependency on getClientLocale, which Player may not
            // declare; a missing method throws and is ignored.
            Method m = Player.class.getMethod("getClientLocale");
            Object result = m.invoke(player);
            // A Locale result is reduced to its language, e.g. "en", which localeToLanguage then
            // maps directly.
            if (result instanceof Locale) return ((Locale) result).getLanguage();
            if (result instanceof String) return (String) result;
        } catch (Exception ignored) {}
        // Null here makes localeToLanguage return null, so the player gets no stored language.
        return null;
    }

    private String localeToLanguage(String locale) {
        if (locale == null || locale.isEmpty()) return null;
        // Only the first two letters count: "pt_BR" gives "pt", "en_gb" gives "en", and "zh_cn"
        // gives "zh", which maps to null.
        String lang = locale.length() >= 2 ? locale.substring(0, 2).toLowerCase() : locale.toLowerCase();
        switch (lang) {
            case "ru": return "ru";
            case "en": return "en";
            case "de": return "de";
            case "fr": return "fr";
            case "es": return "es";
            case "pl": return "pl";
            case "pt": return "pt";
            default: return null;
        }
    }

    /**
     * Set language
     */
    public void setLanguage(String language) {
        // The code is set even when it is not yet loaded; an unknown code gets a config built from
        // the data folder, and lookups without jar defaults then fall through to English.
        this.currentLanguage = language;
        if (!languages.containsKey(language)) {
            loadLanguage(language, new File(plugin.getDataFolder(), "languages"));
        }
    }
    
    /**
     * Get current language
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    
    /**
     * Reload language files
     */
    public void reload() {
        // Only the loaded files are rebuilt; the jar cache and the stored player languages from
        // the constructor and join events are kept.
        languages.clear();
        this.currentLanguage = plugin.getConfig().getString("language", "en");
        this.perPlayerLocale = plugin.getConfig().getBoolean("per-player-locale", false);
        // loadLanguages runs after the settings are re-read, so a changed "language" value is
        // checked and falls back to "en" when not loaded.
        loadLanguages();
    }
}

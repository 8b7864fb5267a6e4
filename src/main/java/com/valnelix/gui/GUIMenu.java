package com.valnelix.gui;

import com.valnelix.ValneLix;
import com.valnelix.managers.ColorUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Classe base abstrata para todos os menus interativos da GUI.
 */
public abstract class GUIMenu implements InventoryHolder {
    
    protected Inventory inventory;
    protected Player player;
    protected String title;
    protected int size;
    protected ValneLix plugin;
    protected String menuKey;
    
    /**
     * This constructor leaves plugin null, so getLang here always returns the title rather than a
     * translation.
     */
    public GUIMenu(Player player, int size, String title) {
        this.player = player;
        this.size = size;
        this.title = title;
        // The inventory is created once, held by this menu. Its title and size cannot change later;
        // size must be a multiple of 9.
        this.inventory = Bukkit.createInventory(this, size, title);
    }
    
    public GUIMenu(ValneLix plugin, Player player, int size, String title) {
        this.plugin = plugin;
        this.player = player;
        this.size = size;
        this.title = title;
        this.inventory = Bukkit.createInventory(this, size, title);
    }
    
    /**
     * Obtém uma string traduzida.
     * 
     * @param key Chave da string
     * @return String traduzida, ou o título do menu se não houver gerenciador de idioma
     */
    protected String getLang(String key) {
        if (plugin != null && plugin.getLanguageManager() != null) {
            return plugin.getLanguageManager().getString(key);
        }
        // Without a language manager, callers get the menu title as the text, not the key.
        return title;
    }
    
    /**
     * Obtém uma string traduzida com placeholders.
     * 
     * @param key Chave da string
     * @param replacements Placeholders a substituir
     * @return String traduzida, ou o título do menu se não houver gerenciador de idioma
     */
    protected String getLang(String key, String... replacements) {
        if (plugin != null && plugin.getLanguageManager() != null) {
            return plugin.getLanguageManager().getString(key, replacements);
        }
        return title;
    }
    
    /**
     * Aplica cores em textos.
     * 
     * @param text Texto com códigos de cor
     * @return Texto com cores aplicadas, ou null se o texto for null
     */
    protected String colorize(String text) {
        if (text == null) {
            return null;
        }
        return ColorUtil.colorize(text);
    }
    
    /**
     * Método abstrato que deve configurar os itens do menu.
     */
    public abstract void setupItems();
    
    /**
     * Abre o menu para o jogador.
     */
    public void open() {
        // Items are built before opening, so the inventory is filled again on every open.
        setupItems();
        // setupItems places nothing when the viewer has no clan or no permission
        if (!inventory.isEmpty()) {
            player.openInventory(inventory);
        }
    }
    
    /**
     * Atualiza o menu (recria os itens).
     */
    public void refresh() {
        // Clearing first drops items in slots that setupItems no longer sets.
        inventory.clear();
        setupItems();
        // The open view is matched only by its title text. On a match, items are copied into the
        // view the player already has instead of reopening it.
        if (player.getOpenInventory().getTitle().equals(title)) {
            // atualizar items sem fechar
            for (int i = 0; i < size && i < inventory.getSize(); i++) {
                player.getOpenInventory().getTopInventory().setItem(i, inventory.getItem(i));
            }
        }
    }
    
    /**
     * Obtém o inventário do menu.
     * 
     * @return Inventário do menu
     */
    public Inventory getInventory() {
        return inventory;
    }
    
    /**
     * Obtém o título do menu.
     * 
     * @return Título do menu
     */
    public String getTitle() {
        return title;
    }

    /**
     * The key that marks which menu this is, or null when the menu sets none.
     */
    public String getMenuKey() {
        return menuKey;
    }
}

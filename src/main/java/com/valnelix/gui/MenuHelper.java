package com.valnelix.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Static helpers that decorate menu inventories with named glass panes and build simple items.
 */
public class MenuHelper {

    // Cores para os preenchimentos
    private static final Material BORDER_GLASS = Material.PURPLE_STAINED_GLASS_PANE;     // Roxo
    private static final Material FILL_GLASS = Material.LIGHT_BLUE_STAINED_GLASS_PANE;   // Azul claro
    private static final Material ACCENT_GLASS = Material.PINK_STAINED_GLASS_PANE;      // Rosa (para acentos)
    private static final Material SOFT_GLASS = Material.WHITE_STAINED_GLASS_PANE;      // Branco (para fundo)
    private static final Material DECORATIVE_GLASS = Material.LIGHT_BLUE_STAINED_GLASS_PANE; // Azul claro para separadores

    /**
     * Preenche todos os slots vazios do inventário com painéis decorativos
     */
    public static void fillEmptySlots(Inventory inventory) {
        // The slot arithmetic below assumes rows of 9, as in chest inventories.
        int size = inventory.getSize();

        // Criar painéis decorativos
        ItemStack borderGlass = createGlassPane(BORDER_GLASS, " ");
        ItemStack fillGlass = createGlassPane(FILL_GLASS, " ");
        ItemStack accentGlass = createGlassPane(ACCENT_GLASS, " ");
        ItemStack softGlass = createGlassPane(SOFT_GLASS, " ");

        // Preencher bordas (primeira e última linha, primeira e última coluna)
        for (int i = 0; i < size; i++) {
            // Only empty slots are touched, so items placed earlier are never replaced.
            if (inventory.getItem(i) == null) {
                // Borda superior e inferior
                if (i < 9 || i >= size - 9) {
                    inventory.setItem(i, borderGlass);
                }
                // Bordas laterais
                else if (i % 9 == 0 || i % 9 == 8) {
                    inventory.setItem(i, borderGlass);
                }
                // Espaço interno
                else {
                    // Every remaining interior slot gets white glass, so after this loop no slot
                    // is left empty.
                    inventory.setItem(i, softGlass);
                }
            }
        }

        // Acentos no centro da primeira e da última linha
        int topCenter = 4; // centro da primeira linha
        int bottomCenter = size - 5; // centro da última linha

        // Acentos nos pontos estratégicos
        // These and the side markers replace only the border glass the loop above put there.
        if (topCenter >= 0 && topCenter < size && borderGlass.equals(inventory.getItem(topCenter))) {
            inventory.setItem(topCenter, accentGlass);
        }
        if (bottomCenter >= 0 && bottomCenter < size && borderGlass.equals(inventory.getItem(bottomCenter))) {
            inventory.setItem(bottomCenter, accentGlass);
        }

        // Alguns preenchimentos no lado esquerdo e direito central
        int[] sideMarkers = {9, 17, size - 18, size - 10};
        for (int marker : sideMarkers) {
            if (marker >= 0 && marker < size && borderGlass.equals(inventory.getItem(marker))) {
                inventory.setItem(marker, fillGlass);
            }
        }
    }

    /**
     * Cria um painel de vidro com nome customizado
     */
    public static ItemStack createGlassPane(Material material, String displayName) {
        // A single-space name shows a blank tooltip title instead of the material's default name.
        // If there is no meta, the item comes back unnamed.
        ItemStack glass = new ItemStack(material);
        ItemMeta glassMeta = glass.getItemMeta();
        if (glassMeta != null) {
            glassMeta.setDisplayName(displayName);
            glass.setItemMeta(glassMeta);
        }
        return glass;
    }

    /**
     * Cria um item decorativo personalizado
     */
    public static ItemStack createDecorativeItem(Material material, String displayName) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Cria um separador decorativo
     */
    public static ItemStack createSeparator() {
        return createGlassPane(DECORATIVE_GLASS, " ");
    }

    /**
     * Adiciona decoração nos cantos do inventário
     */
    public static void addDecorativeCorners(Inventory inventory) {
        // Unlike fillEmptySlots, this overwrites whatever already occupies the corner slots.
        int size = inventory.getSize();
        ItemStack corner = createGlassPane(ACCENT_GLASS, " ");

        // Cantos superiores
        if (size >= 9) {
            inventory.setItem(0, corner);       // Canto superior esquerdo
            inventory.setItem(8, corner);       // Canto superior direito
        }

        // Cantos inferiores
        if (size >= 18) {
            inventory.setItem(size - 9, corner); // Canto inferior esquerdo
            inventory.setItem(size - 1, corner); // Canto inferior direito
        }
    }

    /**
     * Cria um botão com material, nome e descrições
     */
    public static ItemStack createButton(Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // With no lore lines, the lore is left unset rather than set to an empty list.
            if (loreLines.length > 0) {
                List<String> lore = new ArrayList<>();
                for (String line : loreLines) {
                    lore.add(line);
                }
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}

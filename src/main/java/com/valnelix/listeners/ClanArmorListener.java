/*
 * Makes members of one clan see each other wearing the clan's configured helmet, chestplate,
 * leggings, boots and off-hand item, while the wearer and everyone outside the clan see the real
 * items. Two paths do this: a ProtocolLib listener rewrites each outgoing entity-equipment packet
 * per receiver, and refreshVisualArmor pushes freshly built clan-equipment packets from the wearer
 * to each online clanmate through sendEquipmentUpdate. Those pushes run from a repeating timer and
 * after joins, quits, armor-related inventory clicks, hand swaps and damage. Clans are matched by
 * name throughout. Rewritten items get a localized clan display name, plus attribute modifiers
 * copied from the real item or derived from a built-in armor table.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.models.Clan;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each construction registers another packet listener and another repeating task, and neither is
 * unregistered here, so every instance keeps both running for the plugin's lifetime.
 */
public class ClanArmorListener implements Listener {
    
    private final ValneLix plugin;
    private final ProtocolManager protocolManager;
    /**
     * Set to true for a player on join when their clan has armor enabled, and for each online
     * member in updateClanArmor; the entry is removed on quit.
     */
    private final Map<UUID, Boolean> visualArmorEnabled = new HashMap<>();
    
    /**
     * protocolManager must be assigned before registerPacketInterceptor runs, because that method
     * calls addPacketListener on it.
     */
    public ClanArmorListener(ValneLix plugin) {
        this.plugin = plugin;
        this.protocolManager = ProtocolLibrary.getProtocolManager();
        registerPacketInterceptor();
        startPeriodicArmorUpdate();
    }
    
    /**
     * Starts 40 ticks after construction and then repeats every 40 ticks on the main thread. The
     * loop only filters out players without a clan; refreshVisualArmor skips clans whose armor is
     * disabled.
     */
    private void startPeriodicArmorUpdate() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Периодически обновляем броню всем онлайн игрокам в кланах
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                    if (clan != null) {
                        refreshVisualArmor(player);
                    }
                }
            }
        }.runTaskTimer(plugin, 40L, 40L); // Каждые 2 секунды
    }
    
    /**
     * Hooks outgoing server ENTITY_EQUIPMENT packets at NORMAL priority. The handler runs once per
     * receiving player, so the same wearer can be shown differently to different viewers.
     */
    private void registerPacketInterceptor() {
        protocolManager.addPacketListener(new PacketAdapter(
            plugin,
            ListenerPriority.NORMAL,
            PacketType.Play.Server.ENTITY_EQUIPMENT) {
            
            // Leaves the packet untouched, by returning early, unless all of these hold: the
            // entity is an online player, the receiver is someone else, the wearer's clan exists
            // and has armor enabled, the receiver is in a clan with the same name, and at least
            // one clan item is configured.
            @Override
            public void onPacketSending(PacketEvent event) {
                try {
                    PacketContainer packet = event.getPacket();
                    Player receiver = event.getPlayer();
                    
                    // Получаем entity ID из пакета
                    int entityId = packet.getIntegers().read(0);
                    
                    // Находим игрока по entity ID
                    Player targetPlayer = null;
                    // Linear scan over online players to map the packet's entity id to a player;
                    // mobs, armor stands and other non-player entities find no match.
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        if (online.getEntityId() == entityId) {
                            targetPlayer = online;
                            break;
                        }
                    }
                    
                    // Equipment packets for non-player entities pass through unchanged.
                    if (targetPlayer == null) return;
                    
                    // 1) Самому владельцу пакет не меняем
                    if (receiver.getUniqueId().equals(targetPlayer.getUniqueId())) {
                        return; // Оставляем настоящую экипировку
                    }
                    
                    // 2) Соклановцам — клановая экипировка, остальным — настоящая
                    Clan clan = ClanArmorListener.this.plugin.getClanManager().getPlayerClan(targetPlayer.getUniqueId());
                    // A wearer without a clan is shown with their real equipment to everyone.
                    if (clan == null) return; // игрок не в клане — пакет не меняем
                    if (!clan.isArmorEnabled()) return; // экипировка клана выключена

                    Clan receiverClan = ClanArmorListener.this.plugin.getClanManager().getPlayerClan(receiver.getUniqueId());
                    // Clans are compared by name, so a receiver counts as a clanmate whenever
                    // getName() values are equal.
                    if (receiverClan == null || !receiverClan.getName().equals(clan.getName())) {
                        // смотрящий из другого клана или без клана — пакет не меняем
                        return;
                    }

                    // Свой клан, экипировка включена — продолжаем навешивать клановую броню
                    ItemStack clanHelmet = clan.getClanHelmet();
                    ItemStack clanChestplate = clan.getClanChestplate();
                    ItemStack clanLeggings = clan.getClanLeggings();
                    ItemStack clanBoots = clan.getClanBoots();
                    ItemStack clanOffhand = clan.getClanOffhand();
                    // Captured so the display name in applyRealArmorMeta uses the wearer's clan
                    // name.
                    final String clanName = clan.getName();
                    
                    // With no clan item configured there is nothing to substitute, so the original
                    // packet is sent.
                    if (clanHelmet == null && clanChestplate == null && clanLeggings == null && clanBoots == null && clanOffhand == null) {
                        return;
                    }
                    
                    // Читаем оригинальные предметы из пакета, чтобы перенести их атрибуты
                    List<Pair<EnumWrappers.ItemSlot, ItemStack>> equipment =
                        packet.getSlotStackPairLists().read(0);
                    // Built in the same order as the original list and only for slots the packet
                    // already carries. For example, [MAINHAND sword, HEAD iron helmet] with a clan
                    // helmet set becomes [MAINHAND sword, HEAD clan helmet carrying the iron
                    // helmet's attributes]; a packet with only MAINHAND stays as it is.
                    List<Pair<EnumWrappers.ItemSlot, ItemStack>> newEquipment = new ArrayList<>();
                    
                    for (Pair<EnumWrappers.ItemSlot, ItemStack> pair : equipment) {
                    EnumWrappers.ItemSlot slot = pair.getFirst();
                    ItemStack realItem = pair.getSecond();

                    // Only the four armor slots and OFFHAND can be replaced; any slot whose clan
                    // item is null keeps the real item.
                    switch (slot) {
                        case HEAD:
                            // The receiver is passed so the clan display name is localized for the
                            // person who sees it.
                            if (clanHelmet != null) newEquipment.add(new Pair<>(slot, applyRealArmorMeta(clanHelmet, realItem, clanName, receiver)));
                            else newEquipment.add(new Pair<>(slot, realItem));
                            break;
                        case CHEST:
                            if (clanChestplate != null) newEquipment.add(new Pair<>(slot, applyRealArmorMeta(clanChestplate, realItem, clanName, receiver)));
                            else newEquipment.add(new Pair<>(slot, realItem));
                            break;
                        case LEGS:
                            if (clanLeggings != null) newEquipment.add(new Pair<>(slot, applyRealArmorMeta(clanLeggings, realItem, clanName, receiver)));
                            else newEquipment.add(new Pair<>(slot, realItem));
                            break;
                        case FEET:
                            if (clanBoots != null) newEquipment.add(new Pair<>(slot, applyRealArmorMeta(clanBoots, realItem, clanName, receiver)));
                            else newEquipment.add(new Pair<>(slot, realItem));
                            break;
                        case OFFHAND:
                            if (clanOffhand != null) newEquipment.add(new Pair<>(slot, applyRealArmorMeta(clanOffhand, realItem, clanName, receiver)));
                            else newEquipment.add(new Pair<>(slot, realItem));
                            break;
                        default:
                            // Main hand and any other slot are copied through as the original
                            // pair.
                            newEquipment.add(pair);
                            break;
                    }
                }
                    
                    // Записываем модифицированную экипировку
                    // The server may send one packet to every viewer, so this viewer gets a copy.
                    packet = packet.shallowClone();
                    // The new list is written into the clone, not into the packet the event
                    // originally held.
                    packet.getSlotStackPairLists().write(0, newEquipment);
                    // Replaces what this one receiver is sent; other receivers of the same
                    // broadcast still go through this handler separately.
                    event.setPacket(packet);
                    
                } catch (Exception e) {
                    // Only the exception message is logged. If the failure happens before
                    // setPacket, the event still holds the original packet and the receiver gets
                    // the real equipment.
                    ClanArmorListener.this.plugin.getLogger().warning("Error intercepting equipment packet: " + e.getMessage());
                }
            }
        });
        
        plugin.getLogger().info("Registered armor packet interceptor!");
    }
    
    /**
     * Переносит атрибуты реальной брони на клановую и задаёт ей название клана.
     */
    private ItemStack applyRealArmorMeta(ItemStack clanArmor, ItemStack realArmor, String clanName, Player observer) {
        // With an empty or missing real slot the clan item is returned as stored, without the clan
        // name or copied attributes; for example, a bare head shows the plain clan helmet.
        if (clanArmor == null || realArmor == null) return clanArmor;
        if (realArmor.getType() == Material.AIR) return clanArmor;
        try {
            // Works on a clone so the ItemStack held by the Clan is not modified across packets
            // and viewers.
            ItemStack result = clanArmor.clone();
            ItemMeta clanMeta = result.getItemMeta();
            // Materials without meta, such as AIR, come back as the plain clone.
            if (clanMeta == null) return result;
            ItemMeta realMeta = realArmor.hasItemMeta() ? realArmor.getItemMeta() : null;
            
            // The name is the observer's localized "inventory.clan_armor_name" string, a space,
            // then the clan name.
            clanMeta.setDisplayName(plugin.getLanguageManager().getString(observer, "inventory.clan_armor_name") + " " + clanName);
            
            // Очищаем лор
            clanMeta.setLore(null);
            
            // Переносим модификаторы атрибутов реальной брони
            if (realMeta != null && realMeta.hasAttributeModifiers()) {
                // Real modifiers replace whatever modifiers the clan item had. Only when the real
                // item has none is a bonus computed from the material table instead.
                clanMeta.setAttributeModifiers(realMeta.getAttributeModifiers());
            } else {
                // Добавляем базовые атрибуты по типу брони
                addArmorAttributes(clanMeta, realArmor, clanArmor);
            }
            
            // Edits to the meta take effect only once it is written back onto the item, because
            // Bukkit's getItemMeta returns a copy.
            result.setItemMeta(clanMeta);
            return result;
        } catch (Exception e) {
            plugin.getLogger().warning("Error applying real armor meta: " + e.getMessage());
            // On failure the original clan item is returned, not the partly edited clone.
            return clanArmor;
        }
    }

/**
 * Adds only positive gaps between real and clan material values, so a clan item never loses
 * protection through this path. For example, real DIAMOND_CHESTPLATE (defense 8, toughness 2) over
 * clan LEATHER_CHESTPLATE (3, 0) gives ARMOR +5 and ARMOR_TOUGHNESS +2 in the CHEST group; if the
 * clan item is the stronger one, nothing is added.
 */
@SuppressWarnings("deprecation")
private void addArmorAttributes(ItemMeta clanMeta, ItemStack realArmor, ItemStack clanArmor) {
    try {
        // Определяем слот брони
        EquipmentSlot slot = getArmorSlot(clanArmor.getType());
        // The slot comes from the clan item's material name, so a clan off-hand item such as a
        // shield gets no modifiers from this method.
        if (slot == null) return;
        
        // Вычисляем базовую защиту
        double realDefense = getArmorDefense(realArmor.getType().name());
        double clanDefense = getArmorDefense(clanArmor.getType().name());
        double defenseDifference = realDefense - clanDefense;
        
        // Добавляем атрибут защиты
        if (defenseDifference > 0) {
            EquipmentSlotGroup slotGroup = toSlotGroup(slot);
            if (slotGroup != null) {
                // The key is fixed per plugin, so each item carries at most this one bonus entry
                // for armor.
                NamespacedKey key = new NamespacedKey(plugin, "clan_armor_bonus");
                AttributeModifier armorModifier = new AttributeModifier(
                    key, 
                    defenseDifference,
                    AttributeModifier.Operation.ADD_NUMBER,
                    slotGroup
                );
                // ADD_NUMBER adds the difference to the armor attribute while the item sits in the
                // matching slot group.
                clanMeta.addAttributeModifier(Attribute.ARMOR, armorModifier);
            }
        }
        
        // Вычисляем прочность брони
        double realToughness = getArmorToughness(realArmor.getType().name());
        double clanToughness = getArmorToughness(clanArmor.getType().name());
        // For example, a real NETHERITE_BOOTS item (toughness 3) over clan DIAMOND_BOOTS (2) gives
        // a toughness gap of 1.
        double toughnessDifference = realToughness - clanToughness;
        
        // Добавляем атрибут прочности брони
        if (toughnessDifference > 0) {
            EquipmentSlotGroup slotGroup = toSlotGroup(slot);
            if (slotGroup != null) {
                NamespacedKey key = new NamespacedKey(plugin, "clan_toughness_bonus");
                AttributeModifier toughnessModifier = new AttributeModifier(
                    key,
                    toughnessDifference,
                    AttributeModifier.Operation.ADD_NUMBER,
                    slotGroup
                );
                // Uses its own key, separate from the armor bonus, so both modifiers can sit on
                // the same item.
                clanMeta.addAttributeModifier(Attribute.ARMOR_TOUGHNESS, toughnessModifier);
            }
        }
        
        // Netherite дает knockback resistance
        if (realArmor.getType().name().contains("NETHERITE") && !clanArmor.getType().name().contains("NETHERITE")) {
            EquipmentSlotGroup slotGroup = toSlotGroup(slot);
            if (slotGroup != null) {
                NamespacedKey key = new NamespacedKey(plugin, "clan_knockback_resistance");
                AttributeModifier knockbackModifier = new AttributeModifier(
                    key,
                    0.1, // 10% сопротивления отбрасыванию
                    AttributeModifier.Operation.ADD_NUMBER,
                    slotGroup
                );
                clanMeta.addAttributeModifier(Attribute.KNOCKBACK_RESISTANCE, knockbackModifier);
            }
        }
        
    } catch (Exception e) {
        // A failure here leaves whatever modifiers were already added to clanMeta in place.
        plugin.getLogger().warning("Failed to add armor attributes: " + e.getMessage());
    }
}

/**
 * Maps the four armor slots one-to-one to their groups, and both hands to the shared HAND group.
 * Any other slot, or null, yields null, which makes callers skip the modifier.
 */
private EquipmentSlotGroup toSlotGroup(EquipmentSlot slot) {
    if (slot == null) return null;
    
    switch (slot) {
        case HEAD:
            return EquipmentSlotGroup.HEAD;
        case CHEST:
            return EquipmentSlotGroup.CHEST;
        case LEGS:
            return EquipmentSlotGroup.LEGS;
        case FEET:
            return EquipmentSlotGroup.FEET;
        case HAND:
        case OFF_HAND:
            return EquipmentSlotGroup.HAND;
        default:
            return null;
    }
}
    
    /**
     * Определяет слот для типа брони
     */
    private EquipmentSlot getArmorSlot(Material material) {
        // Substring matching on the enum name, checked in the order helmet, chestplate, leggings,
        // boots. For example, TURTLE_HELMET maps to HEAD, and ELYTRA or SHIELD map to null.
        String name = material.name();
        if (name.contains("HELMET")) return EquipmentSlot.HEAD;
        if (name.contains("CHESTPLATE")) return EquipmentSlot.CHEST;
        if (name.contains("LEGGINGS")) return EquipmentSlot.LEGS;
        if (name.contains("BOOTS")) return EquipmentSlot.FEET;
        return null;
    }
    
    /**
     * Возвращает значение защиты для типа брони
     */
    private int getArmorDefense(String armorType) {
        // Шлемы
        if (armorType.contains("HELMET")) {
            // Per-piece defense values keyed by material words in the name. A name that matches a
            // piece word but none of the listed materials falls out of its block and ends at the
            // final return 0. TURTLE is listed only for helmets.
            if (armorType.contains("LEATHER")) return 1;
            if (armorType.contains("GOLDEN")) return 2;
            if (armorType.contains("CHAINMAIL")) return 2;
            if (armorType.contains("IRON")) return 2;
            if (armorType.contains("DIAMOND")) return 3;
            if (armorType.contains("NETHERITE")) return 3;
            if (armorType.contains("TURTLE")) return 2;
        }
        
        // Нагрудники
        if (armorType.contains("CHESTPLATE")) {
            if (armorType.contains("LEATHER")) return 3;
            if (armorType.contains("GOLDEN")) return 5;
            if (armorType.contains("CHAINMAIL")) return 5;
            if (armorType.contains("IRON")) return 6;
            if (armorType.contains("DIAMOND")) return 8;
            if (armorType.contains("NETHERITE")) return 8;
        }
        
        // Поножи
        if (armorType.contains("LEGGINGS")) {
            if (armorType.contains("LEATHER")) return 2;
            if (armorType.contains("GOLDEN")) return 3;
            if (armorType.contains("CHAINMAIL")) return 4;
            if (armorType.contains("IRON")) return 5;
            if (armorType.contains("DIAMOND")) return 6;
            if (armorType.contains("NETHERITE")) return 6;
        }
        
        // Ботинки
        if (armorType.contains("BOOTS")) {
            if (armorType.contains("LEATHER")) return 1;
            if (armorType.contains("GOLDEN")) return 1;
            if (armorType.contains("CHAINMAIL")) return 1;
            if (armorType.contains("IRON")) return 2;
            if (armorType.contains("DIAMOND")) return 3;
            if (armorType.contains("NETHERITE")) return 3;
        }
        
        // Non-armor items, including AIR, count as 0 defense, so any real armor piece beats them
        // by its full value.
        return 0;
    }
    
    /**
     * Возвращает значение прочности брони
     */
    private int getArmorToughness(String armorType) {
        // Keyed by material only, whatever the piece, so every name containing DIAMOND gives 2 and
        // every name containing NETHERITE gives 3; everything else gives 0.
        if (armorType.contains("DIAMOND")) return 2;
        if (armorType.contains("NETHERITE")) return 3;
        return 0;
    }
    
    /**
     * Получает название зачарования из языкового файла
     */
    private String getEnchantmentName(Enchantment ench) {
        // Uses the key's path part; for example, "sharpness" looks up
        // "items.enchantments.sharpness" and falls back to the raw "sharpness" when the language
        // manager returns null. This lookup passes no player, unlike the other language calls
        // here.
        String key = ench.getKey().getKey();
        String langKey = "items.enchantments." + key;
        String name = plugin.getLanguageManager().getString(langKey);
        return (name != null) ? name : key;
    }

    /**
     * Returns Roman numerals only for 1 to 10; any other value comes back as decimal text, for
     * example 12 gives "12" and 0 gives "0".
     */
    private String getRomanNumeral(int number) {
        switch (number) {
            case 1: return "I";
            case 2: return "II";
            case 3: return "III";
            case 4: return "IV";
            case 5: return "V";
            case 6: return "VI";
            case 7: return "VII";
            case 8: return "VIII";
            case 9: return "IX";
            case 10: return "X";
            default: return String.valueOf(number);
        }
    }
    
    /**
     * After 20 ticks, and only if the joiner's clan has armor enabled, this runs updateClanArmor
     * on the whole clan, which refreshes every online member listed in it and sends each of them
     * the armor-updated message, then refreshes the joiner once more.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Задержка в 1 секунду
        new BukkitRunnable() {
            @Override
            public void run() {
                Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
                if (clan != null && clan.isArmorEnabled()) {
                    visualArmorEnabled.put(player.getUniqueId(), true);
                    updateClanArmor(clan);
                    // Обновляем визуальную броню игрока для соклановцев
                    refreshVisualArmor(player);
                }
            }
        }.runTaskLater(plugin, 20L);
    }
    
    /**
     * Refreshes the quitting player's clan when its armor is enabled, then drops the player's flag
     * entry.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Обновляем клановую броню участников клана
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        if (clan != null && clan.isArmorEnabled()) {
            updateClanArmor(clan);
        }
        
        visualArmorEnabled.remove(player.getUniqueId());
    }
    
    @EventHandler
    public void onArmorChange(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        if (clan == null) return;
        
        // Проверяем, затрагивает ли это броню
        boolean isArmorSlot = false;
        
        // Counts as an armor change if the click lands in an armor-type slot, in slots 36 to 40 of
        // the player's own inventory (armor and off hand), or is a shift-click on a wearable item.
        // Any one of these is enough.
        if (event.getSlotType() == InventoryType.SlotType.ARMOR) {
            isArmorSlot = true;
        }
        
        // Проверяем слоты 36-40
        int slot = event.getView().getInventory(event.getRawSlot()) instanceof PlayerInventory ? event.getSlot() : -1;
        if (slot == 36 || slot == 37 || slot == 38 || slot == 39 || slot == 40) {
            isArmorSlot = true;
        }
        
        // Проверяем shift-клик
        if (event.isShiftClick() && event.getCurrentItem() != null) {
            Material type = event.getCurrentItem().getType();
            if (type.name().contains("HELMET") || type.name().contains("CHESTPLATE") ||
                type.name().contains("LEGGINGS") || type.name().contains("BOOTS") ||
                type.name().equals("ELYTRA") || type.name().equals("SHIELD")) {
                isArmorSlot = true;
            }
        }
        
        // The refresh waits 2 ticks because Bukkit fires InventoryClickEvent before the click
        // changes the inventory, and the fallback slots in sendEquipmentUpdate read the inventory.
        if (isArmorSlot) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The player may have left during the delay.
                    if (player.isOnline()) {
                        refreshVisualArmor(player);
                    }
                }
            }.runTaskLater(plugin, 2L);
        }
    }
    
    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        // Any hand swap by a clan member schedules a refresh 2 ticks later, after the swap has
        // been applied; refreshVisualArmor itself checks whether the clan's armor is enabled.
        Player player = event.getPlayer();
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        if (clan == null) return;
        
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    refreshVisualArmor(player);
                }
            }
        }.runTaskLater(plugin, 2L);
    }
    
    /**
     * Runs at MONITOR priority, after handlers at other priorities. Every damage event on a clan
     * member triggers three refreshes: immediately, 1 tick later and 5 ticks later.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        
        Player player = (Player) event.getEntity();
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        
        if (clan == null) return;
        
        // Принудительное обновление визуальной брони при уроне
        refreshVisualArmor(player);
        
        // Дополнительное обновление через тик
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    refreshVisualArmor(player);
                }
            }
        }.runTaskLater(plugin, 1L);
        
        // Еще одно обновление через 5 тиков
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    refreshVisualArmor(player);
                }
            }
        }.runTaskLater(plugin, 5L);
    }
    
    // Удаление визуальной брони
    public void removeVisualArmor(Player player) {
        // Sends the player their own current armor and off-hand, addressed to their own entity id.
        // Main hand is not included, so the client's main-hand view is not touched by this packet.
        try {
            // Отправляем самому игроку его текущую экипировку
            List<Pair<EnumWrappers.ItemSlot, ItemStack>> equipment = new ArrayList<>();
            
            // Текущие слоты без изменений
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.HEAD, player.getInventory().getHelmet()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.CHEST, player.getInventory().getChestplate()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.LEGS, player.getInventory().getLeggings()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.FEET, player.getInventory().getBoots()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.OFFHAND, player.getInventory().getItemInOffHand()));
            
            // Integer field 0 holds the entity id and slot-stack list 0 holds the equipment, the
            // same fields the interceptor reads.
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
            packet.getIntegers().write(0, player.getEntityId());
            packet.getSlotStackPairLists().write(0, equipment);
            protocolManager.sendServerPacket(player, packet);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error removing visual armor: " + e.getMessage());
        }
    }
    
    // Отправить настоящую экипировку
    public void sendRealEquipment(Player target, Player viewer) {
        // Builds the five-slot real-equipment packet for target and sends it only to viewer; other
        // players' views are not touched.
        try {
            List<Pair<EnumWrappers.ItemSlot, ItemStack>> equipment = new ArrayList<>();
            
            // Настоящая экипировка
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.HEAD, target.getInventory().getHelmet()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.CHEST, target.getInventory().getChestplate()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.LEGS, target.getInventory().getLeggings()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.FEET, target.getInventory().getBoots()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.OFFHAND, target.getInventory().getItemInOffHand()));
            
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
            packet.getIntegers().write(0, target.getEntityId());
            packet.getSlotStackPairLists().write(0, equipment);
            protocolManager.sendServerPacket(viewer, packet);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error sending real equipment: " + e.getMessage());
        }
    }
    
    /**
     * Немедленно отправляет клиенту владельца его настоящую экипировку
     */
    public void sendRealEquipmentToSelf(Player player) {
        // Builds the same five-slot real-equipment packet as removeVisualArmor and sends it to the
        // owner right away.
        try {
            List<Pair<EnumWrappers.ItemSlot, ItemStack>> equipment = new ArrayList<>();
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.HEAD, player.getInventory().getHelmet()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.CHEST, player.getInventory().getChestplate()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.LEGS, player.getInventory().getLeggings()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.FEET, player.getInventory().getBoots()));
            equipment.add(new Pair<>(EnumWrappers.ItemSlot.OFFHAND, player.getInventory().getItemInOffHand()));
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
            packet.getIntegers().write(0, player.getEntityId());
            packet.getSlotStackPairLists().write(0, equipment);
            protocolManager.sendServerPacket(player, packet);
        } catch (Exception e) {
            plugin.getLogger().warning("Error sending real equipment to self: " + e.getMessage());
        }
    }
    
    // Обновление визуальной брони
    public void refreshVisualArmor(Player player) {
        // Does nothing unless the wearer's clan exists and has armor enabled; otherwise every
        // online player with the same clan name, except the wearer, receives a clan-equipment
        // packet about the wearer.
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        if (clan == null || !clan.isArmorEnabled()) return;
        
        // Отправляем обновление всем соклановцам онлайн
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.getUniqueId().equals(player.getUniqueId())) {
                Clan viewerClan = plugin.getClanManager().getPlayerClan(online.getUniqueId());
                if (viewerClan != null && viewerClan.getName().equals(clan.getName())) {
                    // The per-viewer try keeps one failing viewer from stopping the rest of the
                    // loop.
                    try {
                        sendEquipmentUpdate(player, online);
                    } catch (Exception e) {
                        plugin.getLogger().warning("Failed to refresh armor for " + player.getName() + ": " + e.getMessage());
                    }
                }
            }
        }
    }
    
    // Отправка обновления экипировки
    public void sendEquipmentUpdate(Player target, Player viewer) {
        // Repeats the clan-name and self checks because this method is public and can be called
        // directly; it does not check isArmorEnabled, which refreshVisualArmor does before calling
        // it.
        try {
            Clan clan = plugin.getClanManager().getPlayerClan(target.getUniqueId());
            if (clan == null) return;
            Clan viewerClan = plugin.getClanManager().getPlayerClan(viewer.getUniqueId());
            if (viewerClan == null || !viewerClan.getName().equals(clan.getName())) return;

            // Самому себе клановую экипировку не отправляем
            if (viewer.getUniqueId().equals(target.getUniqueId())) {
                return;
            }

            // Each of the five slots gets the clan item if one is set, otherwise target's real
            // item. For example, with only a clan helmet and boots set, the viewer sees the clan
            // helmet, the real chestplate, the real leggings, the clan boots and the real off-hand
            // item.
            List<Pair<EnumWrappers.ItemSlot, ItemStack>> equipment = new ArrayList<>();
            
            // Клановая экипировка
            ItemStack helmet = clan.getClanHelmet();
            ItemStack chestplate = clan.getClanChestplate();
            ItemStack leggings = clan.getClanLeggings();
            ItemStack boots = clan.getClanBoots();
            // Clan items go out as stored, without the localized name or attributes that the
            // interceptor adds through applyRealArmorMeta.
            ItemStack offhand = clan.getClanOffhand();
            
            // Если что-то не задано — используем настоящую из инвентаря владельца (слот = слот)
            if (helmet != null) 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.HEAD, helmet));
            else 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.HEAD, target.getInventory().getHelmet()));
            
            if (chestplate != null) 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.CHEST, chestplate));
            else 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.CHEST, target.getInventory().getChestplate()));
            
            if (leggings != null) 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.LEGS, leggings));
            else 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.LEGS, target.getInventory().getLeggings()));
            
            if (boots != null) 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.FEET, boots));
            else 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.FEET, target.getInventory().getBoots()));
            
            if (offhand != null) 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.OFFHAND, offhand));
            else 
                equipment.add(new Pair<>(EnumWrappers.ItemSlot.OFFHAND, target.getInventory().getItemInOffHand()));

            // The packet is addressed to target's entity id but sent only to viewer.
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
            packet.getIntegers().write(0, target.getEntityId());
            packet.getSlotStackPairLists().write(0, equipment);
            protocolManager.sendServerPacket(viewer, packet);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Error sending equipment update: " + e.getMessage());
        }
    }
    
    // Обновить броню клана для всех членов
    public void updateClanArmor(Clan clan) {
        // Offline members are skipped because getPlayer returns null for them. Every online member
        // is flagged, refreshed for their clanmates and sent the localized armor-updated message
        // on each call.
        for (UUID memberId : clan.getMembers()) {
            Player member = plugin.getServer().getPlayer(memberId);
            if (member != null && member.isOnline()) {
                visualArmorEnabled.put(memberId, true);
                refreshVisualArmor(member);
                // Локализованное уведомление об обновлённой экипировке
                member.sendMessage(plugin.getLanguageManager().getStringForSender(member, "inventory.armor_updated"));
            }
        }
    }
}

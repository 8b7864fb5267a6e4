/*
 * Scores raid combat and shard pickups for active raids by turning Bukkit events into points on
 * participants and their clans. A hit on a raid mob enrolls the attacker's clan, pays damage
 * points and a first-hit bonus, and records the first and last damager per mob. When that mob
 * dies, the last damager is credited as the killer, vanilla drops are replaced by a shard item,
 * and the pickup handler turns that item into raid shards by matching its first lore line. The
 * three maps keyed by mob UUID are shared between the damage and death handlers, and the cached
 * config fields go stale until reloadConfigCache is called again.
 */
package com.valnelix.listeners;

import com.valnelix.ValneLix;
import com.valnelix.gui.RaidUpgradeMenu;
import com.valnelix.managers.RaidMobAI;
import com.valnelix.managers.RaidMobLevelManager;
import com.valnelix.models.Clan;
import com.valnelix.models.Raid;
import com.valnelix.models.RaidParticipant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RaidListener implements Listener {

    private final ValneLix plugin;
    /**
     * An entry is written on the first counted hit, and its presence alone limits the 50-point
     * first-hit bonus to one per mob until the mob's death removes it.
     */
    private final Map<UUID, UUID> mobFirstDamage; // Mob UUID -> First damager UUID
    /**
     * Overwritten on every counted hit; on death the stored player is treated as the killer and
     * the entry is removed.
     */
    private final Map<UUID, UUID> mobLastDamage;  // Mob UUID -> Last damager UUID
    /**
     * Filled only for boss mobs, as a cumulative integer damage total per player, and dropped when
     * the boss dies.
     */
    private final Map<UUID, Map<UUID, Integer>> bossDamageMap; // Boss UUID -> (Player UUID -> Damage)
    
    // Caché de valores de configuración
    private double cachedShardDropChance;
    /**
     * Shards dropped per kill are base + level × per-level, plus boss-bonus for bosses; with the
     * defaults a level 3 mob drops 1 + 3 × 1 = 4 and a level 3 boss drops 14.
     */
    private int cachedShardBaseAmount;
    private int cachedShardPerLevel;
    private int cachedShardBossBonus;
    /**
     * Read only by onPiglinZombify.
     */
    private boolean cachedDisablePiglinZombify;
    
    public RaidListener(ValneLix plugin) {
        this.plugin = plugin;
        this.mobFirstDamage = new HashMap<>();
        this.mobLastDamage = new HashMap<>();
        this.bossDamageMap = new HashMap<>();
        // Fills the cache here so the fields hold config values before the first event fires.
        reloadConfigCache();
    }
    
    /**
     * Recarga los parámetros de configuración en caché.
     */
    public void reloadConfigCache() {
        // The defaults apply when a key is absent; a drop chance of 1.0 makes every eligible death
        // drop, because Math.random() is always below 1.0.
        this.cachedShardDropChance = plugin.getConfig().getDouble("raids.shards.drop-chance", 1.0);
        this.cachedShardBaseAmount = plugin.getConfig().getInt("raids.shards.base-amount", 1);
        this.cachedShardPerLevel = plugin.getConfig().getInt("raids.shards.per-level", 1);
        this.cachedShardBossBonus = plugin.getConfig().getInt("raids.shards.boss-bonus", 10);
        this.cachedDisablePiglinZombify = plugin.getConfig().getBoolean("raids.mob-settings.disable-piglin-zombification", true);
    }
    
    // Mob Damage Event - Captura daño y aplica lógica de puntos
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDamage(EntityDamageByEntityEvent e) {
        // Si no hay raids activas, no procesar evento
        if (plugin.getRaidManager().getAllActiveRaids().isEmpty()) return;
        
        // Actualizar el jugador de interacción en el gestor de idioma
        if (e.getDamager() instanceof Player) {
            // This runs before any filtering, so it fires for any player hitting any entity while
            // a raid is active.
            plugin.getLanguageManager().setInteractionPlayer((Player) e.getDamager());
        }
        
        LivingEntity damaged = null;
        Player damager = null;
        
        if (e.getEntity() instanceof LivingEntity) {
            damaged = (LivingEntity) e.getEntity();
        }
        
        if (e.getDamager() instanceof Player) {
            damager = (Player) e.getDamager();
        }
        
        // The damager is a Player only for direct hits; for arrows and other projectiles Bukkit
        // reports the projectile as the damager, so those hits are ignored.
        if (damaged == null || damager == null) return;
        
        // The raid is found by participant membership, not by location, so players who are not yet
        // participants in any active raid score nothing here; onPlayerMove is where walking into a
        // zone enrolls them.
        Raid raid = getRaidForPlayer(damager);
        if (raid == null || !raid.isActive()) return;
        
        // Solo contar el daño dentro de la zona de la raid
        if (!raid.isInRaidZone(damaged.getLocation())) return;
        // Only raid mobs earn points; players and other animals in the zone do not.
        if (!plugin.getRaidMobLevelManager().isRaidMob(damaged.getUniqueId().toString())) return;
        
        // The final damage after reductions is truncated toward zero, so 7.9 counts as 7; the same
        // integer feeds points, boss totals and damage dealt.
        int damageAmount = (int) e.getFinalDamage();
        
        Clan clan = plugin.getClanManager().getPlayerClan(damager.getUniqueId());
        if (clan != null) {
            // Creates the clan's score entry on demand, so the participant's clan lookup further
            // down finds data.
            if (!raid.getParticipatingClans().containsKey(clan.getName())) {
                Raid.RaidClanData data = new Raid.RaidClanData(clan.getName());
                raid.addParticipatingClan(clan.getName(), data);
            }
            
            if (!raid.hasParticipant(damager.getUniqueId())) {
                RaidParticipant participant = new RaidParticipant(damager.getUniqueId(), clan.getName());
                raid.addParticipant(participant);
                
                Raid.RaidClanData data = raid.getParticipatingClans().get(clan.getName());
                if (data != null) {
                    data.addParticipant(damager.getUniqueId());
                }
            }
        }
        
        // Al golpear un mob, asignamos el agro de la IA al jugador
        Raid hitRaid = getRaidInZone(damaged.getLocation());
        // Aggro goes through the AI of the first active raid whose zone holds the mob, found
        // independently of the membership-based raid above.
        if (hitRaid != null && hitRaid.isActive()) {
            RaidMobAI ai = plugin.getRaidManager().getRaidMobAI(hitRaid);
            if (ai != null) {
                ai.setMobAggroOnPlayer(damaged, damager);
            }
        }
        
        RaidParticipant participant = raid.getParticipant(damager.getUniqueId());
        if (participant != null && damaged.getType().isAlive()) {
            // Half the damage, rounded down, with a floor of 1: a 7-damage hit earns 3 points and
            // a 1-damage hit earns 1 instead of 0.
            int dmgPoints = Math.max(1, damageAmount / 2);
            participant.addPoints(dmgPoints);
            
            Raid.RaidClanData clanData = raid.getParticipatingClans().get(participant.getClanName());
            if (clanData != null) clanData.addPoints(dmgPoints);
        }
        
        // Whoever lands the first counted hit on a mob gets a 50-point bonus: 50 is passed to the
        // raid manager for the player and 50 is added directly to the clan data.
        if (!mobFirstDamage.containsKey(damaged.getUniqueId())) {
            mobFirstDamage.put(damaged.getUniqueId(), damager.getUniqueId());
            
            RaidParticipant firstDamager = raid.getParticipant(damager.getUniqueId());
            if (firstDamager != null) {
                firstDamager.addFirstHit();
                plugin.getRaidManager().addPoints(raid, damager.getUniqueId(), 50);
                
                Raid.RaidClanData data = raid.getParticipatingClans().get(firstDamager.getClanName());
                if (data != null) data.addPoints(50);
                
                plugin.getRaidParticleManager().spawnFloatingPointsForAll(damaged.getLocation(), 50);
            }
        }
        
        // Kept current on every hit so onEntityDeath can credit the most recent counted attacker.
        mobLastDamage.put(damaged.getUniqueId(), damager.getUniqueId());
        
        if (isBoss(damaged)) {
            UUID bossId = damaged.getUniqueId();
            // Creates the per-boss map on the first boss hit so the get below never returns null.
            bossDamageMap.computeIfAbsent(bossId, k -> new HashMap<>());
            
            Map<UUID, Integer> playerDamage = bossDamageMap.get(bossId);
            int total = playerDamage.getOrDefault(damager.getUniqueId(), 0) + damageAmount;
            playerDamage.put(damager.getUniqueId(), total);
            
            // At MONITOR the damage is not yet applied, so getHealth is the health before this hit
            // and subtracting the damage estimates the health after it.
            double hpNow = (damaged.getHealth() - damageAmount) / damaged.getMaxHealth() * 100;
            double hpPrev = damaged.getHealth() / damaged.getMaxHealth() * 100;
            
            // Bonus al cruzar cada tramo del 10% de vida del jefe
            if (Math.floor(hpPrev / 10) > Math.floor(hpNow / 10)) {
                RaidParticipant attacker = raid.getParticipant(damager.getUniqueId());
                if (attacker != null) {
                    attacker.addPoints(25);
                    Raid.RaidClanData data = raid.getParticipatingClans().get(attacker.getClanName());
                    if (data != null) data.addPoints(25);
                    plugin.getRaidParticleManager().spawnFloatingPointsForAll(damaged.getLocation(), 25);
                }
            }
        }
        
        // Records the truncated damage for every counted hit, including hits that earned tier
        // bonuses above.
        RaidParticipant damageParticipant = raid.getParticipant(damager.getUniqueId());
        if (damageParticipant != null) {
            damageParticipant.addDamageDealt(damageAmount);
        }
    }
    
    // Mob Death Event
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(EntityDeathEvent e) {
        // Si no hay raids activas, no procesar evento
        if (plugin.getRaidManager().getAllActiveRaids().isEmpty()) return;
        
        LivingEntity mob = e.getEntity();
        UUID mobUuid = mob.getUniqueId();
        String mobIdStr = mobUuid.toString();
        
        RaidMobLevelManager levelManager = plugin.getRaidMobLevelManager();
        
        // Verificamos si es un mob de raid
        if (!levelManager.isRaidMob(mobIdStr)) return;
        
        // The level is read before removeMob below takes the mob out of the level manager.
        int mobLevel = levelManager.getMobLevel(mobIdStr);
        
        Raid raid = getRaidInZone(mob.getLocation());
        // If the mob died outside every active zone, the kill goes to the first active raid in
        // iteration order.
        if (raid == null || !raid.isActive()) {
            // Buscar si existe alguna raid activa para notificar el conteo de muertes lógicas
            for (Raid active : plugin.getRaidManager().getAllActiveRaids()) {
                if (active.isActive()) {
                    raid = active;
                    break;
                }
            }
        }
        
        if (raid != null) {
            // The raid's mob kill count rises even when no killer is resolved later.
            raid.addMobKill();
        }
        
        levelManager.removeMob(mobIdStr);
        mobFirstDamage.remove(mobUuid);
        bossDamageMap.remove(mobUuid);
        
        // Vanilla drops and experience are cleared for every registered raid mob, whether or not a
        // raid was found.
        e.getDrops().clear();
        e.setDroppedExp(0);
        
        // Soltar Item Especial "Fragmento de la Raid" en el suelo según las configuraciones en caché
        if (raid != null) {
            int levelBonus = mobLevel * cachedShardPerLevel;
            int amountToDrop = cachedShardBaseAmount + levelBonus;
            
            if (isBoss(mob)) {
                amountToDrop += cachedShardBossBonus;
            }
            
            // Verificación de probabilidad configurable
            if (Math.random() <= cachedShardDropChance) {
                ItemStack fragment = createShardItem(amountToDrop);
                mob.getWorld().dropItemNaturally(mob.getLocation(), fragment);
            }
        }
        
        if (raid == null) return;
        
        // remove both returns and deletes the last damager, so that player is the credited killer,
        // who may differ from the vanilla killer.
        UUID killerUuid = mobLastDamage.remove(mobUuid);
        if (killerUuid == null) return;
        
        Player killer = plugin.getServer().getPlayer(killerUuid);
        // A last damager who is no longer online gets no kill credit.
        if (killer == null) return;
        
        Clan clan = plugin.getClanManager().getPlayerClan(killerUuid);
        if (clan != null) {
            if (!raid.getParticipatingClans().containsKey(clan.getName())) {
                Raid.RaidClanData data = new Raid.RaidClanData(clan.getName());
                raid.addParticipatingClan(clan.getName(), data);
            }
        }
        
        RaidParticipant participant = raid.getParticipant(killerUuid);
        if (participant == null) {
            // A killer without a clan who is not already a participant earns nothing.
            if (clan == null) return;
            
            participant = new RaidParticipant(killerUuid, clan.getName());
            raid.addParticipant(participant);
            
            Raid.RaidClanData data = raid.getParticipatingClans().get(clan.getName());
            if (data != null) data.addParticipant(killerUuid);
        }
        
        int basePoints = getPointsForMob(mob.getType());
        // Bonus por nivel del mob
        int points = basePoints + (mobLevel * 5);
        
        participant.addPoints(points);
        participant.addKill();
        participant.addMobKill();
        
        Raid.RaidClanData clanData = raid.getParticipatingClans().get(participant.getClanName());
        if (clanData != null) {
            clanData.addPoints(points);
            clanData.addMobKill();
        }
        
        // A boss adds 200 on top, so a level 2 Wither boss pays 500 + 10 + 200 = 710 in total.
        if (isBoss(mob)) {
            participant.addLastHit();
            participant.addPoints(200);
            
            if (clanData != null) clanData.addPoints(200);
            
            plugin.getRaidParticleManager().spawnFloatingPointsForAll(mob.getLocation(), 200);
        }
        
        // The check needs a core location in the mob's world; a kill at exactly 15 blocks gets no
        // core bonus because the comparison is strict.
        if (raid.getCoreLocation() != null && mob.getWorld().equals(raid.getCoreLocation().getWorld())) {
            double distToCore = mob.getLocation().distance(raid.getCoreLocation());
            // Kills within 15 blocks of the core add 5 points. Location.distance throws if the mob
            // and the core are in different worlds, so a kill in another world adds nothing.
            if (distToCore < 15) {
                participant.addPoints(5);
                participant.addCoreDefend();
                
                if (clanData != null) clanData.addPoints(5);
                
                plugin.getRaidParticleManager().spawnFloatingPointsForAll(mob.getLocation(), 5);
            }
        }
        
        // This display shows only the base and level points; the boss and core bonuses got their
        // own displays above.
        plugin.getRaidParticleManager().spawnFloatingPointsForAll(mob.getLocation(), points);
        
        mobFirstDamage.remove(mobUuid);
        bossDamageMap.remove(mobUuid);
    }
    
    // Player Death Event
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent e) {
        // Si no hay raids activas, no procesar evento
        if (plugin.getRaidManager().getAllActiveRaids().isEmpty()) return;
        
        Player victim = e.getEntity();
        // getKiller is non-null only when a player caused the death.
        Player killer = victim.getKiller();
        
        Raid victimRaid = getRaidForPlayer(victim);
        Raid killerRaid = killer != null ? getRaidForPlayer(killer) : null;
        
        // Death penalty
        if (victimRaid != null && victimRaid.isActive()) {
            RaidParticipant vpart = victimRaid.getParticipant(victim.getUniqueId());
            if (vpart != null) vpart.addDeath();
            
            // When both players are in the same raid, the killer loses 100 points for themselves
            // and their clan, and a death is also recorded on the killer.
            if (killer != null && killerRaid == victimRaid) {
                RaidParticipant kpart = victimRaid.getParticipant(killer.getUniqueId());
                if (kpart != null) {
                    kpart.addPoints(-100);
                    kpart.addDeath();
                    
                    Raid.RaidClanData kclanData = victimRaid.getParticipatingClans().get(kpart.getClanName());
                    if (kclanData != null) kclanData.addPoints(-100);
                    
                    plugin.getRaidParticleManager().spawnFloatingPointsForAll(victim.getLocation(), -100);
                }
            } else if (killer != null && killerRaid != null && killerRaid != victimRaid) {
                RaidParticipant kpart = killerRaid.getParticipant(killer.getUniqueId());
                if (kpart != null) {
                    kpart.addPoints(50);
                    kpart.addKill();
                    kpart.addPlayerKill();
                    
                    Raid.RaidClanData kclanData = killerRaid.getParticipatingClans().get(kpart.getClanName());
                    if (kclanData != null) {
                        kclanData.addPoints(50);
                        kclanData.addPlayerKill();
                    }
                    
                    plugin.getRaidParticleManager().spawnFloatingPointsForAll(victim.getLocation(), 50);
                }
            }
        }
    }
    
    // Track player movement
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent e) {
        // Si no hay raids activas, no procesar evento
        if (plugin.getRaidManager().getAllActiveRaids().isEmpty()) return;
        
        Player player = e.getPlayer();
        // Movement inside the same block column, including looking around and moving only
        // vertically, returns here.
        if (e.getFrom().getBlockX() == e.getTo().getBlockX() && 
            e.getFrom().getBlockZ() == e.getTo().getBlockZ()) {
            return;
        }
        
        // The zone test uses the player's current location rather than e.getTo().
        Raid raid = getRaidInZone(player.getLocation());
        // A player banned from the raid does not come back in by walking into its zone.
        if (raid == null || !raid.isActive() || raid.isBanned(player.getUniqueId())) return;
        
        Clan clan = plugin.getClanManager().getPlayerClan(player.getUniqueId());
        // Players without a clan are never enrolled by walking in.
        if (clan != null) {
            if (!raid.getParticipatingClans().containsKey(clan.getName())) {
                Raid.RaidClanData data = new Raid.RaidClanData(clan.getName());
                raid.addParticipatingClan(clan.getName(), data);
            }
            
            if (!raid.hasParticipant(player.getUniqueId())) {
                RaidParticipant participant = new RaidParticipant(player.getUniqueId(), clan.getName());
                raid.addParticipant(participant);
                
                Raid.RaidClanData data = raid.getParticipatingClans().get(clan.getName());
                if (data != null) data.addParticipant(player.getUniqueId());
            }
        }
    }
    
    // Boss Core click event interaction (Interaction Entities)
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityInteract(PlayerInteractEntityEvent e) {
        // Si no hay raids activas, no procesar evento
        if (plugin.getRaidManager().getAllActiveRaids().isEmpty()) return;
        
        // The core is found by comparing entity ids against each active raid's core Interaction
        // entity.
        if (e.getRightClicked() instanceof Interaction) {
            Interaction interactionEntity = (Interaction) e.getRightClicked();
            Player player = e.getPlayer();
            
            for (Raid raid : plugin.getRaidManager().getAllActiveRaids()) {
                if (!raid.isActive() || raid.getCore() == null) continue;
                
                // Comprobamos si se hizo clic en el Interaction Entity del Núcleo
                if (raid.getCore().getInteractionEntity() == null || 
                    raid.getCore().getInteractionEntity().getEntityId() != interactionEntity.getEntityId()) {
                    continue;
                }
                
                // The click is cancelled only when it hit a raid core; other Interaction entities
                // keep their normal behaviour.
                e.setCancelled(true);
                
                if (raid.hasParticipant(player.getUniqueId())) {
                    new RaidUpgradeMenu(plugin, player, raid).open();
                } else {
                    player.sendMessage(plugin.getLanguageManager().getString("raids.upgrade.menu.not_participant"));
                }
                // Handling stops at the first raid whose core matches.
                break;
            }
        }
    }
    
    // Previene que los Piglins de raid se zombifiquen si se configura en el yaml
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPiglinZombify(EntityTransformEvent e) {
        // This runs even with no active raid, and it cancels any transform of a registered raid
        // piglin while the cached flag is true.
        if (e.getEntity().getType() == EntityType.PIGLIN) {
            if (cachedDisablePiglinZombify) {
                RaidMobLevelManager levelManager = plugin.getRaidMobLevelManager();
                if (levelManager.isRaidMob(e.getEntity().getUniqueId().toString())) {
                    e.setCancelled(true);
                }
            }
        }
    }
    
    // Previene que el jugador coja el Fragmento de la Raid como un objeto normal y lo suma directamente a la raid
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPickupItem(PlayerAttemptPickupItemEvent e) {
        // Runs for every pickup attempt, with or without an active raid.
        plugin.getLanguageManager().setInteractionPlayer(e.getPlayer());
        
        ItemStack item = e.getItem().getItemStack();
        
        // Validación básica de nulidad y capacidades de Meta
        if (item == null || !item.hasItemMeta()) return;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return;
        
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return;
        
        // Identificador del fragmento cargado del archivo de idioma
        String searchTag = plugin.getLanguageManager().getString("raids.shards.lore_tag");
        // Only the first lore line is checked, matching createShardItem, which writes the tag
        // first; contains also matches a line that wraps the tag in other text.
        String firstLine = lore.get(0);
        
        if (firstLine.contains(searchTag)) {
            // Cancelar la recolección y eliminar el Dropped Item
            e.setCancelled(true);
            // The item entity is removed before the zone check, so a shard picked up outside an
            // active raid zone disappears without being counted.
            e.getItem().remove();
            
            Player player = e.getPlayer();
            
            // Buscar la raid activa donde esté parado el jugador
            Raid raid = getRaidInZone(player.getLocation());
            if (raid == null || !raid.isActive()) return;
            
            // The shard count is the whole stack size, which createShardItem sets to the dropped
            // amount, so merged stacks count in full.
            int amount = item.getAmount();
            raid.addShards(amount);
            
            // Mensaje en Action Bar de forma localizada
            String pickupMsg = plugin.getLanguageManager().getString("raids.shards.picked_up", "amount", String.valueOf(amount));
            player.sendActionBar(pickupMsg);
            
            // Actualizar los hologramas del núcleo
            if (raid.getCore() != null) {
                // Refreshes the core displays so the new shard total appears right away.
                raid.getCore().updateDisplays();
            }
            
            // Floating particle drop point for player visibility
            plugin.getRaidParticleManager().spawnFloatingPointsForAll(player.getLocation(), amount);
        }
    }
    
    /**
     * Crea el ítem de fragmento de raid (BLACK_DYE) con la cantidad indicada.
     */
    private ItemStack createShardItem(int amount) {
        // The stack size carries the shard amount that onPlayerPickupItem later reads back.
        ItemStack item = new ItemStack(Material.BLACK_DYE, amount);
        ItemMeta meta = item.getItemMeta();
        
        // Nombre localizado
        meta.setDisplayName(plugin.getLanguageManager().getString("raids.shards.item_name"));
        
        List<String> lore = new ArrayList<>();
        // Identificador usado para reconocer el fragmento al recogerlo
        lore.add(plugin.getLanguageManager().getString("raids.shards.lore_tag"));
        // Guía informativa localizada al usuario
        lore.add(plugin.getLanguageManager().getString("raids.shards.lore_hint"));
        
        meta.setLore(lore);
        // Brillo de encantamiento
        meta.setEnchantmentGlintOverride(true);
        
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Base kill points by mob type; any type not listed is worth 10.
     */
    private int getPointsForMob(EntityType type) {
        switch (type) {
            case ENDERMAN: return 25;
            case PIGLIN: return 25;
            case BLAZE: return 25;
            case GHAST: return 25;
            case RAVAGER: return 100;
            case WITHER_SKELETON: return 100;
            case ELDER_GUARDIAN: return 100;
            case WITHER: return 500;
            default: return 10;
        }
    }
    
    /**
     * Only the boss spawned for a boss wave counts; its kill pays the 200-point boss bonus.
     */
    private boolean isBoss(LivingEntity entity) {
        // Boss status comes entirely from the raid manager's record of this entity's UUID.
        return plugin.getRaidManager().isRaidBoss(entity.getUniqueId());
    }
    
    /**
     * Returns the first active raid, in iteration order, that lists the player as a participant,
     * or null if none does.
     */
    private Raid getRaidForPlayer(Player player) {
        for (Raid raid : plugin.getRaidManager().getAllActiveRaids()) {
            if (raid.hasParticipant(player.getUniqueId())) {
                return raid;
            }
        }
        return null;
    }
    
    /**
     * Returns the first active raid whose zone contains loc; with overlapping zones, iteration
     * order decides which one.
     */
    private Raid getRaidInZone(Location loc) {
        for (Raid raid : plugin.getRaidManager().getAllActiveRaids()) {
            if (raid.isInRaidZone(loc)) {
                return raid;
            }
        }
        return null;
    }
    
    private String colorize(String text) {
        if (text == null) return null;
        
        // Convertir colores clásicos con & a §
        text = text.replace('&', '§');
        
        // Hex conversion: <#RRGGBB> -> §x§R§R§G§G§B§B
        text = text.replaceAll("<#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])>", 
                              "§x§$1§$2§$3§$4§$5§$6");
        
        return text;
    }
}

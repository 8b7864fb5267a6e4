// Stand-in for Paper's org.bukkit.Sound (an interface since 1.21.3; the constants the plugin names).
package org.bukkit;

import standin.paper.SimpleSound;

public interface Sound extends Keyed {

    Sound BLOCK_ENCHANTMENT_TABLE_USE = SimpleSound.of("BLOCK_ENCHANTMENT_TABLE_USE", "block.enchantment_table_use");

    Sound BLOCK_END_PORTAL_SPAWN = SimpleSound.of("BLOCK_END_PORTAL_SPAWN", "block.end_portal_spawn");

    Sound BLOCK_NOTE_BLOCK_BASS = SimpleSound.of("BLOCK_NOTE_BLOCK_BASS", "block.note_block_bass");

    Sound BLOCK_NOTE_BLOCK_PLING = SimpleSound.of("BLOCK_NOTE_BLOCK_PLING", "block.note_block_pling");

    Sound ENTITY_ENDERMAN_TELEPORT = SimpleSound.of("ENTITY_ENDERMAN_TELEPORT", "entity.enderman_teleport");

    Sound ENTITY_ENDER_DRAGON_GROWL = SimpleSound.of("ENTITY_ENDER_DRAGON_GROWL", "entity.ender_dragon_growl");

    Sound ENTITY_EXPERIENCE_ORB_PICKUP = SimpleSound.of("ENTITY_EXPERIENCE_ORB_PICKUP", "entity.experience_orb_pickup");

    Sound ENTITY_GENERIC_EXPLODE = SimpleSound.of("ENTITY_GENERIC_EXPLODE", "entity.generic_explode");

    Sound ENTITY_LIGHTNING_BOLT_THUNDER = SimpleSound.of("ENTITY_LIGHTNING_BOLT_THUNDER", "entity.lightning_bolt_thunder");

    Sound ENTITY_PLAYER_ATTACK_SWEEP = SimpleSound.of("ENTITY_PLAYER_ATTACK_SWEEP", "entity.player_attack_sweep");

    Sound ENTITY_PLAYER_LEVELUP = SimpleSound.of("ENTITY_PLAYER_LEVELUP", "entity.player_levelup");

    Sound ENTITY_VILLAGER_NO = SimpleSound.of("ENTITY_VILLAGER_NO", "entity.villager_no");

    Sound ENTITY_WITHER_DEATH = SimpleSound.of("ENTITY_WITHER_DEATH", "entity.wither_death");

    Sound ENTITY_WITHER_SPAWN = SimpleSound.of("ENTITY_WITHER_SPAWN", "entity.wither_spawn");

    Sound UI_BUTTON_CLICK = SimpleSound.of("UI_BUTTON_CLICK", "ui.button_click");
}

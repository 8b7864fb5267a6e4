/*
 * Drives raid play end to end on a running server through console lines and checks what it prints.
 * Each test first calls raid(), which creates the clan, edits the raids section of config.yml,
 * restarts so the edit is read and starts a raid; after that it issues damage, pickup, interact,
 * click and tick lines. id() pulls an entity number out of an entities listing so later lines can
 * name that mob, item or core, and count() checks that a message appears exactly as often as
 * expected.
 */
package com.valnelix;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J38 raid kills and shards, J39 upgrades bought at the core, J40 the raid's end with rewards and raid ranking.
 */
class RaidProgressJobsTest extends StandinTest {

    /**
     * Alice leads Wolves with Bob; the raids section gets quick settings (mobs of level 1, a reward for one wave)
     * plus these, then Alice starts a raid at the spawn point and its first wave comes.
     */
    private void raid(String... settings) throws IOException {
        // The clan is made before the restart below, so it is loaded again from its saved file
        // together with the edited settings.
        run("join Alice", "join Bob", "money Alice 20000", "cmd Alice /clan create Wolves",
                "cmd Alice /clan invite Bob", "cmd Bob /clan accept Wolves");
        Path config = dir.toPath().resolve("plugins/ValneLix/config.yml");
        // The (?m) flag lets ^ match at a line start, so the new keys go straight under the first
        // top-level raids: line, each indented two spaces; the settings are joined with a newline
        // and two spaces, so raid("radius: 30") adds a line "  radius: 30" after the mob-levels
        // line.
        String text = Files.readString(config).replaceFirst("(?m)^raids:\n", "raids:\n  min-clan-level: 1\n  cost: 0\n"
                + "  initialization-time-minutes: 0\n  mob-levels: {min-level: 1, max-level: 1}\n  "
                + String.join("\n  ", settings) + "\n");
        // The wave-1 reward goes first under the two-space rewards: key, inside the raids section;
        // its command is what the tests later count as a console dispatch with the player's name
        // filled in.
        Files.writeString(config, text.replaceFirst("(?m)^  rewards:\n",
                "  rewards:\n    '1': {display-name: '&aFirst wave', commands: ['give %player% diamond 1']}\n"));
        // The plugin reads the edited file only on start, and the players have to join again
        // afterwards.
        restart();
        // Slot 20 of the raids menu starts the raid, and the 20 ticks give its first wave time to
        // appear.
        run("join Alice", "join Bob", "cmd Alice /clan raids", "click Alice 20", "tick 20");
    }

    /** The id of the first entity whose line matches. */
    private static String id(String entities, String regex) {
        // The dot does not cross a newline, so the pattern must match on the same line as the
        // entity number that group 1 takes, and find() stops at the first such line.
        Matcher m = Pattern.compile("entity #(\\d+) .*" + regex).matcher(entities);
        assertTrue(m.find(), () -> regex + " not in:\n" + entities);
        return m.group(1);
    }

    private static int count(String out, String text) {
        // Splitting with limit -1 keeps trailing empty strings, so a match at the very end still
        // counts: "x ab ab" split on "ab" gives three parts, so 2; Pattern.quote makes brackets
        // and slashes literal.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void j38KillsScorePointsAndDropShardsPickedUpIntoTheRaidPool() throws IOException {
        // Two mobs per wave with no growth, so the boss bar reads Killed 1/2 after one kill.
        raid("radius: 30", "waves: {mobs-per-wave-base: 2, mobs-per-wave-increment: 0}");
        String mob = id(run("entities"), "\\[Lvl\\.1\\]");
        // The hit of 4 and the killing hit each show a points line; the test takes '+50 points'
        // and any one of 15, 30 or 105 for the other.
        String out = run("damage Alice " + mob + " 4", "damage Alice " + mob + " 1000", "entities");
        assertHas(out, "'+50 points'");
        assertTrue(Pattern.compile("'\\+(15|30|105) points'").matcher(out).find(), out);
        // The kill leaves an item entity of two black dye shards; once Bob picks it up they count
        // in the raid pool and no BLACK_DYE is left in his inventory or on the ground.
        out = run("pickup Bob " + id(out, "ITEM .*'BLACK_DYE x 2'"), "inv Bob", "tick 20", "bossbars Bob",
                "entities");
        assertHas(out, "'Shards: 2'");
        assertHas(out, "bossbar Bob: 'Wave 1 | Killed 1/2 | Alive 1 | Core 1050/1050 | Shards 2'");
        assertLacks(out, "BLACK_DYE");
    }

    @Test
    void j39BattleCoreAndTacticalUpgradesArePaidInShardsByParticipantsOnly() throws IOException {
        // With 100 shards for the kill the info item reads 101 and later 1, so the purchases below
        // cost 100 in all.
        raid("shards: {base-amount: 100}");
        String out = run("entities");
        String core = id(out, "INTERACTION");
        run("damage Alice " + id(out, "\\[Lvl\\.1\\]") + " 1000");
        // Bob is moved far away so the summon bought below shows as a jump to 5.50 65.00 5.50.
        run("pickup Alice " + id(run("entities"), "ITEM"), "move Bob 100 65 0");
        // Carol is not in the clan and is refused at the core. The clicks walk Alice through the
        // core menus by slot number, so a layout change breaks this test; 1250/1250 is the 1050
        // core seen in the kill test plus the +200 bought, and the shield stays unbought because
        // the shards run out.
        out = run("join Carol", "interact Carol " + core, "interact Alice " + core, "show Alice", "click Alice 24",
                "click Alice 13", "click Alice 22", "click Alice 22", "click Alice 11", "click Alice 13",
                "click Alice 22", "click Alice 20", "click Alice 10", "show Alice", "where Bob", "entities");
        assertHas(out, "[Carol] You are not taking part in this raid.");
        assertHas(out, "4: ENDER_PEARL x 1 'Raid info' [Wave: 1 | Shards: 101");
        assertHas(out, "[Bob] You were summoned to the raid core.");
        assertHas(out, "Bob at world 5.50 65.00 5.50");
        assertHas(out, "[Alice] Core max health +200.");
        assertHas(out, "[Alice] Not enough shards");
        assertLacks(out, "Core shield");
        assertHas(out, "[Bob] Buff received: Resistance");
        assertHas(out, "10: SHIELD x 1 'Resistance' [Level: 1 | Next: 2");
        assertHas(out, "'1250/1250'");
        assertHas(out, "'Shards: 1'");
    }

    @Test
    void j39KillAllRightAfterAKillCountsTheDeadMobAndTheNextWaveComes() throws IOException {
        raid("shards: {base-amount: 200}", "waves: {mobs-per-wave-base: 2, mobs-per-wave-increment: 0}");
        String out = run("entities");
        String core = id(out, "INTERACTION");
        run("damage Alice " + id(out, "\\[Lvl\\.1\\]") + " 1000");
        run("pickup Alice " + id(run("entities"), "ITEM"));
        // Kill-all reports only the one living mob, yet the wave ends and wave 2 follows, so the
        // mob killed before counts toward it.
        assertHas(run("interact Alice " + core, "click Alice 24", "click Alice 11"), "[Alice] Killed 1 mobs.");
        assertHas(run("tick 20", "bossbars Alice"), "bossbar Alice: 'Wave 2 |");
    }

    @Test
    void j40DestroyedCoreRewardsOnceAndRaidPointsShowInRankingAndClanStats() throws IOException {
        // Cooldown 0 lets the second raid start right after the first ends, and a core of 3 health
        // with no growth falls to the first mob hits within the 400 ticks.
        raid("cooldown-hours: 0", "radius: 30", "ranking: {weights: {points: 0}}",
                "core: {base-health: 3, health-per-wave: 0}",
                "waves: {mobs-per-wave-base: 2, mobs-per-wave-increment: 0}");
        String out = run("damage Alice " + id(run("entities"), "\\[Lvl\\.1\\]") + " 1000", "tick 400");
        assertHas(out, "[Alice] The core was destroyed!");
        assertHas(out, "[Bob] Raid over! Waves survived: 1");
        // Each participant gets the wave-1 reward exactly once.
        assertEquals(1, count(out, "dispatch CONSOLE: /give Alice diamond 1"), out);
        assertEquals(1, count(out, "dispatch CONSOLE: /give Bob diamond 1"), out);
        // The second raid starts and both players leave, so it ends with nobody online; slot 31 of
        // the raids menu opens the ranking, whose slot 10 opens the clan's stats.
        out = run("cmd Alice /clan raids", "click Alice 20", "quit Alice", "quit Bob", "tick 40", "join Alice",
                "cmd Alice /clan raids", "click Alice 31", "show Alice", "click Alice 10", "show Alice");
        assertLacks(out, "dispatch");
        // participation 10 + first place 1000 + 5 for the one kill, then 10 + 1000 for the raid nobody stayed in
        assertHas(out, "10: GOLD_BLOCK x 1 '#1 Wolves'");
        assertHas(out, "Raid points: 2025");
        // Two raids of one wave each give Waves 2 and a best of 1, with the one kill from the
        // first raid.
        assertHas(out, "Raids: 2 | Waves: 2 | Best wave: 1 |  | Total kills: 1]");
    }

    @Test
    void bossWaveSpawnsOneBossWhoseKillPaysTheBossBonus() throws IOException {
        // Boss interval 1 makes wave 1 a boss wave: after 60 ticks only one level-1 mob stands,
        // and its kill gives +200 points and twelve shards.
        raid("radius: 30", "waves: {mobs-per-wave-base: 1, mobs-per-wave-increment: 0, boss-interval: 1}");
        String out = run("tick 60", "entities");
        assertEquals(1, count(out, "'[Lvl.1]"), out);
        out = run("damage Alice " + id(out, "\\[Lvl\\.1\\]") + " 1000", "entities");
        assertHas(out, "'+200 points'");
        assertHas(out, "'BLACK_DYE x 12'");
    }

    @Test
    void boughtWaveShieldCutsTheDamageTheCoreTakes() throws IOException {
        // 60 shards pay for the core shield; the expected 1091 is a wave-2 hit of 10 cut by the
        // shield's 10%, so 1100 - 9.
        raid("radius: 30", "shards: {base-amount: 60}",
                "waves: {mobs-per-wave-base: 1, mobs-per-wave-increment: 0, damage-multiplier-per-wave: 9}");
        String out = run("entities");
        String core = id(out, "INTERACTION");
        run("damage Alice " + id(out, "\\[Lvl\\.1\\]") + " 1000");
        // The 20 ticks after the pickup let wave 2 begin before the shield is bought.
        run("pickup Alice " + id(run("entities"), "ITEM"), "tick 20");
        assertHas(run("interact Alice " + core, "click Alice 22", "click Alice 13"), "[Alice] Core shield: -10% damage.");
        Pattern health = Pattern.compile("'(\\d+)/1100'");
        // Core health is read every 3 ticks for up to 600 ticks; only the first reading below 1100
        // is checked, before further hits can lower it.
        for (int i = 0; i < 200; i++) {
            Matcher m = health.matcher(run("tick 3", "entities"));
            assertTrue(m.find());
            if (!m.group(1).equals("1100")) {
                assertEquals("1091", m.group(1), "a wave-2 hit of 10 less 10%");
                return;
            }
        }
        throw new AssertionError("the core was never hit");
    }

    @Test
    void hittingAPlayerOrAnAnimalInTheZoneEarnsNoPoints() throws IOException {
        raid("radius: 30", "waves: {mobs-per-wave-base: 1, mobs-per-wave-increment: 0}");
        // The cow stands at 5 65 5, next to the core where Bob was summoned in the upgrade test,
        // so inside the zone; neither it nor Bob may yield a points line.
        String cow = id(run("spawn COW 5 65 5", "entities"), "COW");
        assertLacks(run("damage Alice Bob 4", "damage Alice " + cow + " 4", "entities"), "points'");
    }

    @Test
    void aMobAttackingTheCoreIsNotTakenForStuck() throws IOException {
        raid("radius: 30", "waves: {mobs-per-wave-base: 1, mobs-per-wave-increment: 0}");
        // The match runs from the entity number through the coordinates to the level tag, so two
        // equal matches mean the mob has not moved.
        Pattern mob = Pattern.compile("entity #\\d+ \\w+ world [-\\d. ]+'\\[Lvl");
        // After 200 ticks the single mob is at the core; it must then stay put for ten checks 20
        // ticks apart.
        Matcher first = mob.matcher(run("tick 200", "entities"));
        assertTrue(first.find());
        for (int i = 0; i < 10; i++) {
            Matcher now = mob.matcher(run("tick 20", "entities"));
            assertTrue(now.find());
            assertEquals(first.group(), now.group(), "the mob beside the core moved");
        }
    }

    @Test
    void aDestroyedCoreNeverPaysItsRewardsTwice() throws IOException {
        raid("cooldown-hours: 0", "radius: 30", "core: {base-health: 3, health-per-wave: 0}",
                "waves: {mobs-per-wave-base: 1, mobs-per-wave-increment: 0}");
        // The core can fall on the tick before the raid update, which then finishes the raid as well.
        for (int i = 0; i < 40; i++) {
            // Each round the 3-health core falls within 400 ticks and must pay Alice once; the
            // zero cooldown lets a new raid start at once, and forty rounds give the fall many
            // different ticks.
            String out = run("tick 400");
            assertHas(out, "[Alice] The core was destroyed!");
            assertEquals(1, count(out, "dispatch CONSOLE: /give Alice diamond 1"), "raid " + i + ":\n" + out);
            run("cmd Alice /clan raids", "click Alice 20");
        }
    }
}

/*
 * Tests of clan raids: the hub menu reached by /clan raids or a clan menu button, starting a raid
 * with its checks, cost, core, waves and boss bar, and joining or being banned from a running raid
 * by position. Tests usually build Wolf with wolfClan and then change the raids section through
 * raidConfig, which restarts so the new values apply. A raid is started by clicking slot 20 of the
 * hub. The running raid is then driven by tick and move lines and read back through boss bars,
 * entity lists and menus.
 */
package com.valnelix;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J35 raid hub, J36 starting a raid and its waves, J37 joining a raid and the zone ban.
 */
class RaidJobsTest extends StandinTest {

    /** Alice leads the clan Wolf with 6000 in its treasury. */
    private void wolfClan() {
        // Alice gets 20000 and moves 6000 into the treasury; starting a raid later leaves 1000 of
        // it.
        run("join Alice", "money Alice 20000", "cmd Alice /clan create Wolf", "cmd Alice /clan deposit 6000");
    }

    /** Adds settings to the config's raids section and restarts, so the raid manager reads them. */
    private void raidConfig(String... settings) throws IOException {
        Path config = dir.toPath().resolve("plugins/ValneLix/config.yml");
        String text = Files.readString(config);
        // Inserts the settings right after a line that is exactly raids:, each indented by two
        // spaces so that it nests under it. For example, a: 1 and b: 2 become raids: followed by
        // the lines a: 1 and b: 2, each two spaces in.
        Files.writeString(config, text.replaceFirst("(?m)^raids:\n", "raids:\n  " + String.join("\n  ", settings) + "\n"));
        restart();
    }

    private void quickRaids() throws IOException {
        // Level 1 is enough and waves start without a countdown. Waves grow from 2 mobs by 1 each,
        // with a boss on every second wave, so wave 1 has 2 mobs and wave 2 has 3.
        raidConfig("min-clan-level: 1", "initialization-time-minutes: 0",
                "waves: {mobs-per-wave-base: 2, mobs-per-wave-increment: 1, boss-interval: 2}");
    }

    /** Kills every raid mob alive, as Alice. */
    private void killRaidMobs() {
        // Raid mobs are the listed entities whose name begins with [Lvl.; the captured group is
        // the entity id.
        Matcher mob = Pattern.compile("entity #(\\d+) \\w+ .*'\\[Lvl\\.").matcher(run("entities"));
        while (mob.find()) {
            run("kill Alice " + mob.group(1));
        }
    }

    @Test
    void j35RaidHubOpensFromTheCommandAndTheManagementButton() {
        wolfClan();
        // The tab line checks that completion offers raids. The script then visits hub slots 22,
        // 24 and 31, going back with slot 40 after each, leaves for the clan menu and returns
        // through its slot 34.
        String out = run("tab Alice /clan ra", "cmd Alice /clan raids", "show Alice", "click Alice 22", "show Alice",
                "click Alice 40", "click Alice 24", "show Alice", "click Alice 40", "click Alice 31", "show Alice",
                "click Alice 40", "click Alice 40", "show Alice", "click Alice 34", "show Alice");
        assertHas(out, ", raids");
        assertHas(out, "inventory 'Clan Raids' (54 slots)");
        assertHas(out, "20: BEACON x 1 'Start a raid'");
        assertHas(out, "inventory 'Active Raids (Page 1)'");
        assertHas(out, "inventory 'Raid Stats: Wolf'");
        assertHas(out, "inventory 'Raid Top (Page 1)'");
        assertHas(out, "34: NETHERITE_SWORD x 1 'Clan Raids'");
        assertHas(out, "inventory 'Clan Menu'");
        assertLacks(out, "cursor:");
        assertTrue(out.lastIndexOf("inventory 'Clan Raids'") > out.lastIndexOf("inventory 'Clan Menu'"));
    }

    @Test
    void j35NoActiveRaidsItemGoesBack() {
        wolfClan();
        // The first click on slot 22 opens the empty active list, and a second click on slot 22
        // there returns to the hub.
        String out = run("cmd Alice /clan raids", "click Alice 22", "click Alice 22", "show Alice");
        assertHas(out, "inventory 'Clan Raids'");
    }

    @Test
    void j35RaidMenuClicksAndDragsAreCancelledAndWithoutAClanNothingActs() {
        wolfClan();
        // Alice holds dirt while clicking, and no item may end on her cursor. Bob without a clan
        // sees a barrier and cannot open the active list, and the console is refused.
        String out = run("give Alice DIRT", "cmd Alice /clan raids", "click Alice 20", "click Alice 81",
                "show Alice", "join Bob", "cmd Bob /clan raids", "show Bob", "click Bob 22", "show Bob",
                "console /clan raids");
        assertLacks(out, "cursor:");
        assertHas(out, "22: BARRIER x 1 'Not in a clan'");
        assertLacks(out, "inventory 'Active Raids");
        assertHas(out, "[console] Only players can use this command.");
        // After Bob's inventory click and a drag across menu slots 10 and 11, his four dirt must
        // stay whole in slot 0.
        out = run("close Bob", "give Bob DIRT 4", "click Bob 36", "cmd Bob /clan raids", "drag Bob 10,11",
                "close Bob", "inv Bob");
        assertHas(out, "inventory of Bob\n  0: DIRT x 4");
    }

    @Test
    void j36RaidStartsWithCostCoreWavesBossWaveAndBossBar() throws IOException {
        wolfClan();
        // With the default settings, a level 1 clan is refused.
        assertHas(run("cmd Alice /clan raids", "click Alice 20"), "[Alice] Your clan must be level 3 to start a raid.");
        quickRaids();
        // Starting takes 5000 of the 6000 treasury, leaving 1000, spawns the core and tells every
        // online member.
        String out = run("join Alice", "join Bob", "cmd Alice /clan raids", "click Alice 20", "entities",
                "cmd Alice /clan raids", "show Alice", "close Alice");
        assertHas(out, "[Alice] Your clan started a raid.");
        assertHas(out, "[Bob] Wolf started a raid!");
        assertHas(out, "'Raid Core'");
        assertHas(out, "Treasury: 1000.00");
        // Twenty ticks later wave 1 runs with 2 mobs and a core of 1050.
        out = run("tick 20", "bossbars Alice");
        assertHas(out, "[Alice] ⚔️ Wave 1 Defend the core!");
        assertHas(out, "bossbar Alice: 'Wave 1 | Killed 0/2 | Alive 2 | Core 1050/1050 | Shards 0' GREEN 0.00");
        killRaidMobs();
        // Clearing wave 1 brings boss wave 2, with 3 mobs, a purple bar and a core of 1100.
        out = run("tick 20", "bossbars Alice", "entities");
        assertHas(out, "[Alice] 👹 Boss wave A boss is coming!");
        assertHas(out, "bossbar Alice: 'Wave 2 | Killed 0/3 | Alive 3 | Core 1100/1100 | Shards 0' PURPLE 0.00");
    }

    @Test
    void j36CountdownHoldsTheFirstWave() throws IOException {
        wolfClan();
        // Without initialization-time-minutes: 0 the countdown runs, so after 40 ticks the bar
        // still shows 01:00 and no raid mob exists.
        raidConfig("min-clan-level: 1");
        String out = run("join Alice", "cmd Alice /clan raids", "click Alice 20", "tick 40", "bossbars Alice",
                "entities");
        assertHas(out, "bossbar Alice: 'Raid starts in 01:00 | Core: 1000/1000' YELLOW 1.00");
        assertLacks(out, "[Lvl.");
    }

    @Test
    void j36StartChecksOnlineMembersLimitAndCooldown() throws IOException {
        wolfClan();
        // Carl joins Wolf, and another 10000 goes into the treasury.
        run("join Carl", "cmd Alice /clan invite Carl", "cmd Carl /clan accept Wolf", "money Alice 20000",
                "cmd Alice /clan deposit 10000");
        raidConfig("min-clan-level: 1", "min-online-players: 2", "initialization-time-minutes: 0");
        // With Alice alone online, the two-member minimum fails, and Carl lacks the raid
        // permission. Alice succeeds once Carl is online, and Bob's Fox then hits the running-raid
        // limit.
        String out = run("join Alice", "cmd Alice /clan raids", "click Alice 20", "join Carl", "cmd Carl /clan raids",
                "click Carl 20", "click Alice 20", "join Bob", "money Bob 20000", "cmd Bob /clan create Fox",
                "cmd Bob /clan deposit 6000", "join Dan", "cmd Bob /clan invite Dan", "cmd Dan /clan accept Fox",
                "cmd Bob /clan raids", "click Bob 20");
        assertHas(out, "[Alice] At least 2 clan members must be online to start a raid.");
        assertHas(out, "[Carl] Only the leader or members with the raid permission can start a raid.");
        assertHas(out, "[Alice] Your clan started a raid.");
        assertHas(out, "[Bob] Too many raids are running right now.");
        // After both leave and 40 ticks pass, Alice's second start is refused by the 5-hour
        // cooldown.
        out = run("quit Alice", "quit Carl", "tick 40", "join Alice", "join Carl", "cmd Alice /clan raids",
                "click Alice 20");
        assertHas(out, "[Alice] Your clan can start a raid only once every 5 hours.");
    }

    @Test
    void j36AMobWithNoSafeSpotToGoBackToIsNotTeleportedIntoTheGround() throws IOException {
        wolfClan();
        // A 30-block radius with a single mob in wave 1.
        raidConfig("min-clan-level: 1", "initialization-time-minutes: 0", "radius: 30",
                "waves: {mobs-per-wave-base: 1, mobs-per-wave-increment: 0}");
        run("join Alice", "perm Alice valnelix.reload true", "move Alice 0 56 0", "cmd Alice /clan raids",
                "click Alice 20", "tick 20");
        // The raid started 8 blocks underground; once the zone shrinks, the mob on the surface is outside it.
        Path config = dir.toPath().resolve("plugins/ValneLix/config.yml");
        Files.writeString(config, Files.readString(config).replace("radius: 30", "radius: 10"));
        // Shrinks the radius to 10 and reloads. The regex takes the integer part of the raid mob's
        // y, which must stay at 64 or above rather than drop toward Alice's y of 56.
        Matcher mob = Pattern.compile("entity #\\d+ \\w+ world \\S+ (\\d+)\\.\\d+ \\S+ '\\[Lvl\\.")
                .matcher(run("cmd Alice /clan reload", "tick 6", "entities"));
        assertTrue(mob.find());
        assertTrue(Integer.parseInt(mob.group(1)) >= 64, mob.group());
    }

    @Test
    void j37JoinFromTheMenuInsideTheZoneOnlyAndTheZoneBan() throws IOException {
        wolfClan();
        quickRaids();
        // Bob leads Fox and stands at x 90, where the join entry reports 89 blocks and refuses
        // him.
        String out = run("join Alice", "join Bob", "money Bob 20000", "cmd Bob /clan create Fox", "move Bob 90 65 0",
                "cmd Alice /clan raids", "click Alice 20", "tick 20", "cmd Bob /clan raids", "click Bob 22",
                "show Bob", "click Bob 10");
        assertHas(out, "Too far away (89 blocks)");
        assertHas(out, "[Bob] ✗ You are too far from this raid.");
        // From x 70 the menu join works, making Bob the second participant, with his own boss bar.
        out = run("move Bob 70 65 0", "cmd Bob /clan raids", "click Bob 22", "click Bob 10", "show Bob", "close Bob",
                "tick 20", "bossbars Bob");
        assertHas(out, "[Bob] ✓ You joined the raid!");
        assertHas(out, "Participants: 2");
        assertHas(out, "bossbar Bob: 'Wave 1");
        // Standing at x 200 for 500 ticks brings the last warning but no ban yet.
        out = run("tick 80", "move Bob 200 65 0", "tick 500", "where Bob");
        assertHas(out, "[Bob] Last warning! Go back into the raid zone.");
        assertLacks(out, "banned");
        // A further 100 ticks ban him. He ends at x 85.50 and drops from the participant count,
        // and he cannot rejoin from the menu even after walking back to x 59.
        out = run("tick 100", "where Bob", "move Bob 60 65 0", "move Bob 59 65 0", "cmd Bob /clan raids",
                "click Bob 22", "show Bob", "click Bob 10");
        assertHas(out, "[Bob] You were banned from the raid: You stayed outside the raid zone too long.");
        assertHas(out, "Bob at world 85.50 65.00");
        assertHas(out, "Participants: 1");
        assertHas(out, "[Bob] You are banned from this raid.");
    }

    @Test
    void j37WalkingIntoTheZoneJoinsTheRaid() throws IOException {
        wolfClan();
        quickRaids();
        // Moving from x 90 to 70 and then 69, with no menu click, makes Bob a participant, so the
        // later menu join says he is already in.
        String out = run("join Alice", "join Bob", "money Bob 20000", "cmd Bob /clan create Fox", "move Bob 90 65 0",
                "cmd Alice /clan raids", "click Alice 20", "tick 20", "move Bob 70 65 0", "move Bob 69 65 0",
                "cmd Bob /clan raids", "click Bob 22", "show Bob", "click Bob 10");
        assertHas(out, "Participants: 2");
        assertHas(out, "[Bob] ✗ You are already in this raid.");
    }
}

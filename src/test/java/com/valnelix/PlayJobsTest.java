/*
 * Tests of what happens during play. Scripted kills, block breaks, chat, damage, ticks and
 * placeholder lookups feed the plugin, and the checks read chat lines, menus, entity lists and
 * placeholder text from run's output. Most tests start from twoClans, so Alice and Bob share Red
 * while Carl is alone in Blue, and the checks compare the two clans. Some tests rewrite config or
 * language files and then restart or reload before the next script, and one reaches into the
 * player listener by reflection.
 */
package com.valnelix;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Play jobs: quests fed from play, clan chat, kills and deaths, online time, friendly fire,
 * holograms and placeholders.
 */
class PlayJobsTest extends StandinTest {

    /** Alice leads Red with Bob in it; Carl leads Blue. */
    private void twoClans() {
        run("join Alice op", "join Bob", "join Carl op",
                "cmd Alice /clan create Red", "cmd Alice /clan invite Bob", "cmd Bob /clan accept Red",
                "cmd Carl /clan create Blue");
    }

    private String membersMenu() {
        // Clicks slot 25 of the clan menu, ticks once and returns Alice's shown members menu.
        return run("cmd Alice /clan", "click Alice 25", "tick 1", "show Alice");
    }

    private static int count(String out, String text) {
        // Counts occurrences by splitting on the quoted text with limit -1, so a match at the end
        // still leaves its empty piece: splitting "a x b x" on x gives three parts, hence 2.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    /**
     * Bob kills 20 zombies and a skeleton, Alice breaks 100 stone and one dirt, and Carl in Blue
     * breaks stone. Only Red's matching kills and blocks count, so the quests end at exactly 20/20
     * and 100/100, and with 6000 already in the treasury the upgrade at slot 22 reaches level 2.
     */
    @Test
    void questsAdvanceFromPlayAndUnlockTheUpgrade() {
        twoClans();
        run("money Alice 10000", "cmd Alice /clan deposit 6000");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 20; i++) lines.add("spawn ZOMBIE");
        lines.add("spawn SKELETON");
        // Collects each spawned entity id from the spawn output so that Bob kills exactly those
        // entities.
        Matcher ids = Pattern.compile("spawned (\\w+) #(\\d+)").matcher(run(lines.toArray(new String[0])));
        lines.clear();
        while (ids.find()) lines.add("kill Bob " + ids.group(2));
        for (int i = 0; i < 100; i++) lines.add("break Alice STONE");
        lines.add("break Alice DIRT");
        lines.add("break Carl STONE");
        assertHas(run(lines.toArray(new String[0])), "[Bob] Quest completed: Mine 100 Stone");

        String quests = run("cmd Alice /clan upgrade", "click Alice 31", "tick 1", "show Alice");
        assertHas(quests, "'✓ Kill 20 Zombies' [-------------------- | [████████████████████] | Progress: 20/20");
        assertHas(quests, "Progress: 100/100");
        assertHas(run("cmd Alice /clan upgrade", "click Alice 22"), "[Alice] The clan reached level 2!");
    }

    @Test
    void questProgressFollowsTheQuestFilterAndSkipsPlayersWithoutClan() {
        // Dirt does not match the stone quest, Dave has no clan, and a skeleton is not a zombie,
        // so both quests stay at 0.
        run("join Alice op", "join Dave", "cmd Alice /clan create Red", "break Alice DIRT", "break Dave STONE");
        Matcher skeleton = Pattern.compile("#(\\d+)").matcher(run("spawn SKELETON"));
        skeleton.find();
        run("kill Alice " + skeleton.group(1));
        String quests = run("cmd Alice /clan upgrade", "click Alice 31", "tick 1", "show Alice");
        assertHas(quests, "Progress: 0/20");
        assertHas(quests, "Progress: 0/100");
    }

    @Test
    void aQuestWithoutFilterHasAReadableTitle() throws Exception {
        run("join Alice op");
        Path config = dir.toPath().resolve("plugins/ValneLix/config.yml");
        // Removes the first block: STONE line together with its newline and indent, leaving that
        // quest without a block filter. Its title must then read Mine 100 stone, with no Invalid
        // text.
        Files.writeString(config, Files.readString(config).replaceFirst("\\n *block: STONE", ""));
        restart();
        String quests = run("join Alice op", "cmd Alice /clan create Red", "cmd Alice /clan upgrade", "click Alice 31",
                "tick 1", "show Alice");
        assertHas(quests, "11: RED_DYE x 1 'Mine 100 stone'");
        assertLacks(quests, "Invalid");
    }

    @Test
    void clanChatReachesOnlineMembersOnly() throws Exception {
        twoClans();
        // Dave is a Red member who goes offline, and Eve has no clan.
        run("join Dave", "cmd Alice /clan invite Dave", "cmd Dave /clan accept Red", "quit Dave", "join Eve");
        // The % prefix sends to clan chat, so only online Red members get the message, formatted
        // with clan and rank.
        String out = run("chat Bob %hello clan");
        assertHas(out, "[Alice] [Red] [Novice] Bob: hello clan");
        assertHas(out, "[Bob] [Red] [Novice] Bob: hello clan");
        assertLacks(out, "[Carl]");
        assertLacks(out, "[Dave]");
        // Eve has no clan, so her % message goes out as ordinary chat with the prefix kept.
        assertHas(run("chat Eve %no clan"), "[Carl] <Eve> %no clan");
        Path lang = dir.toPath().resolve("plugins/ValneLix/languages/en.yml");
        // Blanks the clan chat format in en.yml; after reload the message must still come out in
        // the same format.
        Files.writeString(lang, Files.readString(lang).replace("'&6[{clan}] &d[{rank}] &f%player%&7: &f%message%'", "''"));
        assertHas(run("cmd Alice /clan reload", "chat Bob %hi"), "[Alice] [Red] [Novice] Bob: hi");
    }

    @Test
    void playerKillsCountForBothClansAndMembers() {
        twoClans();
        // Bob kills Carl, and Alice dies with no killer. Red then has one kill and one death, Blue
        // one death and no kills, and Bob's own entry shows 1 kill.
        run("kill Bob Carl", "kill none Alice");
        String red = run("cmd Alice /clan info");
        assertHas(red, "[Alice] Kills: 1");
        assertHas(red, "[Alice] Deaths: 1");
        String blue = run("cmd Carl /clan info");
        assertHas(blue, "[Carl] Kills: 0");
        assertHas(blue, "[Carl] Deaths: 1");
        assertHas(run("respawn Alice") + membersMenu(), "'Bob' [-------------------- |  | Online | Time played: 0h 0m |  | Money | Deposited: 0.00 | Withdrawn: 0.00 |  | Combat | Kills: 1 | Deaths: 0");
    }

    @Test
    void onlineTimeIsTrackedAndKeptAfterQuit() {
        twoClans();
        // After 1200 ticks both Red members have one minute. Bob keeps his after quitting and
        // across the restart, so the menu shows 0h 1m twice, once for Alice and once for Bob.
        run("tick 1200", "quit Bob", "tick 100");
        restart();
        run("join Alice op");
        String menu = membersMenu();
        assertEquals(2, count(menu, "Time played: 0h 1m"), menu);
    }

    @Test
    void friendlyFireFollowsTheClanSetting() {
        twoClans();
        // Melee and projectile damage between Red members is cancelled, while Carl from Blue deals
        // the full 2.0.
        assertHas(run("damage Bob Alice 2"), "damage: Bob -> Alice cancelled");
        assertHas(run("shoot Bob Alice 2"), "damage: Bob -> Alice cancelled");
        assertHas(run("damage Carl Alice 2"), "damage: Carl -> Alice 2.0");

        // Slots 30 and then 31 turn friendly fire on, after which Bob's hit goes through.
        assertHas(run("cmd Alice /clan", "click Alice 30", "tick 1", "click Alice 31"), "[Alice] Friendly fire turned on.");
        assertHas(run("damage Bob Alice 2"), "damage: Bob -> Alice 2.0");
    }

    @Test
    void hologramsFloatAboveMembersAndFollowTheSetting() {
        twoClans();
        // Alice, Bob and Carl are clan members and Dave is not, so three text displays float. Bob,
        // moved to 5 65 5, has his display at y 67.40.
        run("join Dave", "tick 40", "move Bob 5 65 5", "tick 1");
        String entities = run("entities");
        assertEquals(3, count(entities, "TEXT_DISPLAY"), entities);
        assertHas(entities, "TEXT_DISPLAY world 5.00 67.40 5.00 '¹'");

        // Slot 25 in the menu reached by slot 30 leaves one display; clicking it again restores
        // all three after 40 ticks.
        run("cmd Alice /clan", "click Alice 30", "tick 1", "click Alice 25", "tick 2");
        assertEquals(1, count(run("entities"), "TEXT_DISPLAY"));
        run("click Alice 25", "tick 40");
        assertEquals(3, count(run("entities"), "TEXT_DISPLAY"));
    }

    @Test
    void placeholdersAnswerEveryFamily() {
        twoClans();
        // Red gets 3000 in its treasury and Bob one kill, and Dave has no clan.
        run("join Dave", "money Alice 5000", "cmd Alice /clan deposit 3000", "kill Bob Carl");
        assertHas(run("papi Bob %clans_player_clan%|%clans_player_level%|%clans_player_kills%|%clans_player_balance%|%clans_player_rank%"),
                "papi: Red|¹|1|3000.00|1");
        // Placeholders of the other family look up the named player; an unknown name gives N/A.
        assertHas(run("papi Alice %clans_other_Carl_clan%|%clans_other_Carl_deaths%|%clans_other_Nobody_clan%"),
                "papi: Blue|1|N/A");
        assertHas(run("papi Alice %clans_top_1_overall_name%|%clans_top_2_kills_name%|%clans_top_1_balance_balance%"),
                "papi: Red|Blue|3000.00");
        // A third position with only two clans, and an unknown field, both give N/A.
        assertHas(run("papi Alice %clans_top1_name%|%clans_top2_kdr%|%clans_top1_leader%|%clans_top1_score%|%clans_top3_name%|%clans_top1_bogus%"),
                "papi: Red|0.00|Alice|130.00|N/A|N/A");
        assertHas(run("papi Bob %clans_player_clan_name%|%clans_player_clan_level%|%clans_player_clan_members%|%clans_player_clan_score%"),
                "papi: Red|1|2|130.00");
        // A clanless player gets the no-clan text as the clan name and 0.00 as the balance.
        assertHas(run("papi Dave %clans_player_clan_name%|%clans_player_clan_balance%"), "papi: You are not in a clan.|0.00");
    }

    @Test
    void topPlaceholdersDescribeOneClan() {
        twoClans();
        // The first lookup runs before Carl deposits 40000. Afterwards position 1 must still name
        // Red with Alice and position 2 Blue with Carl, so each position's name and leader belong
        // to the same clan.
        run("papi Alice %clans_top1_name%", "money Carl 50000", "cmd Carl /clan deposit 40000");
        assertHas(run("papi Alice %clans_top1_name%|%clans_top1_leader%|%clans_top2_name%|%clans_top2_leader%"),
                "papi: Red|Alice|Blue|Carl");
    }

    @Test
    void membersMenuAddsOnlyTheSessionTimeNotYetCredited() throws ReflectiveOperationException {
        twoClans();
        Object plugin = org.bukkit.Bukkit.getPluginManager().getPlugin("ValneLix");
        Object listener = plugin.getClass().getMethod("getPlayerListener").invoke(plugin);
        // Reaches the listener's private joinTimes map by reflection, so Alice's join time can be
        // moved back.
        java.lang.reflect.Field joinTimes = listener.getClass().getDeclaredField("joinTimes");
        joinTimes.setAccessible(true);
        // Alice has been online for 61 s of real time when the per-minute timer credits her minute.
        @SuppressWarnings("unchecked")
        java.util.Map<java.util.UUID, Long> times = (java.util.Map<java.util.UUID, Long>) joinTimes.get(listener);
        times.put(org.bukkit.Bukkit.getPlayerExact("Alice").getUniqueId(), System.currentTimeMillis() - 61000L);
        run("tick 1200");
        // The timer has already credited one minute, so the menu may add only the uncredited rest:
        // 60 s credited plus 1 s left over shows 0h 1m, not 0h 2m.
        assertHas(membersMenu(), "'[Leader] Alice' [-------------------- |  | Online | Time played: 0h 1m");
    }
}

/*
 * Covers the plugin's life cycle and what it keeps on disk: each test drives the server with
 * console lines, then reads or writes files under plugins/ValneLix in the test's own folder
 * through data(), read() and write(), often across restart(). Persistence tests save a clan file,
 * restart and compare the file again with createdAt cut out, so a load followed by a save must
 * give back the same text. The rest checks bare /clan, help, tab completion, a broken clan file
 * and language fallback through printed lines.
 */
package com.valnelix;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Start and stop, persistence, bare /clan, help and tab completion.
 */
class StartJobsTest extends StandinTest {

    /**
     * Paths are relative to the plugin's data folder inside the temp folder of the current test.
     */
    private File data(String path) {
        return new File(dir, "plugins/ValneLix/" + path);
    }

    private String read(String path) throws IOException {
        return Files.readString(data(path).toPath(), StandardCharsets.UTF_8);
    }

    private void write(String path, String text) throws IOException {
        // Parent folders such as clans or languages are made first, since the file may be the
        // first in its folder; an existing file is overwritten.
        data(path).getParentFile().mkdirs();
        Files.writeString(data(path).toPath(), text, StandardCharsets.UTF_8);
    }

    @Test
    void startWritesDefaultsAndLoadsTheSavedClans() throws IOException {
        // With no lines, run still returns what the server printed while starting.
        String log = run();
        assertHas(log, "[ValneLix] INFO Loaded 0 clan(s)");
        assertHas(log, "[ValneLix] INFO Cleaned up 0 leftover hologram(s).");
        assertHas(log, "ValneLix has been enabled!");
        assertLacks(log, "SEVERE");
        String config = read("config.yml");
        assertHas(config, "clan_name:");
        assertHas(config, "format: '%clans_player_tag%%clans_player_level%'");

        // The restart must load the new clan from its file, and after Alice rejoins the
        // placeholder resolves her clan name.
        run("join Alice op", "cmd Alice /clan create Wolf");
        restart();
        assertHas(run(), "Loaded 1 clan(s)");
        assertHas(run("join Alice", "papi Alice %clans_player_clan%"), "papi: Wolf");
    }

    @Test
    void stopFlushesOpenStoragesAndSavesEveryClan() throws IOException {
        // 1200 ticks at 20 per second is 60 seconds, which Bear's file later holds as 60000
        // milliseconds; it stays below the 6000-tick periodic save.
        run("join Alice op", "join Bob", "join Carol op",
                "cmd Alice /clan create Wolf", "cmd Bob /clan join Wolf", "cmd Carol /clan create Bear",
                "tick 1200",
                "cmd Bob /clan storage", "give Bob GOLD_INGOT 7", "click Bob 81", "click Bob 5");
        // Read while the server runs, the files still lack the storage item and the play time.
        assertLacks(read("clans/Wolf.yml"), "GOLD_INGOT");
        assertHas(read("clans/Bear.yml"), "onlineTime: 0\n");
        // Stopping writes both, with Bob's storage still open.
        server.stop();
        assertHas(read("clans/Wolf.yml"), "type: GOLD_INGOT");
        assertHas(read("clans/Bear.yml"), "onlineTime: 60000\n");
    }

    @Test
    void clanDataSurvivesARestart() throws IOException {
        // kill Bob Carol gives Bob the one kill that the clan info and his stats show later.
        run("join Alice op", "join Bob", "join Carol", "money Alice 100000",
                "cmd Alice /clan create Wolf &c", "cmd Bob /clan join Wolf", "cmd Alice /clan deposit 6000",
                "move Alice 10 64 10", "cmd Alice /clan house set",
                "cmd Alice /clan storage", "give Alice DIAMOND 5", "click Alice 81", "click Alice 3", "tick 1",
                "cmd Alice /clan coat", "give Alice SHIELD", "click Alice 81", "click Alice 13", "tick 1",
                "cmd Alice /clan", "click Alice 30", "click Alice 22", "give Alice DIAMOND_HELMET",
                "click Alice 81", "click Alice 20", "tick 1",
                "cmd Alice /clan", "click Alice 30", "click Alice 19", "tick 1", "click Alice 31", "tick 1",
                "click Alice 25", "tick 1",
                "cmd Alice /clan", "click Alice 25", "click Alice 11",
                "dialog Alice Save priority=30 treasury_withdraw=true", "tick 1",
                "kill Bob Carol");
        // Twenty zombies are spawned in one run and their numbers taken from the '#' ids it
        // prints; the same list is then refilled with Alice's kills and Bob's 100 broken stone
        // blocks, the progress that lets the upgrade reach level 2.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 20; i++) lines.add("spawn ZOMBIE");
        Matcher ids = Pattern.compile("#(\\d+)").matcher(run(lines.toArray(new String[0])));
        lines.clear();
        while (ids.find()) lines.add("kill Alice " + ids.group(1));
        for (int i = 0; i < 100; i++) lines.add("break Bob STONE");
        run(lines.toArray(new String[0]));
        assertHas(run("cmd Alice /clan upgrade", "click Alice 22", "tick 1", "craft Bob BREAD 3", "tick 100"),
                "[Alice] The clan reached level 2!");
        restart();
        // createdAt holds a timestamp and is cut out, so only the rest of the file is compared
        // after the next restart.
        String saved = read("clans/Wolf.yml").replaceAll("createdAt: \\d+", "");

        String out = run("join Alice", "join Bob", "cmd Alice /clan info",
                "cmd Alice /clan", "click Alice 30", "show Alice", "cmd Alice /clan storage", "show Alice",
                "cmd Alice /clan", "click Alice 25", "show Alice", "click Alice 11", "show Alice", "close Alice",
                "cmd Alice /clan upgrade", "click Alice 31", "tick 1", "show Alice");
        assertHas(out, "[Alice] Level: 2");
        assertHas(out, "[Alice] Kills: 1");
        assertHas(out, "[Alice] Treasury: 1000.00");
        assertHas(out, "13: SHIELD x 1 'Coat of arms'");
        assertHas(out, "19: RED_DYE x 1 'Access: closed'");
        assertHas(out, "Helmet: set");
        assertHas(out, "'Holograms: off'");
        assertHas(out, "'Friendly fire: on'");
        assertHas(out, "3: DIAMOND x 5");
        assertHas(out, "'Bob' [-------------------- |  | Online | Time played: 0h 0m |  | Money | Deposited: 0.00 "
                + "| Withdrawn: 0.00 |  | Combat | Kills: 1 | Deaths: 0");
        assertHas(out, "input priority number 'Priority' 0.0..100.0 = 30.0");
        assertHas(out, "input treasury_withdraw bool 'Withdraw' = true");
        assertHas(out, "Progress: 3/32");
        assertHas(read("clans/Wolf.yml"), "house:\n  world: world\n  x: 10.0");
        restart();
        // A second load and save must reproduce the file text.
        assertEquals(saved, read("clans/Wolf.yml").replaceAll("createdAt: \\d+", ""));
    }

    @Test
    void raidCountersSurviveARestart() throws IOException {
        // Lowering min-clan-level to 1 lets the new level-1 clan start a raid; it takes effect
        // after the restart.
        write("config.yml", read("config.yml").replace("raids:\n", "raids:\n  min-clan-level: 1\n"));
        restart();
        run("join Alice op", "money Alice 10000", "cmd Alice /clan create Wolf", "cmd Alice /clan deposit 6000",
                "cmd Alice /clan raids", "click Alice 20", "tick 1300");
        restart();
        String saved = read("clans/Wolf.yml").replaceAll("createdAt: \\d+", "");
        // The raid count is read from the saved file, must not be zero, and must match the number
        // in the raid stats menu.
        Matcher raids = Pattern.compile("totalRaids: (\\d+)").matcher(saved);
        raids.find();
        assertLacks(saved, "totalRaids: 0");
        assertHas(run("join Alice", "cmd Alice /clan raids", "click Alice 24", "tick 1", "show Alice"),
                "Raids: " + raids.group(1));
        restart();
        assertEquals(saved, read("clans/Wolf.yml").replaceAll("createdAt: \\d+", ""));
    }

    @Test
    void periodicSaveAndRankingTaskRunOnTheirTimers() throws IOException {
        run("join Alice op", "cmd Alice /clan create Wolf");
        assertLacks(run("cmd Alice /clan info"), "Ranking");
        // At 5999 ticks nothing is saved; one more tick reaches 6000, where the save writes
        // Alice's play time and the ranking task gives Wolf rank 1.
        run("tick 5999");
        assertHas(read("clans/Wolf.yml"), "onlineTime: 0\n");
        run("tick 1");
        assertLacks(read("clans/Wolf.yml"), "onlineTime: 0\n");
        assertHas(run("cmd Alice /clan info"), "[Alice] Ranking: #1");
    }

    @Test
    void bareClanOpensTheMenuThatFitsTheSender() {
        // An op in a clan gets the clan menu, a player without one the paged clan list, and the
        // console only usage or a players-only reply, never an internal error.
        run("join Alice op", "join Bob", "cmd Alice /clan create Wolf");
        assertHas(run("cmd Alice /clan", "show Alice"), "inventory 'Clan Menu'");
        assertHas(run("cmd Bob /clan", "show Bob"), "inventory 'Clans (Page 1)'");
        assertHas(run("console /clan"), "[console] Usage: /clans <subcommand>");
        String console = run("console /clan create Bear", "console /clan info");
        assertHas(console, "[console] Only players can use this command.");
        assertLacks(console, "internal error");
    }

    @Test
    void helpAndUnknownSubcommandsShowTheHelpLines() {
        run("join Bob");
        // The console sees the reload line and Bob does not; an unknown subcommand prints the same
        // help.
        String console = run("console /clan help");
        assertHas(console, "[console] Clan commands");
        assertHas(console, "[console] /clan reload - reload the configuration");
        String bob = run("cmd Bob /clan whatever");
        assertHas(bob, "[Bob] Clan commands");
        assertHas(bob, "[Bob] /clan coat - set the coat of arms");
        assertLacks(bob, "/clan reload");
    }

    @Test
    void tabCompletionOffersSubcommandsAndTheirArguments() {
        run("join Alice op", "join Bob", "join Bobby");
        // Only the op Alice is offered admin and tphere; after house the two actions follow, and
        // invite completes names from the typed prefix.
        String alice = run("tab Alice /clan ");
        assertHas(alice, "tab: create, join, leave, invite, accept, decline, house, treasury, upgrade, top, info");
        assertHas(alice, "admin, tphere");
        assertLacks(run("tab Bob /clan "), "admin");
        assertHas(run("tab Alice /clan house "), "tab: set, tp");
        assertHas(run("tab Bob /clan invite b"), "tab: Bobby");
        // Past the last argument of house tp the reply is exactly the empty list.
        assertEquals("tab: ", run("tab Alice /clan house tp x"));
    }

    @Test
    void aBrokenClanFileIsSkippedAndTheOthersLoad() throws IOException {
        run("join Alice op", "cmd Alice /clan create Wolf");
        // A leader that is not a UUID makes this file fail to load; the error is logged as SEVERE
        // and the other clan still loads.
        write("clans/Bad.yml", "name: Bad\nleader: not-a-uuid\n");
        restart();
        String log = run();
        assertHas(log, "SEVERE Error loading clan");
        assertHas(log, "Loaded 1 clan(s)");
    }

    @Test
    void languagesNotShippedFallBackToEnglishAndAnAddedOneFollowsThePlayer() throws IOException {
        // Only the English file is written to the languages folder.
        assertEquals(List.of("en.yml"), List.of(data("languages").list()));
        write("config.yml", read("config.yml").replace("per-player-locale: false", "per-player-locale: true"));
        // The German file sets one key; the saved-permissions message it lacks comes out in
        // English.
        write("languages/de.yml", "dialogs:\n  permissions:\n    priority: Rang\n");
        restart();
        String out = run("join Alice op", "join Bob", "locale Alice de_de", "quit Alice", "join Alice",
                "cmd Alice /clan create Wolf", "cmd Bob /clan join Wolf",
                "cmd Alice /clan", "click Alice 25", "click Alice 11", "show Alice",
                "dialog Alice Save priority=5", "tick 1");
        assertHas(out, "input priority number 'Rang'");
        assertHas(out, "[Alice] Permissions of Bob saved.");
    }
}

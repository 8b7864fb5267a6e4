/*
 * Scripts scenarios for clan settings, the coat of arms, clan armour, the admin dashboard, /clan
 * tphere, /clan reload and the admin tools. It checks printed output, packets sent to players, and
 * the clan files saved under plugins/ValneLix. The clan helper here lets members use /clan join
 * directly and returns nothing, while thirtyClans fills the admin dashboard with two pages.
 * Several tests rewrite the default config or language file in dir, or read a saved clan file
 * after restart. These tests depend on exact text in those files.
 */
package com.valnelix;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Clan jobs J21-J26 and J41: settings, coat of arms, clan armour, admin dashboard, /clan tphere, /clan reload and
 * the admin clan tools, with a leader and a member who holds only some permissions.
 */
class ClanSettingsAdminJobsTest extends StandinTest {

    /** Lead founds Alpha; each name joins the server and the clan. */
    private void clan(String... members) {
        List<String> lines = new ArrayList<>(List.of("join Lead", "money Lead 100000", "cmd Lead /clan create Alpha"));
        for (String m : members) {
            // Joining needs no invitation because a new clan starts open. The settings test needs
            // one toggle to close it.
            lines.addAll(List.of("join " + m, "cmd " + m + " /clan join Alpha"));
        }
        run(lines.toArray(new String[0]));
    }

    /** Lead saves these permission-dialog values for the member in slot 11 of the members menu. */
    private void grantMem(String values) {
        // Slot 11 of the members list is the first member after Lead, which is Mem here.
        run("cmd Lead /clan", "click Lead 25", "click Lead 11", "dialog Lead 1 " + values, "tick 2");
    }

    @Test
    void settingsRenameTagAccessFriendlyFireAndHolograms() {
        clan("Mem");
        // Mem gets change_pvp only, which the second half of the test uses to split allowed and
        // refused settings.
        grantMem("change_pvp=true");
        // In the settings menu (slot 30), slot 10 renames, 16 sets the tag colour, 19 toggles open
        // or closed, 31 toggles friendly fire and 25 toggles holograms.
        String out = run("cmd Lead /clan", "click Lead 30", "click Lead 10", "dialog Lead 1 clanName=Bravo", "tick 2",
                "click Lead 16 right", "click Lead 16 left", "click Lead 19", "click Lead 31", "click Lead 25",
                "show Lead");
        assertHas(out, "[Lead] Clan renamed from Alpha to Bravo.");
        assertHas(out, "[Lead] Tag colour saved: Bravo");
        assertHas(out, "[Lead] The clan is now closed.");
        assertHas(out, "[Lead] Friendly fire turned on.");
        assertHas(out, "[Lead] Holograms turned off.");
        assertHas(out, "■ Red (selected)");
        // Mem is refused the rename and the access toggle but may use friendly fire, which flips
        // Lead's "on" back to off.
        out = run("cmd Mem /clan", "click Mem 30", "click Mem 10", "click Mem 19", "click Mem 31");
        assertHas(out, "[Mem] You do not have permission to do that.");
        assertLacks(out, "[Mem] The clan is now");
        assertHas(out, "[Mem] Friendly fire turned off.");
    }

    @Test
    void renameKeepsMemberDataQuestProgressInvitationsAndOpenStorage() throws Exception {
        clan("Mem");
        // The deposit, the quest step, Out's pending invitation and Mem's open storage all exist
        // before the rename.
        run("join Out", "money Mem 1000", "give Mem EMERALD 2", "cmd Mem /clan deposit 100", "break Mem STONE",
                "cmd Lead /clan invite Out", "cmd Mem /clan storage",
                "cmd Lead /clan", "click Lead 30", "click Lead 10", "dialog Lead 1 clanName=Bravo", "tick 2",
                "click Mem 81", "click Mem 0");
        // Mem's clicks after the rename still reach the clan storage, where Lead finds the two
        // emeralds.
        assertHas(run("cmd Lead /clan storage", "show Lead"), "0: EMERALD x 2");
        // The invitation sent under the old name is accepted under the new one.
        assertHas(run("cmd Out /clan accept Bravo"), "[Out] You joined the clan Bravo.");
        restart();
        // After the restart the clan file is saved under the new name, with Mem's contribution and
        // the quest progress inside it.
        String saved = Files.readString(new File(dir, "plugins/ValneLix/clans/Bravo.yml").toPath());
        assertHas(saved, "contributedMoney: 100.0");
        assertHas(saved, "quest_progress:");
        assertHas(run("join Lead", "cmd Lead /clan storage", "show Lead"), "0: EMERALD x 2");
    }

    @Test
    void coatOfArmsIsSetReplacedAndRemoved() {
        clan("Mem");
        run("give Lead DIAMOND 3", "give Lead EMERALD 1");
        // Slot 81 picks up Lead's diamonds, and slot 13 takes one of them as the coat.
        String out = run("cmd Lead /clan coat", "click Lead 81", "click Lead 13", "tick 1", "show Lead");
        assertHas(out, "[Lead] The coat of arms was updated.");
        assertHas(out, "13: DIAMOND x 1");
        // Slot 82 holds the emerald. Placing it on the coat sends the old diamond back, so all
        // three diamonds are in the inventory again.
        out = run("close Lead", "cmd Lead /clan", "click Lead 30", "click Lead 82", "click Lead 13", "tick 1",
                "show Lead", "inv Lead");
        assertHas(out, "13: EMERALD x 1 'Coat of arms'");
        assertHas(out, "0: DIAMOND x 3");
        // A shift-left click removes the coat, returns the emerald to inventory slot 1 and leaves
        // an item frame in slot 13.
        out = run("click Lead 13 shift_left", "tick 1", "show Lead", "inv Lead");
        assertHas(out, "[Lead] The coat of arms was removed.");
        assertHas(out, "13: ITEM_FRAME");
        assertHas(out, "1: EMERALD x 1");
        assertHas(run("cmd Mem /clan coat", "show Mem"), "[Mem] You do not have permission to do that.\nno inventory open");
        // emblem is another name for the coat command and gets the same clan check.
        assertHas(run("join Out", "cmd Out /clan emblem", "show Out"), "[Out] You are not in a clan.\nno inventory open");
    }

    @Test
    void coatOfArmsLosesNoItemsToADragOrAFullInventory() {
        clan();
        // A drag over the coat slot and a button is refused whole
        assertHas(run("give Lead EMERALD 4", "cmd Lead /clan", "click Lead 30", "click Lead 81", "drag Lead 13,22",
                "tick 1", "close Lead", "inv Lead"), "0: EMERALD x 4");
        // The old coat has no room to come back to, so it stays
        String out = run("give Lead DIAMOND 1", "cmd Lead /clan coat", "click Lead 82", "click Lead 13", "tick 1",
                "give Lead STONE 2240", "click Lead 81 right", "click Lead 13", "tick 1", "show Lead");
        // The inventory is full: 4 emeralds in one slot and 2240 stone, which is 35 stacks of 64.
        // The right click takes half the emeralds, 2, and with no free slot for the old diamond
        // the coat stays and the emeralds remain on the cursor.
        assertHas(out, "13: DIAMOND x 1");
        assertHas(out, "cursor: EMERALD x 2");
    }

    @Test
    void clanArmourIsShownToClanMatesOnlyAndCanBeTurnedOff() {
        clan("Mem");
        grantMem("change_pvp=true");
        run("join Out", "give Lead DIAMOND_HELMET 1", "cmd Lead /clan", "click Lead 30", "click Lead 22",
                "click Lead 81", "click Lead 20", "tick 2", "close Lead", "wear Lead IRON_CHESTPLATE");
        String mem = run("packets Mem");
        // The equipment packets Mem receives show Lead with the clan helmet named after the clan,
        // alongside the chestplate Lead really wears.
        assertHas(mem, "HEAD=DIAMOND_HELMET 'Clan armor: Alpha'");
        assertHas(mem, "HEAD=DIAMOND_HELMET CHEST=IRON_CHESTPLATE");
        // A player outside the clan gets Lead's real equipment, with no helmet.
        assertHas(run("packets Out"), "packet Out: ENTITY_EQUIPMENT entity=1 HEAD=AIR CHEST=IRON_CHESTPLATE");
        String out = run("cmd Lead /clan", "click Lead 30", "click Lead 22", "click Lead 31", "packets Mem");
        assertHas(out, "[Lead] Clan armor turned off.");
        // After armour is turned off, the last packet Mem receives shows Lead's real gear again.
        assertTrue(out.trim().endsWith("HEAD=AIR CHEST=IRON_CHESTPLATE LEGS=AIR FEET=AIR OFFHAND=AIR"), out);
        // change_pvp does not cover the armour menu.
        assertHas(run("cmd Mem /clan", "click Mem 30", "click Mem 22"), "[Mem] You do not have permission to do that.");
    }

    /** Admin (op) and Plain join; P1 to P30 found the clans C1 to C30, two dashboard pages. */
    private void thirtyClans() {
        List<String> lines = new ArrayList<>(List.of("join Admin op", "join Plain"));
        for (int i = 1; i <= 30; i++) {
            lines.addAll(List.of("join P" + i + " op", "cmd P" + i + " /clan create C" + i));
        }
        run(lines.toArray(new String[0]));
    }

    @Test
    void adminDashboardPagesAndManagesAnyClan() {
        thirtyClans();
        assertHas(run("cmd Plain /clan admin", "tick 1"), "[Plain] You do not have permission to do that.");
        // Slot 53 pages forward and slot 45 back. With thirty clans the book in slot 49 counts two
        // pages.
        String out = run("cmd Admin /clan admin", "tick 1", "click Admin 53", "show Admin");
        assertHas(out, "49: BOOK x 1 'Page 2/2'");
        assertHas(run("click Admin 45", "show Admin"), "49: BOOK x 1 'Page 1/2'");
        // Slot 10 opens the first clan, whose settings the admin can change like a leader, turning
        // the clan closed with a red dye in slot 19.
        out = run("click Admin 10", "tick 1", "click Admin 30", "click Admin 19", "show Admin");
        assertHas(out, "[Admin] The clan is now closed.");
        assertHas(out, "19: RED_DYE");
    }

    @Test
    void adminDashboardSearchIsKeptByRefreshAndPages() {
        thirtyClans();
        // The search text is shown in lower case. After the refresh in slot 46 the filter still
        // holds, C3 is gone and one page remains.
        String out = run("cmd Admin /clan admin", "tick 1", "click Admin 4", "dialog Admin Confirm clanName=C2", "tick 2",
                "click Admin 46", "show Admin");
        assertHas(out, "5: PAPER x 1 'Search: c2'");
        assertHas(out, "49: BOOK x 1 'Page 1/1'");
        assertLacks(out, "'C3 Lv.1'");
        // Searching "c" matches all thirty clans, so two pages return and the filter survives
        // paging.
        out = run("click Admin 4", "dialog Admin Confirm clanName=c", "tick 2", "click Admin 53", "show Admin");
        assertHas(out, "5: PAPER x 1 'Search: c'");
        assertHas(out, "49: BOOK x 1 'Page 2/2'");
    }

    @Test
    void adminModeEndsWithTheNextCommand() {
        run("join Admin op", "join Boss", "money Boss 10000", "cmd Admin /clan create Own",
                "cmd Boss /clan create Rich", "cmd Boss /clan deposit 500");
        // Slot 11 opens Rich from the dashboard before the window is closed.
        run("cmd Admin /clan admin", "tick 1", "click Admin 11", "tick 1", "close Admin");
        String out = run("cmd Admin /clan treasury", "click Admin 24", "dialog Admin 1 clanName=100", "tick 2",
                "cmd Boss /clan info");
        // The next command works on the admin's own clan Own, whose treasury is 0, so Rich keeps
        // its 500.
        assertHas(out, "[Admin] Not enough money in the treasury. Balance: 0.00");
        assertHas(out, "[Boss] Treasury: 500.00");
    }

    @Test
    void tphereTeleportsTheClansOnlineMembersToTheAdmin() {
        clan("Mem");
        run("join Admin op", "join Other", "money Other 5000", "cmd Other /clan create Beta", "move Admin 100 70 100");
        assertHas(run("cmd Lead /clan tphere"), "[Lead] You do not have permission to do that.");
        // Slot 10 is Alpha, whose two online members move to the admin, while Other in Beta stays
        // at spawn.
        String out = run("cmd Admin /clan tphere", "click Admin 10", "where Lead", "where Mem", "where Other");
        assertHas(out, "[Admin] Teleported 2 members of Alpha to you.");
        assertHas(out, "Lead at world 100.00 70.00 100.00");
        assertHas(out, "Mem at world 100.00 70.00 100.00");
        assertHas(out, "Other at world 0.50 65.00 0.50");
    }

    @Test
    void adminToolsSaveAndGiveTheKitClearInventoriesAndTransferLeadership() throws Exception {
        clan("Mem");
        run("join Admin op", "join Loner", "give Admin DIAMOND 5", "give Mem DIRT 10", "give Loner STONE 2");
        // The first click on slot 16 reports that no kit exists. Slot 15 then stores one from the
        // admin's five diamonds, and slot 16 hands it to Lead and Mem.
        String out = run("cmd Admin /clan admin", "tick 1", "click Admin 10", "tick 1", "click Admin 16",
                "click Admin 15", "click Admin 16", "inv Mem", "inv Loner");
        assertHas(out, "[Admin] The clan has no kit yet.");
        assertHas(out, "[Admin] Gave the clan kit to 2 members.");
        // Mem's dirt is gone and only the kit remains, while Loner, who is in no clan, keeps the
        // stone.
        assertHas(out, "inventory of Mem\n  0: DIAMOND x 5\ninventory of Loner\n  0: STONE x 2");
        assertHas(Files.readString(new File(dir, "plugins/ValneLix/clans/Alpha.yml").toPath()), "kit:");
        // Slot 14 clears the inventories of all clan members.
        assertHas(run("click Admin 14", "inv Lead", "inv Mem"), "inventory of Lead\ninventory of Mem");
        run("join Other", "money Other 5000", "cmd Other /clan create Beta");
        // Other already leads Beta and cannot take over Alpha.
        out = run("click Admin 31", "dialog Admin Confirm clanName=Other", "tick 2");
        assertHas(out, "[Admin] Could not transfer leadership.");
        out = run("cmd Admin /clan admin", "tick 1", "click Admin 10", "tick 1",
                "click Admin 31", "dialog Admin Confirm clanName=Mem", "tick 2");
        assertHas(out, "[Admin] Leadership of Alpha passed to Mem.");
        assertHas(out, "[Mem] You are now the leader of Alpha.");
        // After the restart Mem's /clan menu shows these items, so the new leadership was saved.
        restart();
        out = run("join Mem", "cmd Mem /clan", "show Mem");
        assertHas(out, "40: LAVA_BUCKET");
        assertHas(out, "14: GOLDEN_SWORD");
    }

    @Test
    void reloadReadsTheChangedFilesOnlyWithThePermission() throws Exception {
        run("join Rel", "join Plain", "perm Rel valnelix.reload true", "money Rel 500");
        assertHas(run("cmd Plain /clan reload"), "[Plain] You do not have permission to do that.");
        File lang = new File(dir, "plugins/ValneLix/languages/en.yml");
        // The reload message and the creation price are rewritten on disk. A reload must pick up
        // both without a restart.
        Files.writeString(lang.toPath(), Files.readString(lang.toPath())
                .replace("Configuration and language files reloaded.", "All read anew."));
        File config = new File(dir, "plugins/ValneLix/config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("price: 1000.0", "price: 10.0"));
        String out = run("cmd Rel /clan reload", "cmd Rel /clan create Zed");
        assertHas(out, "[Rel] All read anew.");
        // Rel has 500, enough only because the price dropped from 1000 to 10.
        assertHas(out, "[Rel] Clan created for 10.00!");
        // The console may reload as well.
        assertHas(run("console /clan reload"), "[console] All read anew.");
    }

    @Test
    void reloadReadsLevelsAndRaidSettings() throws Exception {
        clan();
        run("perm Lead valnelix.reload true");
        File config = new File(dir, "plugins/ValneLix/config.yml");
        // replaceFirst changes only the first max_members entry. The (?m) flag lets ^ match the
        // start of the raids line, so the level rule is inserted under it.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replaceFirst("max_members: 5", "max_members: 2")
                .replaceFirst("(?m)^raids:\n", "raids:\n  min-clan-level: 1\n"));
        String out = run("cmd Lead /clan reload", "cmd Lead /clan raids", "click Lead 20", "cmd Lead /clan upgrade",
                "show Lead");
        assertHas(out, "Current level: 1 | Member limit: 2 |");
        // The raid now fails on money, not on level, which shows the level 1 rule was read.
        assertHas(out, "[Lead] The clan treasury needs 5000 to start a raid.");
    }

    @Test
    void anArmourChangeIsAnnouncedOnceToTheEditor() {
        clan();
        String out = run("give Lead GOLDEN_HELMET 1", "cmd Lead /clan", "click Lead 30", "click Lead 22",
                "click Lead 81", "click Lead 20", "tick 2");
        String updated = "[Lead] The clan armor was updated.";
        assertHas(out, updated);
        // The first and last index of the message are equal only when it appears exactly once.
        assertTrue(out.indexOf(updated) == out.lastIndexOf(updated), out);
    }

    @Test
    void aRenamedClanKeepsItsRankingPlace() {
        clan();
        // The ranking is opened once before the rename, so the check covers a ranking that existed
        // under the old name.
        run("cmd Lead /clan top", "cmd Lead /clan", "click Lead 30", "click Lead 10", "dialog Lead 1 clanName=Delta",
                "tick 2");
        assertHas(run("cmd Lead /clan top", "show Lead"), "10: GOLD_BLOCK x 1 '🥇 #1 Delta'");
    }
}

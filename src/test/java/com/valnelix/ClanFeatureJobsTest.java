/*
 * Drives a scripted server through clan scenarios and checks the text it prints. Each test passes
 * lines such as join, cmd, click, dialog, tick and move to the inherited run method, then matches
 * the returned output with assertHas or assertLacks. Two helpers set up the common state: a clan
 * Alpha led by Lead with invited members, and a permission grant made through the members menu.
 * Some tests call restart between runs to check that clan data written before it is read back
 * afterwards. Clicks in a script refer to slots of the menu that the line before them opened.
 */
package com.valnelix;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Clan feature jobs J14-J17, J19 and J20: house, treasury, storage, level upgrade, ranking, members and
 * permissions, with a leader and a member who holds only some permissions.
 */
class ClanFeatureJobsTest extends StandinTest {

    /** Lead founds Alpha with 100000 to spend; each name joins the server and the clan. */
    private String clan(String... members) {
        // Lead is given 100000 before creating the clan so the creation price can be paid from it.
        List<String> lines = new ArrayList<>(List.of("join Lead", "money Lead 100000", "cmd Lead /clan create Alpha"));
        for (String m : members) {
            // The invite line comes before the accept line so the member has a pending invitation
            // to answer.
            lines.addAll(List.of("join " + m, "cmd Lead /clan invite " + m, "cmd " + m + " /clan accept Alpha"));
        }
        return run(lines.toArray(new String[0]));
    }

    /** Lead opens the members menu and saves these dialog values for the member in slot 11. */
    private String grantMem(String values) {
        // In the /clan menu, slot 25 opens the members list. With Lead, Mem and Ann in the clan,
        // slot 10 is Lead, 11 is Mem and 12 is Ann. Button 1 submits the dialog, and tick 2 lets
        // the save run before the next script.
        return run("cmd Lead /clan", "click Lead 25", "click Lead 11", "dialog Lead 1 " + values, "tick 2");
    }

    @Test
    void houseTeleportWaitsFiveSecondsAndAMoveCancelsIt() {
        clan("Mem");
        assertHas(run("cmd Lead /clan house tp"), "[Lead] The clan house is not set.");
        // The house is set where Lead stands at this point, the spawn point 0.50 65.00 0.50 that
        // the later teleport lands on.
        assertHas(run("cmd Lead /clan house set"), "[Lead] Clan house set.");
        // Five seconds are 100 ticks. Lead moves three blocks at tick 40, before the wait ends, so
        // the teleport is cancelled and Lead stays at x 103.
        String out = run("move Lead 100 64 100", "cmd Lead /clan house tp", "tick 40", "move Lead 103 64 100",
                "tick 120", "where Lead");
        assertHas(out, "[Lead] Teleport cancelled: you moved.");
        assertHas(out, "Lead at world 103.00 64.00 100.00");
        // At tick 99 Lead has not moved yet. After 20 more ticks the 100-tick wait is over and
        // Lead is at the house.
        out = run("cmd Lead /clan house tp", "tick 99", "where Lead", "tick 20", "where Lead");
        assertHas(out, "Lead at world 103.00 64.00 100.00\n");
        assertHas(out, "[Lead] Welcome to the clan house!");
        assertHas(out, "Lead at world 0.50 65.00 0.50");
    }

    @Test
    void aHouseWorldIsLoadedFromItsFolderAndSkippedWhenTheFolderIsGone() {
        clan();
        // The house is set in the arena world, then Lead goes back to the main world so the arena
        // folder can later be deleted.
        run("move Lead 5 64 5 arena", "cmd Lead /clan house set", "move Lead 0 64 0 world");
        restart();
        assertHas(run("join Lead", "cmd Lead /clan house tp", "tick 120", "where Lead"), "Lead at arena");
        run("move Lead 0 64 0 world");
        // File.delete returns false for a directory that is not empty, so the test fails unless
        // the arena folder can really be removed.
        assertTrue(new File(dir, "arena").delete());
        restart();
        // After the restart the output must warn about the missing world, and the house then
        // counts as unset.
        assertHas(run(), "Clan house world 'arena' not found!");
        assertHas(run("join Lead", "cmd Lead /clan house tp"), "[Lead] The clan house is not set.");
    }

    @Test
    void memberHousePearlTeleportsOnlyWithTeleportPermission() {
        clan("Mem");
        run("cmd Lead /clan house set", "move Mem 20 64 20");
        // Slot 12 of a member's /clan menu is the house teleport. Without teleport_home it fails
        // at once.
        assertHas(run("cmd Mem /clan", "click Mem 12"), "[Mem] Teleport failed.");
        grantMem("teleport_home=true");
        // 120 ticks cover the 100-tick teleport wait.
        String out = run("cmd Mem /clan", "click Mem 12", "tick 120", "where Mem");
        assertHas(out, "[Mem] Welcome to the clan house!");
        assertHas(out, "Mem at world 0.50 65.00 0.50");
    }

    @Test
    void treasuryTakesDepositsAndWithdrawalsThroughTheEconomy() {
        clan("Mem");
        // "abc" is not a number, while 0 and -5 both fail the positive check, which produces two
        // messages. Slot 20 of the treasury menu deposits and slot 24 withdraws. The amount is
        // typed into a field named clanName.
        String out = run("cmd Lead /clan deposit abc", "cmd Lead /clan deposit 0", "cmd Lead /clan deposit -5",
                "cmd Lead /clan deposit 2000",
                "cmd Lead /clan treasury", "click Lead 20", "dialog Lead 1 clanName=300", "tick 2",
                "cmd Lead /clan treasury", "click Lead 20", "dialog Lead 2 clanName=10", "tick 2",
                "cmd Lead /clan treasury", "click Lead 24", "dialog Lead 1 clanName=250", "tick 2",
                "cmd Lead /clan treasury", "click Lead 24", "dialog Lead 1 clanName=99999", "tick 2",
                "cmd Lead /clan treasury", "click Lead 20", "dialog Lead 1 clanName=1e9", "tick 2",
                "cmd Lead /clan info");
        // Dialog button 2 is used for the 10 deposit, and that amount never reaches the treasury.
        assertHas(out, "[Lead] Invalid amount.");
        assertHas(out, "[Lead] The amount must be positive.\n[Lead] The amount must be positive.");
        assertHas(out, "[Lead] You deposited 2000.00 into the treasury.");
        assertHas(out, "[Lead] You deposited 300.00$ into the treasury.");
        assertLacks(out, "You deposited 10.00");
        assertHas(out, "[Lead] You withdrew 250.00$ from the treasury.");
        // The treasury holds 2000 + 300 - 250 = 2050, so withdrawing 99999 is refused.
        assertHas(out, "[Lead] Not enough money in the treasury. Balance: 2050.00");
        // 100000 - 2000 - 300 + 250 = 97950. The reported 96950 puts the creation price at 1000,
        // and 1e9 is far above it.
        assertHas(out, "[Lead] Not enough money. Your balance: 96950.00$");
        assertHas(out, "[Lead] Treasury: 2050.00");
    }

    @Test
    void storageIsSharedByMembersAndSurvivesARestart() {
        clan("Mem");
        // Slot 81 is Lead's own diamond stack. A shift-click moves all five into storage slot 0,
        // which Mem sees in the storage window already open.
        run("give Lead DIAMOND 5", "cmd Lead /clan storage", "cmd Mem /clan storage", "click Lead 81 shift_left",
                "tick 1");
        assertHas(run("show Mem"), "  0: DIAMOND x 5");
        // Mem picks up the stack and drops it in slot 7. After the restart it is found there, so
        // storage is saved per clan.
        run("click Mem 0", "click Mem 7", "tick 1", "close Mem", "close Lead");
        restart();
        assertHas(run("join Lead", "cmd Lead /clan storage", "show Lead"), "  7: DIAMOND x 5");
        assertHas(run("join Out", "cmd Out /clan storage"), "[Out] You are not in a clan.");
    }

    @Test
    void upgradeIsPaidFromTheTreasuryOnceTheQuestsAreDoneAndRaisesTheMemberCap() {
        // Lead plus four members make five, so P6's invitation fails while the limit is still 5.
        clan("Mem", "P3", "P4", "P5");
        assertHas(run("join P6", "cmd Lead /clan invite P6"), "[Lead] Could not send the invitation.");
        assertHas(run("cmd Mem /clan upgrade", "click Mem 22"), "[Mem] You may not upgrade the clan.");
        run("cmd Lead /clan deposit 5000");
        // 5000 in the treasury alone is not enough while the quests are unfinished.
        assertHas(run("cmd Lead /clan upgrade", "click Lead 22"),
                "[Lead] Complete the quests and have enough money in the treasury first.");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            String spawned = run("spawn ZOMBIE");
            // spawn prints the new entity id after '#'. It is cut out so the kill line can name
            // that zombie.
            lines.add("kill Lead " + spawned.substring(spawned.indexOf('#') + 1).trim());
        }
        for (int i = 0; i < 100; i++) {
            lines.add("break Lead STONE");
        }
        run(lines.toArray(new String[0]));
        String out = run("cmd Lead /clan upgrade", "click Lead 22", "tick 1", "cmd Lead /clan info");
        assertHas(out, "[Lead] The clan reached level 2!");
        assertHas(out, "[Lead] Member limit is now 10.");
        assertHas(out, "[Lead] Level: 2");
        // The upgrade empties the 5000 treasury to 0.00, so it cost exactly the deposit.
        assertHas(out, "[Lead] Treasury: 0.00");
        assertHas(run("cmd Lead /clan invite P6", "cmd P6 /clan accept Alpha"), "[Lead] P6 joined the clan!");
    }

    @Test
    void rankingOpensFromEveryAliasAndShowsAClansMembersReadOnly() {
        clan();
        // Beta's leader deposits 5000, and Beta is expected first in the ranking, ahead of Alpha
        // with its empty treasury.
        run("join Bob", "money Bob 100000", "cmd Bob /clan create Beta", "cmd Bob /clan deposit 5000", "tick 6000");
        for (String alias : List.of("top", "ranking", "rankings")) {
            assertHas(run("cmd Lead /clan " + alias, "show Lead"), "10: GOLD_BLOCK x 1 '🥇 #1 Beta'");
        }
        // A right click on a ranked clan opens it, and slot 0 then shows its members marked (R)
        // for read-only. Slot 40 returns to the ranking.
        String out = run("click Lead 10 right", "tick 1", "click Lead 0", "tick 1", "show Lead");
        assertHas(out, "inventory 'Members (Page 1) | Beta | (R)'");
        assertLacks(out, "| Alpha");
        assertHas(run("click Lead 40", "tick 1", "show Lead"), "inventory 'Clan Ranking'");
        assertHas(run("cmd Lead /clan", "click Lead 14", "show Lead"), "inventory 'Clan Ranking'");
    }

    @Test
    void permissionsDialogSavesPermissionsAndPriorityForThatMember() {
        clan("Mem", "Ann");
        String dialog = run("cmd Lead /clan", "click Lead 25", "click Lead 11", "show Lead");
        // The priority input runs from 0 to 100 and starts at 0.
        assertHas(dialog, "input priority number 'Priority' 0.0..100.0 = 0.0");
        assertHas(dialog, "input edit_priority bool");
        // Submitting with button 2 saves nothing, so Mem's treasury still lacks the withdraw
        // button in slot 24.
        assertLacks(run("dialog Lead 2 treasury_withdraw=true", "tick 2", "cmd Mem /clan treasury", "show Mem"),
                "24: REDSTONE_BLOCK");
        grantMem("priority=40 treasury_withdraw=true access_storage=true edit_permissions=true");
        String menu = run("cmd Mem /clan", "show Mem");
        assertHas(menu, "You may withdraw.");
        assertHas(menu, "23: CHEST x 1 'Clan storage'");
        assertHas(menu, "21: RED_STAINED_GLASS_PANE x 1 'Upgrades (locked)'");
        // Slot 10 is Lead, whose priority is above Mem's 40.
        assertHas(run("click Mem 25", "click Mem 10"), "[Mem] You cannot manage a member with equal or higher priority.");
        // Mem edits Ann in slot 12 and asks for priority 60, above Mem's own 40. The priority is
        // refused, yet the other values are still saved.
        String out = run("click Mem 12", "dialog Mem 1 priority=60 kick_member=true", "tick 2");
        assertHas(out, "[Mem] The priority must be lower than your own.");
        assertHas(out, "[Mem] Permissions of Ann saved.");
        // Mem was given withdraw rights only, so depositing is refused.
        assertHas(run("cmd Mem /clan treasury", "click Mem 20"), "[Mem] You may not deposit into the treasury.");
        restart();
        // After the restart Mem can still open the withdraw dialog, so the granted permissions
        // were written to disk.
        assertHas(run("join Mem", "cmd Mem /clan treasury", "click Mem 24", "show Mem"), "dialog 'Withdraw");
    }

    @Test
    void menusThatCannotShowTheirClanOpenNoWindow() {
        String out = run("join Out", "cmd Out /clan treasury", "show Out", "cmd Out /clan upgrade", "show Out");
        // For a player with no clan, each menu prints its message and then opens no window.
        assertHas(out, "[Out] You are not in a clan.\nno inventory open\n[Out] You are not in a clan.\nno inventory open");
    }
}

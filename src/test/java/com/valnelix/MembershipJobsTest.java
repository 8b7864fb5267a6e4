/*
 * Scripted tests of clan membership. Each test feeds player, command, click, dialog and tick lines
 * to run, which returns the text they produced, and checks that text with assertHas and
 * assertLacks. State carries over between run calls inside one test, so later scripts rely on the
 * players, clans and money set up by earlier ones, most often through wolves. Menus are driven by
 * slot numbers, and dialog answers are followed by tick lines before the outcome is read.
 */
package com.valnelix;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Membership jobs: create, delete, join, leave, invite, answer and cancel invitations, join
 * requests, kick and /clan info, from commands and menus.
 */
class MembershipJobsTest extends StandinTest {

    /** Alice (op) leads the open clan Wolves. */
    private void wolves(String... more) {
        // The extra lines go in a second run call after Wolves exists; called with no arguments,
        // it only sets up the clan.
        run("join Alice op", "cmd Alice /clan create Wolves");
        run(more);
    }

    @Test
    void createByCommandChargesThePriceAndChecksTheName() {
        // Bob first tries with no money and then gets 1500. The invalid name costs nothing: the
        // later success leaves 1500 - 1000 = 500, which the final create attempt reports.
        String out = run("join Bob", "cmd Bob /clan create Wolves", "money Bob 1500",
                "cmd Bob /clan create Bad-Name", "cmd Bob /clan create Wolves");
        assertHas(out, "[Bob] Not enough money! Price: 1000.00, you have: 0.00");
        assertHas(out, "[Bob] A clan name may only contain letters and digits.");
        assertHas(out, "[Bob] Clan created for 1000.00!");
        assertHas(run("cmd Bob /clan create Other"), "you have: 500.00");
    }

    @Test
    void createWithATakenNameGivesThePriceBack() {
        // Bob's lower-case knights clashes with Knights, yet his next create still succeeds out of
        // the same 1500, so the failed attempt gave the 1000 back.
        String out = run("join Alice op", "cmd Alice /clan create Knights", "join Bob", "money Bob 1500",
                "cmd Bob /clan create knights", "cmd Bob /clan create Other");
        assertHas(out, "[Bob] Could not create the clan.");
        assertHas(out, "[Bob] Clan created for 1000.00!");
        // Carol is already a member of Knights, so she cannot create a clan even with enough
        // money, and her info shows she stayed in Knights.
        out = run("join Carol", "cmd Carol /clan join Knights", "money Carol 1500",
                "cmd Carol /clan create Other", "cmd Carol /clan info");
        assertHas(out, "[Carol] Could not create the clan.");
        assertHas(out, "[Carol] Clan Knights");
    }

    @Test
    void createFromTheClanListTakesThePriceAndCancelCreatesNothing() {
        // Slot 41 of the clan list opens the name dialog; Cancel followed by two ticks must leave
        // Bob without a clan.
        String out = run("join Bob", "money Bob 1500", "cmd Bob /clan", "click Bob 41",
                "dialog Bob Cancel clanName=Wolves", "tick 2", "cmd Bob /clan info");
        assertHas(out, "[Bob] You are not in a clan.");
        // Confirm creates Wolves and charges 1000, as the 500 reported by the next create shows.
        out = run("cmd Bob /clan", "click Bob 41", "dialog Bob Confirm clanName=Wolves", "tick 2",
                "cmd Bob /clan create Other");
        assertHas(out, "[Bob] Clan created for 1000.00!");
        assertHas(out, "you have: 500.00");
        // Carol is already in Wolves when she cancels once and then confirms the lower-case
        // wolves, which is refused as taken. She stays in Wolves, and Bob gets no leave notice.
        out = run("join Carol", "money Carol 1500", "cmd Carol /clan", "cmd Carol /clan join Wolves", "click Carol 41",
                "dialog Carol Cancel", "tick 2", "click Carol 41", "dialog Carol Confirm clanName=wolves", "tick 2",
                "cmd Carol /clan info");
        assertHas(out, "[Carol] The name wolves is already taken.");
        assertHas(out, "[Carol] Clan Wolves");
        assertLacks(out, "[Bob] Carol left the clan.");
    }

    @Test
    void deleteIsForTheLeaderFromCommandOrMenu() {
        // Bob is an ordinary member, so his delete command is refused; Alice then deletes through
        // menu slot 40 and a Yes answer, and Bob is told.
        wolves("join Bob", "cmd Bob /clan join Wolves");
        assertHas(run("cmd Bob /clan delete"), "[Bob] Only the leader can delete the clan.");
        String out = run("cmd Alice /clan", "click Alice 40", "dialog Alice Yes", "tick 2",
                "cmd Bob /clan info");
        assertHas(out, "[Bob] Alice deleted the clan Wolves.");
        assertHas(out, "[Bob] You are not in a clan.");
    }

    @Test
    void joinEntersAnOpenClanAndOnlyRequestsAClosedOne() {
        wolves("join Bob", "join Carol");
        // An unknown name fails, while the lower-case wolves still finds Wolves.
        String out = run("cmd Bob /clan join Nope", "cmd Bob /clan join wolves");
        assertHas(out, "[Bob] You did not join the clan.");
        assertHas(out, "[Bob] You joined the clan!");
        // After Alice clicks slots 30 and 19, Carol's join only sends a request, Alice is told
        // about it, and no failure message appears.
        out = run("cmd Alice /clan", "click Alice 30", "click Alice 19", "cmd Carol /clan join Wolves");
        assertHas(out, "[Carol] Join request sent");
        assertHas(out, "[Alice] Carol wants to join the clan.");
        assertLacks(out, "[Carol] You did not join the clan.");
    }

    @Test
    void leaveIsRefusedToTheLeader() {
        wolves("join Bob", "cmd Bob /clan join Wolves");
        // The leader's leave command fails, while Bob leaves through menu slot 40 and a Yes
        // answer, and Alice gets the notice.
        String out = run("cmd Alice /clan leave", "cmd Bob /clan", "click Bob 40", "dialog Bob Yes", "tick 2");
        assertHas(out, "[Alice] Could not leave the clan.");
        assertHas(out, "[Bob] You left the clan Wolves.");
        assertHas(out, "[Alice] Bob left the clan.");
    }

    @Test
    void inviteByCommandAndFromTheInvitePlayerMenu() {
        wolves("join Bob", "join Carol", "join Dave", "cmd Bob /clan join Wolves");
        // Bob, a plain member, lacks invite rights; an unknown name gives Player not found; Carol
        // gets a clickable accept line.
        String out = run("cmd Bob /clan invite Carol", "cmd Alice /clan invite Nobody",
                "cmd Alice /clan invite Carol");
        assertHas(out, "[Bob] You may not invite players.");
        assertHas(out, "[Alice] Player not found.");
        assertHas(out, "[Carol] Click [ACCEPT] [/clan accept Wolves] to join Wolves.");
        // Slots 28 and 21 lead from the clan menu to the invite-player list, where the click on
        // slot 10 invites Dave.
        out = run("cmd Alice /clan", "click Alice 28", "click Alice 21", "click Alice 10");
        assertHas(out, "[Alice] Invitation sent to Dave.");
        assertHas(out, "[Dave] Click [DECLINE] [/clan decline Wolves] to decline Wolves.");
    }

    @Test
    void invitationsAreAnsweredByCommandAndFromMyInvitations() {
        wolves("join Bob", "join Carol", "join Dave",
                "cmd Alice /clan invite Bob", "cmd Alice /clan invite Carol", "cmd Alice /clan invite Dave");
        // accept nope fails, and accept wolves matches Wolves regardless of case. Dave accepts
        // from his invitations menu at slot 39 with a left click on slot 10. Carol's accept after
        // declining fails because the decline removed her invitation.
        String out = run("cmd Bob /clan accept nope", "cmd Bob /clan accept wolves", "cmd Carol /clan decline Wolves",
                "cmd Dave /clan", "click Dave 39", "click Dave 10 left", "cmd Carol /clan accept Wolves");
        assertHas(out, "[Bob] Could not accept the invitation.");
        assertHas(out, "[Bob] You joined the clan Wolves.");
        assertHas(out, "[Alice] Bob joined the clan!");
        assertHas(out, "[Carol] Invitation declined");
        assertHas(out, "[Dave] You joined the clan Wolves!");
        assertHas(out, "[Carol] Could not accept the invitation.");
    }

    @Test
    void aCancelledInvitationIsGoneForTheInvitee() {
        wolves("join Bob", "cmd Alice /clan invite Bob");
        // Alice cancels Bob's invitation through slots 28, 23 and 10; Bob's invitations menu then
        // shows the empty barrier in slot 22.
        String out = run("cmd Alice /clan", "click Alice 28", "click Alice 23", "click Alice 10",
                "cmd Bob /clan", "click Bob 39", "show Bob");
        assertHas(out, "[Alice] Invitation for Bob cancelled.");
        assertHas(out, "22: BARRIER x 1 'No invitations'");
    }

    @Test
    void joinRequestsFromTheClanListAreAnsweredOrWithdrawn() {
        // After Alice's clicks on slots 30 and 19, Bob, Carol and Dave each send a request by
        // clicking slot 10 in the clan list, and then Dave creates Bears.
        wolves("join Bob", "join Carol", "join Dave op", "cmd Alice /clan", "click Alice 30", "click Alice 19");
        run("cmd Bob /clan", "click Bob 10", "cmd Carol /clan", "click Carol 10",
                "cmd Dave /clan", "click Dave 10", "cmd Dave /clan create Bears");
        // Slot 32 opens Alice's request list, which must not list Dave now that he leads his own
        // clan.
        String out = run("cmd Alice /clan", "click Alice 32", "show Alice");
        assertLacks(out, "'Dave'");
        // A left click accepts the first request, Bob's, and a right click rejects the next,
        // Carol's. Bob's info then counts Alice and him, 2 members.
        out = run("click Alice 10 left", "tick 2", "click Alice 10 right", "tick 2");
        assertHas(out, "[Bob] The clan Wolves accepted your join request.");
        assertHas(out, "[Carol] Join request rejected");
        assertHas(run("cmd Bob /clan info"), "[Bob] Members: 2 (online: 2)");
    }

    @Test
    void kickTakesOnlyAMemberOfTheKickersClan() {
        // Bob leads Bears with Carol in it, and Dave is in Wolves.
        wolves("join Bob op", "join Carol", "join Dave", "cmd Bob /clan create Bears",
                "cmd Carol /clan join Bears", "cmd Dave /clan join Wolves");
        // Carol belongs to another clan, so Alice's kick fails and Carol stays in Bears.
        String out = run("cmd Alice /clan kick Carol", "cmd Carol /clan info", "cmd Alice /clan kick Nobody");
        assertHas(out, "[Alice] Could not kick this player.");
        assertHas(out, "[Carol] Clan Bears");
        assertHas(out, "[Alice] Player not found.");
        // In the members menu at slot 25, shift-right on slot 11 asks for confirmation: No
        // cancels, and Yes kicks Dave, who is told who kicked him.
        out = run("cmd Alice /clan", "click Alice 25", "click Alice 11 shift_right", "dialog Alice No", "tick 2",
                "click Alice 11 shift_right", "dialog Alice Yes", "tick 2", "cmd Dave /clan info");
        assertHas(out, "[Alice] Action cancelled.");
        assertHas(out, "[Dave] Kicked by: Alice");
        assertHas(out, "[Dave] You are not in a clan.");
        // Bob, as leader of Bears, can kick his own member Carol.
        assertHas(run("cmd Bob /clan kick Carol"), "[Bob] The player was kicked from the clan.");
    }

    @Test
    void infoShowsTheClanOrSaysThereIsNone() {
        // Bob's first info runs before he joins, and its output is not checked.
        wolves("join Bob", "cmd Bob /clan info", "cmd Bob /clan join Wolves");
        String out = run("cmd Bob /clan info");
        assertHas(out, "[Bob] Clan Wolves");
        assertHas(out, "[Bob] Members: 2 (online: 2)");
        assertHas(out, "[Bob] Treasury: 0.00");
        assertHas(run("join Carol", "cmd Carol /clan info"), "[Carol] You are not in a clan.");
    }

    @Test
    void aColouredTagIsShownInColourNotAsCodes() {
        // The tag argument &cBR must show as BR in info, with no raw &c anywhere in the output.
        String out = run("join Dave op", "cmd Dave /clan create Bears &cBR", "cmd Dave /clan info");
        assertHas(out, "[Dave] Tag: BR");
        assertLacks(out, "&c");
    }

    @Test
    void myInvitationsAcceptsAClanNamedWithColourCodes() {
        // Dave creates a clan whose name carries the colour code &c through the dialog and invites
        // Erin.
        run("join Dave op", "join Erin", "cmd Dave /clan", "click Dave 41", "dialog Dave Confirm clanName=&cRed",
                "tick 2", "cmd Dave /clan invite Erin");
        // Erin accepts from her invitations menu with a left click on slot 10; two members in her
        // info prove that the coloured name matched.
        String out = run("cmd Erin /clan", "click Erin 39", "tick 1", "click Erin 10 left", "tick 2", "cmd Erin /clan info");
        assertHas(out, "[Erin] Members: 2 (online: 2)");
    }

    @Test
    void laterPagesOfTheClanListAndInvitePlayerMenuTakeClicks() {
        // Twenty-two open clans, each led by its own op player, for Zed to browse. Clicking slot
        // 44 and then slot 10 must join one and leave nothing on his cursor.
        for (int i = 1; i <= 22; i++) {
            run("join P" + i + " op", "cmd P" + i + " /clan create C" + i);
        }
        String out = run("join Zed", "cmd Zed /clan", "click Zed 44", "click Zed 10", "inv Zed");
        assertHas(out, "[Zed] You joined a clan");
        assertLacks(out, "cursor:");
        // Twenty-eight clanless players fill P1's invite-player list. Every head from Q1 to Q28
        // must appear across the two shown views, and slot 10 after slot 44 invites Q27.
        for (int i = 1; i <= 28; i++) {
            run("join Q" + i);
        }
        out = run("cmd P1 /clan", "click P1 28", "click P1 21", "show P1", "click P1 44", "show P1", "click P1 10");
        for (int i = 1; i <= 28; i++) {
            assertHas(out, "PLAYER_HEAD x 1 'Q" + i + "'");
        }
        assertHas(out, "[P1] Invitation sent to Q27.");
    }

    @Test
    void cancelInThePermissionsDialogSavesNothing() {
        // Bob joins so that the members menu at slot 25 has an entry at slot 11, whose left click
        // opens the permissions dialog.
        wolves("join Bob", "cmd Bob /clan join Wolves", "cmd Alice /clan", "click Alice 25");
        // Cancel with kick_member=true must save nothing, so reopening still shows the input at
        // false.
        String out = run("click Alice 11 left", "dialog Alice Cancel kick_member=true", "tick 2",
                "click Alice 11 left", "show Alice");
        assertLacks(out, "saved");
        assertHas(out, "input kick_member bool 'Kick members' = false");
    }

    @Test
    void aLeaderCannotCreateASecondClanByCommand() {
        wolves("join Bob", "cmd Bob /clan join Wolves");
        // Alice already leads Wolves, so creating Bears is refused and her info still shows
        // Wolves.
        String out = run("cmd Alice /clan create Bears", "cmd Alice /clan info");
        assertHas(out, "[Alice] You already lead a clan.");
        assertHas(out, "[Alice] Clan Wolves");
    }

    @Test
    void joiningAnOpenClanWithdrawsRequestsToOthers() {
        // After Alice's slot 30 and 19 clicks, Bob's join to Wolves is only a request. Joining
        // Bears must then drop that request from Alice's request list at slot 32.
        wolves("join Bob", "join Carol op", "cmd Carol /clan create Bears",
                "cmd Alice /clan", "click Alice 30", "click Alice 19", "cmd Bob /clan join Wolves",
                "cmd Bob /clan join Bears");
        assertLacks(run("cmd Alice /clan", "click Alice 32", "show Alice"), "PLAYER_HEAD x 1 'Bob'");
    }

    @Test
    void aRequestOfAPlayerWhoNowLeadsAnotherClanIsNotAccepted() {
        // Bob's request to Wolves is sent, and the admin menu steps leave him in Bears, as his
        // final info shows. Alice's left-click accept must not move him into Wolves.
        wolves("join Bob", "join Carol op", "join Admin op", "cmd Carol /clan create Bears",
                "cmd Alice /clan", "click Alice 30", "click Alice 19", "close Alice", "cmd Bob /clan join Wolves",
                "cmd Admin /clan admin", "tick 1", "click Admin 10", "tick 1", "click Admin 31",
                "dialog Admin Confirm clanName=Bob", "tick 2");
        String out = run("cmd Alice /clan", "click Alice 32", "click Alice 10 left", "tick 2", "cmd Bob /clan info");
        assertLacks(out, "[Bob] The clan Wolves accepted your join request.");
        assertHas(out, "[Bob] Clan Bears");
    }

    @Test
    void withPerPlayerLocaleEachPlayerReadsTheirOwnLanguage() throws Exception {
        wolves();
        // Turns per-player locale on in the config and writes a Russian language file with three
        // message keys, then restarts so both are read.
        File config = new File(dir, "plugins/ValneLix/config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath())
                .replace("per-player-locale: false", "per-player-locale: true"));
        Files.writeString(new File(dir, "plugins/ValneLix/languages/ru.yml").toPath(), "messages:\n"
                + "  player_joined: 'RU {player}'\n  request_sent_title: 'RU sent'\n  request_notification: 'RU {player}'\n");
        restart();
        // Ivan switches to ru_ru and rejoins. His own join notice comes from the Russian file,
        // while Alice's notice stays English.
        String out = run("join Alice", "join Ivan", "locale Ivan ru_ru", "quit Ivan", "join Ivan",
                "cmd Ivan /clan join Wolves");
        assertHas(out, "[Alice] Ivan joined the clan.");
        assertHas(out, "[Ivan] RU Ivan");
        // Neither Bob nor Alice uses the Russian locale, so both request messages stay English.
        out = run("cmd Alice /clan", "click Alice 30", "click Alice 19", "close Alice", "join Bob", "use Ivan",
                "cmd Bob /clan join Wolves");
        assertHas(out, "[Bob] Join request sent");
        assertHas(out, "[Alice] Bob wants to join the clan.");
    }
}

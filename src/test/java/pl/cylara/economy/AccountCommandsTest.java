/*
 * Drives a fresh server through console lines to check the account commands: the one-time starting
 * package, the balance sidebar, bank transfers with their fee, the paged transaction history and
 * the operator-only money commands. Each test builds its own Console, so every player starts from
 * the package of 100 $ cash and 400 $ bank. Later steps in a test depend on the balances that
 * earlier steps left behind.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.cylara.economy.Console.count;
import static pl.cylara.economy.Console.has;

import java.util.List;

import org.junit.jupiter.api.Test;

class AccountCommandsTest {
    /**
     * One thousand as the messages format it, with a no-break space between the thousands and the
     * rest; EconomyRulesTest reuses it.
     */
    static final String K = "1\u00a0000 $";

    @Test
    void firstLoginGivesPackageOnceRestoresHudAndAnnouncesReturns() {
        Console c = new Console();
        c.expect("[Ada] [Economy] Otrzymałeś pakiet startowy: 100 $ gotówki i 400 $ w banku.", "join Ada");
        // Ada lists an auction and leaves; an operator cancels it, so the item waits for her.
        c.run("Ada /saldohud wlacz", "Ada give diamond 1", "Ada /aukcja wystaw 100", "leave Ada");
        // Bob needs operator rights here, because a plain player may cancel only his own listing,
        // as AuctionTest checks.
        c.expect("Anulowano aukcję #1", "join Bob", "op Bob", "Bob /aukcja anuluj 1");
        List<String> rejoin = c.run("join Ada");
        // A second join grants no package; the history check below confirms that the START entry
        // exists exactly once.
        assertEquals(0, count(rejoin, "pakiet startowy"));
        // The sidebar Ada switched on before leaving is sent again on join. The score number is
        // not the amount; the amount is in the shown-as text: 400 $ less the 5 $ listing fee is
        // 395 $.
        has(rejoin, "[Ada] packet objective economy_wallet added", "[Ada] packet display sidebar: economy_wallet",
                "[Ada] packet score economy_bank in economy_wallet = 0, label Konto bankowe, shown as 395 $",
                "[Ada] [Economy] Masz 1 paczek z aukcji. Odbierz je komendą /aukcja odbierz.");
        c.expect("[Ada] [Economy] Gotówka: 100 $ | Konto bankowe: 395 $", "Ada /balans");
        // Exactly one START entry proves that the package was recorded only on the first join.
        assertEquals(1, count(c.run("Ada /historia"), "[START] Pakiet startowy gospodarki | gotówka +100 $ | bank +400 $"));
    }

    @Test
    void helpShowsOperatorSectionOnlyToOperators() {
        Console c = new Console();
        List<String> player = c.run("join Bob", "Bob /economy help");
        has(player, "[Bob] ━━━━━━━━━━ ECONOMY – POMOC", "/przelew <gracz> <kwota>", "/zlecenie anuluj <id>");
        // A plain player sees the player commands but not the operator section.
        assertEquals(0, count(player, "Komendy operatora"));
        // An operator gets the same help from a bare /economy, this time with the operator
        // section.
        has(c.run("join Ada", "op Ada", "Ada /economy"), "[Ada] Komendy operatora", "/money history <gracz> [strona]");
    }

    @Test
    void transferMovesBankMoneyAndChargesFee() {
        Console c = new Console();
        // The 3 $ fee matches percentageFee(250, 1, 1) = 3, that is 2.5 rounded up, and it comes
        // out of the sender's bank on top of the amount.
        has(c.run("join Ada", "join Bob", "Ada /przelew Bob 250"),
                "[Ada] [Economy] Przelano z konta bankowego 250 $ graczowi Bob. Opłata: 3 $.",
                "[Bob] [Economy] Otrzymano na konto bankowe 250 $ od gracza Ada.");
        // Ada has 400 - 250 - 3 = 147; Bob receives the full 250 without the fee, so he has 650.
        c.expect("[Ada] [Economy] Gotówka: 100 $ | Konto bankowe: 147 $", "Ada /balans");
        c.expect("[Bob] [Economy] Gotówka: 100 $ | Konto bankowe: 650 $", "Bob /balans");
    }

    @Test
    void historyListsNewestFirstEightAPage() {
        Console c = new Console();
        c.run("join Ada", "join Bob");
        // Eight transfers of 1 $ to 8 $ plus the START entry make nine entries, one more than a
        // page holds.
        for (int i = 1; i <= 8; i++) {
            c.run("Ada /przelew Bob " + i);
        }
        List<String> first = c.run("Ada /historia");
        assertTrue(first.get(0).contains("HISTORIA: Ada"), first::toString);
        assertTrue(first.get(1).contains("[PRZELEW] Przelew do Bob, opłata 1 $ | bank -9 $"), first::toString);
        assertEquals(8, count(first, "[PRZELEW]"));
        has(first, "Strona 1/2");
        List<String> second = c.run("Ada /historia 2");
        // Page 2 holds only the oldest entry, START.
        has(second, "[START] Pakiet startowy gospodarki | gotówka +100 $ | bank +400 $", "Strona 2/2");
        assertEquals(0, count(second, "[PRZELEW]"));
    }

    @Test
    void balanceSidebarTogglesAndIsResentOnRespawn() {
        // No cash is lost on death, so only the respawn can send scores.
        Console c = new Console("death.cashLossPercent = 0");
        // With the sidebar off, /saldohud without an argument switches it on and sends the
        // objective, the display slot and one score per balance.
        has(c.run("join Ada", "Ada /saldohud"), "[Ada] packet objective economy_wallet added: EKONOMIA",
                "[Ada] packet display sidebar: economy_wallet",
                "[Ada] packet score economy_cash in economy_wallet = 1, label Gotówka, shown as 100 $",
                "[Ada] packet score economy_bank in economy_wallet = 0, label Konto bankowe, shown as 400 $",
                "[Ada] [Economy] Włączono scoreboard ekonomii.");
        // A second bare /saldohud switches the sidebar off again.
        has(c.run("Ada /saldohud"), "[Ada] packet display sidebar: none",
                "[Ada] packet objective economy_wallet removed", "Wyłączono scoreboard ekonomii.");
        // While the sidebar is off, a death sends no packet at all.
        assertEquals(0, count(c.run("Ada die"), "packet"));
        has(c.run("Ada /saldohud wlacz"), "[Ada] packet objective economy_wallet added");
        // Once the sidebar is on through wlacz, the respawn after death resends the scores.
        has(c.run("Ada die"), "[Ada] packet score economy_cash in economy_wallet = 1, label Gotówka, shown as 100 $");
        has(c.run("Ada /saldohud wylacz"), "[Ada] packet objective economy_wallet removed");
    }

    @Test
    void operatorAddsOwnCash() {
        Console c = new Console();
        // /addmoney credits the operator's own cash: 100 + 1000 = 1 100 $.
        c.expect("[Ada] [Economy] Dodano " + K + " do gotówki.", "join Ada", "op Ada", "Ada /addmoney 1000");
        c.expect("[Ada] [Economy] Gotówka: 1\u00a0100 $ | Konto bankowe: 400 $", "Ada /balans");
        // For a non-operator the command is reported as unknown rather than refused.
        c.expect("[Bob] Unknown command: 'addmoney'", "join Bob", "Bob /addmoney 10");
    }

    @Test
    void operatorChangesPlayersCashAndBank() {
        Console c = new Console();
        // Bank +50 gives 450 $ and cash -30 gives 70 $; Bob is told of each change, and this check
        // matches the cash one.
        c.expect("[Bob] [Economy] Operator zmienił Twoje saldo: gotówkę.", "join Ada", "join Bob", "op Ada",
                "Ada /money add Bob bank 50", "Ada /money remove Bob gotowka 30");
        c.expect("[Bob] [Economy] Gotówka: 70 $ | Konto bankowe: 450 $", "Bob /balans");
        c.expect("[Ada] [Economy] Ustawiono konto bankowe gracza Bob: " + K + ".", "Ada /money set Bob bank 1000");
        // Bob cannot use /money, so his cash stays at 70 $ below.
        c.expect("[Bob] Unknown command: 'money'", "Bob /money add Bob gotowka 5");
        c.expect("[Bob] [Economy] Gotówka: 70 $ | Konto bankowe: " + K, "Bob /balans");
    }

    @Test
    void operatorReadsPlayersHistoryByPage() {
        Console c = new Console();
        c.run("join Ada", "join Bob", "op Ada");
        for (int i = 1; i <= 8; i++) {
            c.run("Ada /przelew Bob " + i);
        }
        // Bob has eight incoming transfers plus START, so there are two pages again; the incoming
        // entries carry no fee.
        List<String> out = c.run("Ada /money history Bob", "Ada /money history Bob 2");
        has(out, "[Ada] ━━━━━━━━━━ HISTORIA: Bob", "[PRZELEW] Przelew od Ada | bank +8 $", "Strona 1/2",
                "[START]", "Strona 2/2");
        // No entry from Ada's own history may appear, because the pages shown are Bob's.
        assertEquals(0, count(out, "Przelew do Bob"));
        c.expect("[Bob] Unknown command: 'money'", "Bob /money history Ada");
    }
}

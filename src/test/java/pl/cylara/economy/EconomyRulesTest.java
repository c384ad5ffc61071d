/*
 * Checks the rules that balance changes obey: the configured maximum balance for transfers, banker
 * moves, death payouts and operator changes, and the fee added to a transfer. It also checks the
 * fee arithmetic in EconomyMath and the cap on history entries. Several tests set a maximum of
 * 1000, so the ceiling is reached with small sums.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.cylara.economy.AccountCommandsTest.K;
import static pl.cylara.economy.Console.count;
import static pl.cylara.economy.Console.has;

import java.util.List;

import org.junit.jupiter.api.Test;

class EconomyRulesTest {
    private static final String MAX = "economy.maximumBalance = 1000";

    @Test
    void ceilingRefusesTransfersBankerMovesAndAdds() {
        Console c = new Console(MAX);
        // Bob's bank starts 100 short of the ceiling.
        c.run("join Ada", "join Bob", "op Ada", "Ada /money set Bob bank 900");
        // 101 would take Bob to 1001, over the maximum; 100 lands exactly on 1000, which is still
        // allowed.
        c.expect("[Ada] [Economy] Konto odbiorcy jest zbyt duże, aby wykonać przelew.", "Ada /przelew Bob 101");
        c.expect("Przelano z konta bankowego 100 $", "Ada /przelew Bob 100");
        c.expect("[Bob] [Economy] Gotówka: 100 $ | Konto bankowe: " + K, "Bob /balans");
        // Cash of 100 + 901 would be 1001, so /addmoney and /money add both refuse, and setting
        // the bank to 1001 is refused too.
        c.expect("[Ada] [Economy] Stan gotówki jest zbyt duży, aby dodać tę kwotę.", "Ada /addmoney 901");
        c.expect("[Ada] [Economy] Saldo gracza przekroczyłoby maksymalną wartość.", "Ada /money add Ada gotowka 901");
        c.expect("Saldo gracza przekroczyłoby", "Ada /money set Ada bank 1001");
        // Bank 900 and cash 150 leave room for a 100 $ deposit; the banker entity is found by its
        // listed name.
        c.run("Ada /money set Ada bank 900", "Ada /money set Ada gotowka 150", "Ada /addbankier");
        c.run("Ada use " + c.entityId("Bankier"));
        c.expect("[Ada] [Economy] Saldo docelowe jest zbyt duże, aby wykonać operację.", "Ada click 6");
        c.expect("[Ada] [Economy] Wpłacono 100 $.", "Ada click 2");
        c.run("Ada /money set Ada gotowka 1000");
        // Now both balances sit at the ceiling, and the slot-20 move is refused as well.
        c.expect("[Ada] [Economy] Saldo docelowe jest zbyt duże", "Ada click 20");
        c.expect("[Ada] [Economy] Gotówka: " + K + " | Konto bankowe: " + K, "Ada /balans");
    }

    @Test
    void transferNeedsAmountPlusFeeNotToSelfAndCashCanBeSetToZero() {
        Console c = new Console();
        c.run("join Ada", "join Bob", "op Ada");
        // 400 $ plus its 4 $ fee is more than the 400 $ in the bank; 396 + 4 is exactly 400 and
        // empties it.
        c.expect("[Ada] [Economy] Nie masz wystarczającej ilości pieniędzy na koncie bankowym.", "Ada /przelew Bob 400");
        c.expect("[Ada] [Economy] Nie możesz wykonać takiego przelewu.", "Ada /przelew Ada 1");
        c.expect("Opłata: 4 $.", "Ada /przelew Bob 396");
        c.expect("[Ada] [Economy] Gotówka: 100 $ | Konto bankowe: 0 $", "Ada /balans");
        // Cash can be set to 0, but removing more than is held is refused.
        c.expect("[Ada] [Economy] Ustawiono gotówkę gracza Bob: 0 $.", "Ada /money set Bob gotowka 0");
        c.expect("[Ada] [Economy] Gracz nie ma wystarczających środków.", "Ada /money remove Bob gotowka 1");
        // Bob received 400 + 396 = 796, and his cash is 0 after the set.
        c.expect("[Bob] [Economy] Gotówka: 0 $ | Konto bankowe: 796 $", "Bob /balans");
    }

    @Test
    void deathLosesPercentOfCashAndKillerTakesOnlyUpToCeiling() {
        Console c = new Console(MAX, "death.cashLossPercent = 50");
        c.run("join Ada", "join Bob", "op Ada", "Ada /money set Bob gotowka 333", "Ada /money set Ada gotowka 900");
        // Half of Bob's 333 is 166 lost, rounded down, so he keeps 167. Ada, at 900, takes only
        // the 100 that reaches 1000, and the other 66 reach neither player.
        has(c.run("Bob die Ada"), "[Bob] [Economy] Po śmierci straciłeś 166 $ gotówki.",
                "[Ada] [Economy] Przejąłeś 100 $ gotówki gracza Bob.");
        c.expect("[Ada] [Economy] Gotówka: " + K, "Ada /balans");
        c.expect("[Bob] [Economy] Gotówka: 167 $ | Konto bankowe: 400 $", "Bob /balans");
        // Ada's history records only the 100 she actually took.
        c.expect("[ŚMIERĆ] Gotówka gracza Bob | gotówka +100 $", "Ada /historia");
    }

    @Test
    void percentageFeeRoundsUpKeepsMinimumAndDoesNotOverflow() {
        // The cases show the roles of the arguments as amount, percent and minimum. 1% of 250 is
        // 2.5, rounded up to 3, and 1% of 1 rounds up to 1. A minimum of 5 beats 0.1, and a 0%
        // rate gives 0 even with a minimum.
        assertEquals(3, EconomyMath.percentageFee(250, 1, 1));
        assertEquals(1, EconomyMath.percentageFee(1, 1, 0));
        assertEquals(5, EconomyMath.percentageFee(10, 1, 5));
        assertEquals(0, EconomyMath.percentageFee(100, 0, 5));
        // 150% of 50 is capped at the amount itself, 50.
        assertEquals(50, EconomyMath.percentageFee(50, 150, 0));
        // No overflow near Long.MAX_VALUE: 100% gives the amount, and 50% of that odd maximum
        // rounds up to half plus one.
        assertEquals(Long.MAX_VALUE, EconomyMath.percentageFee(Long.MAX_VALUE, 100, 0));
        assertEquals(Long.MAX_VALUE / 2 + 1, EconomyMath.percentageFee(Long.MAX_VALUE, 50, 0));
    }

    @Test
    void historyKeepsOnlyTheNewestEntriesUpToTheLimit() {
        Console c = new Console("history.maxEntriesPerPlayer = 10");
        c.run("join Ada", "join Bob");
        // Ten transfers plus START make eleven entries against a limit of ten.
        for (int i = 1; i <= 10; i++) {
            c.run("Ada /przelew Bob " + i);
        }
        List<String> out = c.run("Ada /historia", "Ada /historia 2");
        // All ten transfers survive and START, the oldest, is dropped; the oldest kept entry is
        // the 1 $ transfer, 2 $ off the bank with its fee.
        assertEquals(10, count(out, "[PRZELEW]"));
        assertEquals(0, count(out, "[START]"));
        has(out, "Strona 2/2", "Przelew do Bob, opłata 1 $ | bank -2 $");
    }
}

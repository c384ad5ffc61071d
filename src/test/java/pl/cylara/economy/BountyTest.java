/*
 * Checks bounties: creating one on an online or offline player for a fee paid from the bank, the
 * shared menu, the creator's own list and cancelling. It also checks payment to the killer and the
 * configured cash loss on death. Bounties on the same target add up into one menu entry. A death
 * with a killer settles the bounties on the victim, paying rewards to the killer's bank and
 * returning the killer's own deposit.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BountyTest {
    private static final String BALANCE = "[Economy] Gotówka: ";

    @Test
    void bountyOnOfflinePlayerIsPaidFromBankWithFee() {
        Console console = new Console();
        console.run("join Ada", "join Cyd", "leave Cyd");
        // The 10 $ fee is 5% of the 200 $ reward, and both leave the bank: 400 - 210 = 190.
        console.expect("[Ada] [Economy] Utworzono zlecenie #1 na gracza Cyd. Nagroda: 200 $, opłata: 10 $.",
                "Ada /zlecenie dodaj Cyd 200");
        console.expect(BALANCE + "100 $ | Konto bankowe: 190 $", "Ada /balans");
        console.expect("Nie możesz wystawić zlecenia na samego siebie.", "Ada /zlecenie dodaj Ada 100");
        // A second bounty needs 210 $ but only 190 $ is left, so it is refused and nothing is
        // taken.
        console.expect("Potrzebujesz na koncie 210 $ (nagroda i opłata).", "Ada /zlecenie dodaj Cyd 200");
        console.expect(BALANCE + "100 $ | Konto bankowe: 190 $", "Ada /balans");
    }

    @Test
    void bountyMenuOwnListAndCancelRefundsRewardOnly() {
        Console console = new Console();
        console.run("join Ada", "join Bob", "join Cyd", "Ada /zlecenie dodaj Cyd 200", "Bob /zlecenie dodaj Cyd 100");
        // Two bounties on Cyd appear as one menu entry with their total and their count of
        // deposits.
        console.expect("0: 1 x Cyd | Łączna nagroda: 300 $ | Liczba wpłat: 2", "Ada /zlecenia", "Ada menu");
        console.expect("#1 • Cyd • 200 $ • anuluj: /zlecenie anuluj 1", "Ada /zlecenie moje");
        console.expect("Możesz anulować tylko własne zlecenie.", "Bob /zlecenie anuluj 1");
        // Cancelling refunds the 200 $ reward to the creator's bank: 190 + 200 = 390.
        console.expect("Anulowano zlecenie #1", "Ada /zlecenie anuluj 1");
        // the 10 $ fee is not refunded
        console.expect(BALANCE + "100 $ | Konto bankowe: 390 $", "Ada /balans");
        // Only Bob's 100 $ bounty on Cyd is left.
        console.expect("0: 1 x Cyd | Łączna nagroda: 100 $ | Liczba wpłat: 1", "Ada /zlecenia", "Ada menu");
        console.expect("Nie masz aktywnych zleceń.", "Ada /zlecenie moje");
    }

    @Test
    void killerTakesCashAndBounty() {
        Console console = new Console();
        console.run("join Ada", "join Bob", "join Cyd", "Cyd /zlecenie dodaj Bob 100");
        // With default settings Bob loses all 100 $ of his cash to his killer.
        console.expect("[Ada] [Economy] Otrzymałeś 100 $ za wykonanie zleceń na gracza Bob.", "Bob die Ada");
        // Ada's cash is 100 + 100 taken from Bob, and the 100 $ bounty lands in her bank: 400 +
        // 100.
        console.expect(BALANCE + "200 $ | Konto bankowe: 500 $", "Ada /balans");
        console.expect(BALANCE + "0 $ | Konto bankowe: 400 $", "Bob /balans");
        // A paid bounty no longer shows in its creator's list.
        console.expect("Nie masz aktywnych zleceń.", "Cyd /zlecenie moje");
    }

    @Test
    void killerWhoIsCreatorGetsOwnDepositBackAndOthersRewards() {
        Console console = new Console();
        console.run("join Ada", "join Bob", "join Cyd", "Ada /zlecenie dodaj Bob 200", "Cyd /zlecenie dodaj Bob 100");
        // Ada created one of the two bounties. She is credited 100 $ as the reward, which is Cyd's
        // alone, and her own 200 $ separately as a refund.
        var out = console.expect("[Ada] [Economy] Otrzymałeś 100 $ za wykonanie zleceń na gracza Bob.", "Bob die Ada");
        assertTrue(out.stream().anyMatch(line -> line.contains("[Ada] [Economy] Twój własny depozyt 200 $ został zwrócony")),
                out::toString);
        // 400 - 210 + 200 own deposit + 100 from Cyd
        console.expect(BALANCE + "200 $ | Konto bankowe: 490 $", "Ada /balans");
        console.expect("Nie masz aktywnych zleceń.", "Ada /zlecenie moje");
        console.expect("Nie masz aktywnych zleceń.", "Cyd /zlecenie moje");
    }

    @Test
    void deathCashLossFollowsConfig() {
        Console console = new Console("death.cashLossPercent = 30", "death.killerReceivesLostCash = false");
        console.run("join Ada", "join Bob", "join Cyd", "Ada /zlecenie dodaj Bob 100");
        // a death without a killer loses cash but pays no bounty
        console.expect("[Bob] [Economy] Po śmierci straciłeś 30 $ gotówki.", "Bob die");
        console.expect("#1 • Bob", "Ada /zlecenie moje");
        // 30% of 70 is 21; the killer gets none of it, but the bounty
        var out = console.expect("[Bob] [Economy] Po śmierci straciłeś 21 $ gotówki.", "Bob die Cyd");
        // No message about taking cash appears, because killerReceivesLostCash is false.
        assertFalse(out.stream().anyMatch(line -> line.contains("Przejąłeś")), out::toString);
        // 100 - 30 - 21 = 49 cash left.
        console.expect(BALANCE + "49 $ | Konto bankowe: 400 $", "Bob /balans");
        // Cyd's cash is untouched; only the 100 $ bounty reached her bank.
        console.expect(BALANCE + "100 $ | Konto bankowe: 500 $", "Cyd /balans");
    }
}

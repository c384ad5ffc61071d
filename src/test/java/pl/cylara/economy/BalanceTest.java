/*
 * Checks that a newly joined player starts with 100 $ cash and 400 $ in the bank.
 */
package pl.cylara.economy;

import org.junit.jupiter.api.Test;

class BalanceTest {
    @Test
    void balanceShowsStartingCashAndBank() {
        Console console = new Console();
        console.expect("[Ada] [Economy] Gotówka: 100 $ | Konto bankowe: 400 $", "join Ada", "Ada /balans");
    }
}

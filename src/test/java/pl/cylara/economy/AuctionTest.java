/*
 * Checks the auction house end to end. It covers listing the held stack for a fee taken from the
 * bank, and the refusals that leave items and money untouched. It also covers buying by clicking
 * in the menu, the 45-listing pages, and items coming back to the seller by cancel or expiry.
 * Expired listings are written straight into AuctionData by expiredListing. Their diamonds are not
 * taken from the inventory, so claiming them adds to what the player holds.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.cylara.economy.Console.count;
import static pl.cylara.economy.Console.has;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class AuctionTest {
    private static final String BALANCE = "[Economy] Gotówka: ";

    // Puts an already expired listing of the player's diamonds into the auction data.
    private static void expiredListing(Console console, String seller, int count) {
        var server = console.server.getServer();
        var uuid = server.getPlayerList().getPlayerByName(seller).getUUID();
        // Both timestamps lie at least a minute before now, so the listing is already past its end
        // when it is created.
        long past = System.currentTimeMillis() - 60_000L;
        AuctionData.get(server).create(uuid, seller, new ItemStack(Items.DIAMOND, count), 100, past - 1000L, past);
    }

    @Test
    void listingTakesHeldItemsAndFeeFromBank() {
        Console console = new Console();
        console.run("join Ada", "Ada give diamond 10");
        // Four of the 10 held diamonds are listed at 1000 $. The 20 $ fee is 2% of the price and
        // comes out of the bank, leaving 380 $ and 6 diamonds.
        console.expect("[Ada] [Economy] Wystawiono aukcję #1 za 1\u00a0000 $. Opłata: 20 $.", "Ada /aukcja wystaw 1000 4");
        console.expect(BALANCE + "100 $ | Konto bankowe: 380 $", "Ada /balans");
        console.expect("0: 6 x Diamond", "Ada inv");
    }

    @Test
    void listingRefusalsKeepItemAndMoney() {
        Console console = new Console();
        console.run("join Ada", "Ada give diamond 10");
        // Each refusal below is checked afterwards to have left 400 $ in the bank and all 10
        // diamonds in place; asking for 11 exceeds the 10 held.
        console.expect("Minimalna cena aukcji to 25 $.", "Ada /aukcja wystaw 24");
        console.expect("Nie masz podanej ilości przedmiotu", "Ada /aukcja wystaw 100 11");
        // 2% of 30 000 is 600, more than the 400 in the bank
        console.expect("Nie masz na koncie opłaty za wystawienie: 600 $.", "Ada /aukcja wystaw 30000");
        console.expect(BALANCE + "100 $ | Konto bankowe: 400 $", "Ada /balans");
        console.expect("0: 10 x Diamond", "Ada inv");
    }

    @Test
    void leftClickInHouseBuysListing() {
        Console console = new Console();
        // A 100 $ listing costs a 5 $ fee, more than 2% of 100, as Ada's final balance shows.
        console.run("join Ada", "join Bob", "Ada give diamond 10", "Ada /aukcja wystaw 100 4");
        console.expect("0: 4 x Diamond | Cena: 100 $ | Sprzedający: Ada | Aukcja #1 |", "Bob /aukcje", "Bob menu");
        // Slot 0 of Bob's menu holds the listing, and click 0 0 is a left click on it.
        List<String> out = console.expect("[Bob] [Economy] Kupiono aukcję #1 za 100 $.", "Bob click 0 0");
        has(out, "[Ada] [Economy] Sprzedano aukcję #1 graczowi Bob za 100 $.");
        console.expect("0: 4 x Diamond", "Bob inv");
        // The price comes out of the buyer's bank, not his cash: 400 - 100 = 300.
        console.expect(BALANCE + "100 $ | Konto bankowe: 300 $", "Bob /balans");
        // 400 - 5 fee + 100 price
        console.expect(BALANCE + "100 $ | Konto bankowe: 495 $", "Ada /balans");
        // A sold listing leaves the menu.
        assertEquals(0, count(console.run("Bob menu"), "Aukcja #1"));
    }

    @Test
    void purchaseRefusedForOwnListingAndWithoutMoney() {
        Console console = new Console();
        console.run("join Ada", "join Bob", "Ada give diamond 10", "Ada /aukcja wystaw 1000 4");
        // A seller clicking her own listing is refused, and Bob cannot afford 1000 $ with 400 $ in
        // his bank.
        console.expect("Nie możesz kupić własnej aukcji.", "Ada /aukcje", "Ada click 0 0");
        console.expect("Nie masz wystarczającej ilości pieniędzy na koncie bankowym.", "Bob /aukcje", "Bob click 0 0");
        // After both refusals the listing is still on sale and nothing has changed hands.
        console.expect("Aukcja #1 |", "Bob menu");
        assertEquals(0, count(console.run("Bob inv"), "Diamond"));
        console.expect(BALANCE + "100 $ | Konto bankowe: 400 $", "Bob /balans");
        console.expect(BALANCE + "100 $ | Konto bankowe: 380 $", "Ada /balans");
    }

    @Test
    void houseShows45ListingsAPage() {
        // The per-player cap is raised so that all 46 listings are accepted.
        Console console = new Console("auction.maxActiveListingsPerPlayer = 100");
        console.run("join Ada", "join Bob", "Ada give diamond 64");
        // Forty-six one-diamond listings at the 25 $ minimum price, numbered #1 to #46.
        for (int i = 0; i < 46; i++) {
            console.run("Ada /aukcja wystaw 25 1");
        }
        List<String> first = console.run("Bob /aukcje", "Bob menu");
        assertEquals(45, first.stream().filter(line -> line.contains("Aukcja #")).count(), first::toString);
        // Page 1 shows 45 listings but not #1, the oldest, so the newest come first and #1 is
        // pushed to page 2.
        assertEquals(0, count(first, "Aukcja #1 |"));
        // Slot 53 holds the next-page button; on page 2, slot 45 leads back to page 1.
        console.expect("53: 1 x Następna strona", "Bob menu");
        List<String> second = console.expect("strona 2/2", "Bob click 53 0", "Bob menu");
        has(second, "0: 1 x Diamond | Cena: 25 $ | Sprzedający: Ada | Aukcja #1 |");
        console.expect("strona 1/2", "Bob click 45 0", "Bob menu");
    }

    @Test
    void cancelAndExpiryReturnItemsToSeller() {
        Console console = new Console();
        console.run("join Ada", "join Bob", "Ada give diamond 10", "Ada /aukcja wystaw 100 4");
        console.expect("Możesz anulować tylko własną aukcję.", "Bob /aukcja anuluj 1");
        // Ada is online, so cancelling puts the 4 diamonds straight back: she holds 10 again and
        // nothing waits in returns.
        console.expect("Anulowano aukcję #1", "Ada /aukcja anuluj 1");
        console.expect("0: 10 x Diamond", "Ada inv");
        console.expect("Nie masz przedmiotów oczekujących na odbiór.", "Ada /aukcja odbierz");
        // The planted parcel adds 3 diamonds the inventory never gave up: 10 + 3 = 13.
        expiredListing(console, "Ada", 3);
        console.expect("Odebrano paczki z aukcji: 1.", "Ada /aukcja odbierz");
        console.expect("0: 13 x Diamond", "Ada inv");
    }

    @Test
    void expiredListingWaitsInReturnsUntilInventoryHasRoom() {
        Console console = new Console();
        // 2304 is 36 stacks of 64, which fills every main inventory slot.
        console.run("join Ada", "Ada give diamond 2304");
        expiredListing(console, "Ada", 3);
        // The expired listing shows as a parcel to collect rather than among the listings, and
        // slot 49 collects it.
        List<String> menu = console.expect("Przedmioty do odbioru: 1", "Ada /aukcje", "Ada menu");
        assertEquals(0, count(menu, "Aukcja #1"));
        // With every slot full, the parcel stays and is still counted.
        console.expect("Brakuje miejsca w ekwipunku na przedmioty z aukcji.", "Ada click 49 0");
        console.expect("Przedmioty do odbioru: 1", "Ada menu");
        // listing 3 diamonds frees room for the parcel
        console.run("Ada /aukcja wystaw 25 3");
        console.expect("Odebrano paczki z aukcji: 1.", "Ada click 49 0");
        console.expect("Przedmioty do odbioru: 0", "Ada menu");
        // The 3 returned diamonds bring slot 0 back to 64.
        console.expect("0: 64 x Diamond", "Ada inv");
    }
}

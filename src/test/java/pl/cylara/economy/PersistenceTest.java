/*
 * Checks that economy state saved to world/data/economy_*.dat comes back after a console restart:
 * balances and history, market pressure and the day's payouts, player shops, auctions and their
 * packages, bounties and the balance HUD setting. A second test lowers the history limit between
 * runs, and a third writes the old balances file by hand to see how it is read.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;

class PersistenceTest {
    /**
     * Minecraft's offline-mode UUID, a name-based (version 3) UUID of "OfflinePlayer:" plus the
     * name, so a hand-written balance key matches the joined player.
     */
    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void everythingSurvivesARestart() {
        Console console = new Console("shopkeeper.dailySellPayoutLimit = 900");
        console.run("join Ada", "join Bob", "op Ada", "Ada /przelew Bob 100", "Ada /saldohud wlacz", "Ada /addsklepikarz");
        // Selling diamonds moves the market (-3%) and uses 850 of the 900 $ daily limit.
        console.run("Ada use " + console.entityId("Sklepikarz"), "Ada give diamond 64", "Ada click 9 1", "Ada close",
                "setblock 0 64 3 chest south", "setblock 0 64 2 oak_wall_sign north", "Ada give emerald 3",
                "Ada tp 0.5 64 0.5 0 35", "Ada /sklep utworz 5 100 50", "Ada /aukcja wystaw 100 1",
                // Auction #3 is canceled by the operator: the newest id is gone, its item waits for Bob.
                "Bob give gold_ingot 2", "Bob /aukcja wystaw 50 1", "Bob /aukcja wystaw 60 1", "Ada /aukcja anuluj 3",
                "Bob /zlecenie dodaj Ada 100", "Bob /zlecenie dodaj Ada 200", "Bob /zlecenie anuluj 2");
        console.restart();

        // The HUD switched on before the restart is sent again at join.
        console.expect("[Ada] packet score economy_cash in economy_wallet = 1, label Gotówka, shown as 950 $", "join Ada");
        console.expect("[Bob] [Economy] Masz 1 paczek z aukcji.", "join Bob");
        console.expect("[Ada] [Economy] Gotówka: 950 $ | Konto bankowe: 294 $", "Ada /balans");
        console.expect("[Bob] [Economy] Gotówka: 100 $ | Konto bankowe: 370 $", "Bob /balans");
        console.expect("[PRZELEW] Przelew do Bob, opłata 1 $ | bank -101 $", "Ada /historia");
        console.run("op Ada", "Ada /addsklepikarz");
        // The market kept pressure -1: 850 × 0.97 = 824.5 shows as 824, and 1164 is 97 % of 1200;
        // thousands are split by a no-break space.
        console.expect("9: 64 x 64 × Diamond | Lewy przycisk: kup za 1\u00a0164 $ | Prawy przycisk: sprzedaj za 824 $ | Rynek: -3%",
                "Ada use " + console.entityId("Sklepikarz"), "Ada menu");
        // 850 of 900 $ was paid out before the restart, so 50 $ remain and an 824 $ sale is
        // refused.
        console.expect("[Ada] [Economy] Osiągnąłeś dzienny limit skupu. Pozostało: 50 $.", "Ada click 9 1", "Ada close");
        console.expect("0: 5 x 5 × Emerald | Sprzedaż: 100 $ | Skup: 50 $", "Ada /mojesklepy", "Ada menu", "Ada close");
        List<String> auctions = console.run("Ada /aukcje", "Ada menu", "Ada close");
        assertTrue(auctions.stream().anyMatch(line -> line.startsWith("0: 1 x Gold Ingot | Cena: 50 $ | Sprzedający: Bob | Aukcja #2"))
                && auctions.stream().anyMatch(line -> line.startsWith("1: 1 x Emerald | Cena: 100 $ | Sprzedający: Ada | Aukcja #1")),
                auctions::toString);
        // The new id is 4 although the highest live auction is #2, so the next id does not come
        // from the live auctions.
        console.expect("Wystawiono aukcję #4", "Ada give diamond", "Ada /aukcja wystaw 100 1");
        console.expect("[Bob]   #1 • Ada • 100 $", "Bob /zlecenie moje");
        // Bounty ids are not reused either: #2 was canceled and the new one is #3.
        console.expect("Utworzono zlecenie #3", "Bob /zlecenie dodaj Ada 100");
        for (String name : List.of("balances", "transaction_history", "market", "player_shops", "auctions", "bounties")) {
            assertTrue(Files.exists(console.folder.resolve("world/data/economy_" + name + ".dat")), name);
        }
    }

    @Test
    void historyOverALoweredLimitKeepsTheNewestEntriesOnLoad() throws IOException {
        Console console = new Console();
        console.run("join Ada", "op Ada");
        for (int i = 0; i < 11; i++) {
            console.run("Ada /addmoney 1");
        }
        // Files.writeString replaces the whole config with this one line before the restart.
        Files.writeString(console.folder.resolve("config/economy-common.toml"), "history.maxEntriesPerPlayer = 10");
        console.restart();
        // 10 of the 12 entries are left: page 2 holds two /addmoney entries, the starting package is gone.
        List<String> page = console.expect("Strona 2/2", "join Ada", "Ada /historia 2");
        assertEquals(2, page.stream().filter(line -> line.contains("[ADMIN]")).count(), page::toString);
    }

    @Test
    void legacyBalancesAreReadAsCashWithAnEmptyBank() throws IOException {
        Console console = new Console();
        CompoundTag balances = new CompoundTag();
        balances.putLong(uuid("Ada"), 1234L);
        balances.putLong(uuid("Bob"), -5L); // a negative balance is dropped
        balances.putLong("not-a-uuid", 7L); // and so is a key that is not a uuid
        CompoundTag data = new CompoundTag();
        data.put("balances", balances);
        CompoundTag root = new CompoundTag();
        root.putInt("DataVersion", 3955);
        root.put("data", data);
        NbtIo.writeCompressed(root, console.folder.resolve("world/data/economy_balances.dat"));

        List<String> ada = console.expect("[Ada] [Economy] Gotówka: 1\u00a0234 $ | Konto bankowe: 0 $", "join Ada", "Ada /balans");
        // A player with a loaded balance is not treated as new and gets no starting package.
        assertFalse(ada.stream().anyMatch(line -> line.contains("pakiet startowy")), ada::toString);
        // Bob's dropped record leaves him new, so he does get the package.
        console.expect("[Bob] [Economy] Otrzymałeś pakiet startowy", "join Bob");
    }
}

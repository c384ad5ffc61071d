/*
 * Checks the two economy NPC roles, banker and shopkeeper, on a test console: who may spawn and
 * remove them, which ones a removal reaches, what their menus do to cash, bank balance and market
 * prices, and how villagers carrying old role markers are cleaned up. Entity lines are matched by
 * position, tags, a data list, name and extras such as profession and persistence.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.cylara.economy.Console.count;

import java.util.List;

import org.junit.jupiter.api.Test;

class NpcTest {
    // Spawns an NPC two blocks ahead, checks non-operators are refused, then removes only
    // NPCs of this role inside the radius: the first one is 4,4 blocks away (in the box, outside the sphere).
    private static void spawnAndRemove(String add, String del, String spawned, String removed, String tag, String other) {
        // Sets the radius that leaves the first NPC, √32 ≈ 5.66 blocks from Ada after the
        // teleport, outside.
        Console c = new Console("npcRemovalRadius = 5");
        c.run("join Ada", "join Bob", "op Ada");
        c.expect("Postawiono " + spawned, "Ada /" + add);
        // Bob gets "Unknown command" for both, so non-operators do not see these commands.
        assertEquals(2, count(c.run("Bob /" + add, "Bob /" + del), "[Bob] Unknown command"));
        assertEquals(1, count(c.run("entities"), "at 0.5 64.0 2.5, tags [" + tag + "]"));
        // Yaw 0 faces +z, so the new NPC stands at 4.5 64 0.5, two blocks from Ada, and an NPC of
        // the other role is spawned on the same spot.
        c.run("Ada tp 4.5 64 -1.5 0 0", "Ada /" + add, "Ada /" + other);
        c.expect("Usunięto " + removed + " w promieniu 5 kratek: 1.", "Ada /" + del);
        List<String> entities = c.run("entities");
        // The far NPC survives, the near one of this role is gone, and the other role's NPC on
        // that spot stays.
        assertEquals(1, count(entities, "at 0.5 64.0 2.5, tags [" + tag + "]"));
        assertEquals(0, count(entities, "at 4.5 64.0 0.5, tags [" + tag + "]"));
        assertEquals(1, count(entities, "at 4.5 64.0 0.5, tags [economy."));
    }

    @Test
    void bankerSpawnAndNearbyRemoval() {
        spawnAndRemove("addbankier", "delbankier", "Bankiera", "Bankierów", "economy.banker", "addsklepikarz");
    }

    @Test
    void bankerMenuDepositsAndWithdraws() {
        Console c = new Console("banker.amounts = [50, 300]");
        c.run("join Ada", "op Ada", "Ada /addbankier");
        c.run("Ada use " + c.entityId("name Bankier"));
        c.expect("4: 1 x Wpłać 300 $", "Ada menu");
        // Ada starts with 100 $ cash and 400 $ in the bank; after this 50 $ deposit she has 50 $,
        // too little for 300 $, and slot 6 then deposits the rest.
        c.expect("Wpłacono 50 $.", "Ada click 2");
        c.expect("Nie masz wystarczającej ilości gotówki.", "Ada click 4");
        c.expect("Wpłacono 50 $.", "Ada click 6");
        c.expect("Gotówka: 0 $ | Konto bankowe: 500 $", "Ada /balans");
        c.expect("Nie masz gotówki do wpłacenia.", "Ada click 6");
        // Withdrawals sit 18 slots after the deposits: 22 takes 300 $, 24 takes the remaining 200
        // $, and 20 asks 50 $ of an empty account.
        c.expect("Wypłacono 300 $.", "Ada click 22");
        c.expect("Wypłacono 200 $.", "Ada click 24");
        c.expect("Nie masz wystarczającej ilości pieniędzy na koncie.", "Ada click 20");
        c.expect("Gotówka: 500 $ | Konto bankowe: 0 $", "Ada /balans");
    }

    @Test
    void shopkeeperSpawnAndNearbyRemoval() {
        spawnAndRemove("addsklepikarz", "delsklepikarz", "Sklepikarza", "Sklepikarzy", "economy.shopkeeper", "addbankier");
    }

    @Test
    void shopkeeperMenuBuysSellsMovesPricesAndLimitsPayouts() {
        Console c = new Console("shopkeeper.offers = [\"minecraft:diamond,2,100,50\"]",
                "shopkeeper.dailySellPayoutLimit = 60");
        c.run("join Ada", "op Ada", "Ada /addsklepikarz");
        c.run("Ada use " + c.entityId("name Sklepikarz"));
        c.expect("13: 2 x 2 × Diamond | Lewy przycisk: kup za 100 $ | Prawy przycisk: sprzedaj za 50 $ | Cena bazowa",
                "Ada menu");
        c.expect("Kupiono 2 × Diamond za 100 $.", "Ada click 13 0");
        c.expect("0: 2 x Diamond", "Ada inv");
        // One buy raises pressure to 1: 100 × 1.03 = 103, and 50 × 1.03 = 51.5 is shown as 51.
        c.expect("kup za 103 $ | Prawy przycisk: sprzedaj za 51 $ | Rynek: +3%", "Ada menu");
        c.expect("Sprzedano 2 × Diamond za 51 $.", "Ada click 13 1");
        assertEquals(0, count(c.run("Ada inv"), "Diamond"));
        // 9 $ of the 60 $ limit left, the next sale pays 50 $: refused, nothing changes.
        c.expect("Osiągnąłeś dzienny limit skupu. Pozostało: 9 $.", "Ada give diamond 2", "Ada click 13 1");
        // Pressure is back at 0, and 51 $ of cash is less than the 100 $ buy price.
        c.expect("Nie masz wystarczającej ilości gotówki.", "Ada click 13 0");
        c.expect("0: 2 x Diamond", "Ada inv");
        // 100 $ − 100 $ + 51 $ = 51 $; the bank keeps its 400 $.
        c.expect("Gotówka: 51 $ | Konto bankowe: 400 $", "Ada /balans");
    }

    @Test
    void legacyRoleMarkersAreStrippedOrNormalised() {
        Console c = new Console();
        // Ada's banker lands at 0.5 64 2.5; at 0.5 64 0.5 facing yaw 90 (west), her shopkeeper
        // lands at -1.5 64 0.5.
        c.run("join Ada", "op Ada", "Ada /addbankier", "Ada tp 0.5 64 0.5 90 0", "Ada /addsklepikarz",
                "villager 5 64 5 economy.banker",
                "villager 6 64 5 x economyBanker",
                "villager 7 64 5 x economyCommandBanker",
                "villager 8 64 5 x economyBankerX economyBankerY economyBankerZ",
                "villager 9 64 5 economy.shopkeeper",
                "villager 10 64 5 x economyCommandShopkeeper economyShopkeeperX economyShopkeeperY economyShopkeeperZ",
                "villager 11 64 5 economy.banker economyCommandBanker economyBankerX economyBankerY economyBankerZ",
                "villager 12 64 5 economy.shopkeeper economyCommandShopkeeper economyShopkeeperX economyShopkeeperY "
                        + "economyShopkeeperZ economyShopkeeperYRot",
                "tick 20");
        List<String> entities = c.run("entities");
        // The villagers at x 5 and 9 carry only a role tag and lose it.
        assertEquals(2, count(entities, "64.0 5.0, tags [], data [], name -"));
        // Those at 6, 7, 8 and 10 keep x and lose every old marker.
        assertEquals(4, count(entities, "64.0 5.0, tags [x], data [], name -"));
        String banker = "tags [economy.banker], data [economyBanker, economyCommandBanker], name Bankier (shown), librarian";
        String shopkeeper = "tags [economy.shopkeeper], data [economyCommandShopkeeper], name Sklepikarz (shown)";
        // Only 11 and 12, with the role tag plus old command and position markers, become NPCs
        // shaped like freshly spawned ones.
        assertEquals(1, count(entities, "11.0 64.0 5.0, " + banker));
        assertEquals(1, count(entities, "12.0 64.0 5.0, " + shopkeeper));
        assertEquals(1, count(entities, "0.5 64.0 2.5, " + banker));
        assertEquals(1, count(entities, "-1.5 64.0 0.5, " + shopkeeper));
        assertEquals(4, count(entities, ", persistent"));
    }
}

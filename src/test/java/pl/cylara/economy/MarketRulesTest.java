/*
 * Drives a test console through the shopkeeper's dynamic prices and daily payout limit, checking
 * menu lines, chat replies, balances and the saved market file. Each buy raises an item's pressure
 * by one and each sale lowers it, and the shown prices move from base by pressure times the step
 * percentage, within the configured cap. Pressure then decays one step per recovery interval.
 * Market state sits in world/data/economy_market.dat as a list of key, pressure and updatedAt
 * entries, which one test writes by hand and reads back after a save. In click commands the last
 * number picks the button: 0 buys and 1 sells.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;

class MarketRulesTest {
    /**
     * Offer format as the menus show it: item, count per trade, buy price, sell price; here one
     * diamond sold for 100 $ and bought back for 50 $.
     */
    private static final String DIAMOND = "shopkeeper.offers = [\"minecraft:diamond,1,100,50\"]";
    /**
     * Ten minutes in milliseconds, matching recoveryMinutesPerStep = 10 in the recovery test.
     */
    private static final long STEP = 10 * 60_000L;

    private static CompoundTag state(String item, int pressure, long updatedAt) {
        CompoundTag tag = new CompoundTag();
        tag.putString("key", "minecraft:" + item);
        tag.putInt("pressure", pressure);
        tag.putLong("updatedAt", updatedAt);
        return tag;
    }

    @Test
    void deviationIsCappedBothWays() {
        // Step 3 %, cap 5 %: pressure stops at +-2, so one trade back leaves the cap at once.
        Console c = new Console("shopkeeper.offers = [\"minecraft:diamond,1,100,100\"]",
                "shopkeeper.dynamicPrices.maximumDeviationPercent = 5").openShopkeeper();
        c.run("Ada /addmoney 1000", "Ada click 13 0", "Ada click 13 0", "Ada click 13 0");
        // Pressure 2 × 3 % = 6 % is over the cap, so both prices show 105, not 106.
        c.expect("kup za 105 $ | Prawy przycisk: sprzedaj za 105 $ | Rynek: +5%", "Ada menu");
        c.expect("kup za 103 $ | Prawy przycisk: sprzedaj za 103 $ | Rynek: +3%", "Ada click 13 1", "Ada menu");
        // Two of the three diamonds bought are left, so two more allow four sales: pressure 1 goes
        // to 0, -1, -2 and stays at -2.
        c.run("Ada give diamond 2", "Ada click 13 1", "Ada click 13 1", "Ada click 13 1", "Ada click 13 1");
        c.expect("kup za 95 $ | Prawy przycisk: sprzedaj za 95 $ | Rynek: -5%", "Ada menu");
        c.expect("kup za 97 $ | Prawy przycisk: sprzedaj za 97 $ | Rynek: -3%", "Ada click 13 0", "Ada menu");
    }

    @Test
    void pricesRecoverOneStepPerIntervalTowardBase() throws Exception {
        Console c = new Console("shopkeeper.dynamicPrices.recoveryMinutesPerStep = 10", "shopkeeper.offers = ["
                + "\"minecraft:diamond,1,100,100\", \"minecraft:iron_ingot,1,100,100\","
                + "\"minecraft:gold_ingot,1,100,100\", \"minecraft:emerald,1,100,100\"]");
        long now = System.currentTimeMillis();
        ListTag states = new ListTag();
        // Diamond and iron are 2.5 steps old and recover two whole steps: 5 to 3 (+9 %, 109 $) and
        // -4 to -2 (-6 %, 94 $).
        states.add(state("diamond", 5, now - 5 * STEP / 2));
        states.add(state("iron_ingot", -4, now - 5 * STEP / 2));
        // Ten steps would take pressure 1 past zero; it stops at 0 and the menu shows the base
        // price.
        states.add(state("gold_ingot", 1, now - 10 * STEP));
        // Half a step old: no whole step has passed, so pressure 2 still gives +6 %.
        states.add(state("emerald", 2, now - STEP / 2));
        CompoundTag data = new CompoundTag();
        data.put("states", states);
        CompoundTag root = new CompoundTag();
        root.putInt("DataVersion", 3955);
        root.put("data", data);
        Path file = c.folder.resolve("world/data/economy_market.dat");
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);

        // With four offers the items sit in slots 11 to 14.
        c.openShopkeeper().expect("11: 1 x 1 × Diamond | Lewy przycisk: kup za 109 $ | Prawy przycisk: sprzedaj za 109 $ | Rynek: +9%",
                "Ada menu");
        c.expect("12: 1 x 1 × Iron Ingot | Lewy przycisk: kup za 94 $ | Prawy przycisk: sprzedaj za 94 $ | Rynek: -6%",
                "Ada menu");
        c.expect("13: 1 x 1 × Gold Ingot | Lewy przycisk: kup za 100 $ | Prawy przycisk: sprzedaj za 100 $ | Cena bazowa",
                "Ada menu");
        c.expect("14: 1 x 1 × Emerald | Lewy przycisk: kup za 106 $ | Prawy przycisk: sprzedaj za 106 $ | Rynek: +6%",
                "Ada menu");
        // A trade starts from the recovered pressure (3 - 1 = 2).
        c.expect("11: 1 x 1 × Diamond | Lewy przycisk: kup za 106 $", "Ada give diamond 1", "Ada click 11 1", "Ada menu");
        // The clock of a recovered state moves by whole steps, keeping the part of the next one already elapsed.
        c.run("save");
        // 10 is the NBT type id of compound tags, the element type of the states list.
        ListTag saved = NbtIo.readCompressed(file).getCompound("data").getList("states", 10);
        // Starts empty so that a missing iron entry fails the key assertion below instead of
        // throwing.
        CompoundTag iron = new CompoundTag();
        for (int index = 0; index < saved.size(); index++) {
            if (saved.getCompound(index).getString("key").equals("minecraft:iron_ingot")) {
                iron = saved.getCompound(index);
            }
        }
        assertEquals("minecraft:iron_ingot", iron.getString("key"));
        assertEquals(-2, iron.getInt("pressure"));
        // now - 5 * STEP / 2 moved forward by two whole steps is now - STEP / 2.
        assertEquals(now - STEP / 2, iron.getLong("updatedAt"));
    }

    @Test
    void dailyPayoutLimitAllowsUpToItAndSurvivesRestart() {
        Console c = new Console(DIAMOND, "shopkeeper.dynamicPrices.enabled = false",
                "shopkeeper.dailySellPayoutLimit = 100").openShopkeeper();
        c.run("Ada give diamond 3");
        c.expect("Sprzedano 1 × Diamond za 50 $.", "Ada click 13 1");
        // The second sale brings payouts to exactly 100 $, so reaching the limit is allowed.
        c.expect("Sprzedano 1 × Diamond za 50 $.", "Ada click 13 1");
        c.expect("Osiągnąłeś dzienny limit skupu. Pozostało: 0 $.", "Ada click 13 1");
        c.expect("sprzedaj za 50 $ | Cena bazowa", "Ada menu");
        c.expect("Gotówka: 200 $", "Ada /balans");
        c.restart();
        c.openShopkeeper().expect("Osiągnąłeś dzienny limit skupu. Pozostało: 0 $.", "Ada give diamond 1", "Ada click 13 1");
    }

    @Test
    void zeroPayoutLimitMeansNoLimit() {
        Console c = new Console(DIAMOND, "shopkeeper.dailySellPayoutLimit = 0").openShopkeeper();
        // Without a diamond the item check answers, and with one the sale pays 50 $, so 0 disables
        // the limit instead of allowing nothing.
        c.expect("Nie masz wymaganej ilości przedmiotu.", "Ada click 13 1");
        c.expect("Sprzedano 1 × Diamond za 50 $.", "Ada give diamond 1", "Ada click 13 1");
    }
}

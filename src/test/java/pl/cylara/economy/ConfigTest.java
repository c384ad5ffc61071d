/*
 * Checks the TOML config. Options placed in a run folder are read, written back to
 * config/economy-common.toml and take effect. Refused values and legacy shopkeeper offer lists are
 * replaced by defaults, both in effect and in the file. The file the server leaves behind is
 * parsed with the same TOML parser, so only parsed values are compared, not the file's text
 * layout.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * Nine offers, each an item id, a count and two prices, the first of which is the buy price
     * the menu shows. On its own, this exact list counts as legacy and is replaced.
     */
    static final String V13 = "\"minecraft:diamond,64,1000,1000\", \"minecraft:iron_ingot,64,300,240\", "
            + "\"minecraft:gold_ingot,64,450,350\", \"minecraft:emerald,64,800,650\", \"minecraft:coal,64,100,70\", "
            + "\"minecraft:redstone,64,120,80\", \"minecraft:lapis_lazuli,64,150,100\", "
            + "\"minecraft:ender_pearl,16,250,180\", \"minecraft:golden_apple,8,500,350\"";
    /**
     * The diamond offer of the default list as the menu shows it in slot 9: 64 diamonds for 1 200
     * $ to buy and 850 $ to sell.
     */
    static final String DEFAULT_DIAMOND = "9: 64 x 64 × Diamond | Lewy przycisk: kup za 1\u00a0200 $ | Prawy przycisk: sprzedaj za 850 $";

    /**
     * Parses the config file the server keeps in the given run folder.
     */
    static Config file(Console console) throws IOException {
        return new TomlParser().parse(Files.readString(console.folder.resolve("config/economy-common.toml")));
    }

    @Test
    void everyOptionIsReadKeptInTheFileAndTakesEffect() throws IOException {
        // Every option set to a valid non-default value; the offers are the 1.3 list plus one, so not legacy.
        String[] lines = {"currencySymbol = \" zł \"", "banker.amounts = [250, 7]",
                "shopkeeper.offers = [" + V13 + ", \"minecraft:coal,1,0,5\"]", "npcRemovalRadius = 5",
                "death.cashLossPercent = 50", "death.killerReceivesLostCash = false",
                "playerShop.allowOwnerTrading = true", "economy.startingCash = 250",
                "economy.startingBankBalance = 50", "economy.maximumBalance = 5000000",
                "economy.transferFeePercent = 3", "economy.minimumTransferFee = 0",
                "history.maxEntriesPerPlayer = 20", "playerShop.transactionTaxPercent = 7",
                "playerShop.minimumTransactionTax = 0", "auction.minimumPrice = 10",
                "auction.maxActiveListingsPerPlayer = 3", "auction.listingFeePercent = 0",
                "auction.minimumListingFee = 2", "auction.durationHours = 5", "bounty.minimumReward = 20",
                "bounty.maximumReward = 900", "bounty.maxActivePerCreator = 4", "bounty.creationFeePercent = 9",
                "bounty.minimumCreationFee = 3", "shopkeeper.dynamicPrices.enabled = false",
                "shopkeeper.dynamicPrices.stepPercent = 5", "shopkeeper.dynamicPrices.maximumDeviationPercent = 20",
                "shopkeeper.dynamicPrices.recoveryMinutesPerStep = 60", "shopkeeper.dailySellPayoutLimit = 0"};
        Console console = new Console(lines);
        Config written = file(console);
        for (String line : lines) {
            // Each key is the text before " ="; parsing the single line gives the value written,
            // and the file must still hold that value.
            String key = line.substring(0, line.indexOf(" ="));
            assertEquals(new TomlParser().parse(line).<Object>get(key), written.get(key), key);
        }
        // The diamond costing 1 000 zł shows that both the symbol and the offer prices took
        // effect.
        List<String> menu = console.openShopkeeper().expect("9: 64 x 64 × Diamond | Lewy przycisk: kup za 1\u00a0000 zł", "Ada menu");
        // At most 9 offers are shown: the tenth is left out.
        assertFalse(menu.stream().anyMatch(l -> l.contains("1 × Coal")), menu::toString);
        console.expect("Gotówka: 250 zł | Konto bankowe: 50 zł", "Ada /balans");
    }

    @Test
    void refusedValuesAreReplacedByDefaultsInEffectAndInTheFile() throws IOException {
        // A blank symbol, a negative starting cash and an offer of 65 diamonds are each refused.
        Console console = new Console("currencySymbol = \"  \"", "economy.startingCash = -5",
                "shopkeeper.offers = [\"minecraft:diamond,65,1,1\"]");
        console.openShopkeeper().expect(DEFAULT_DIAMOND, "Ada menu");
        console.expect("Gotówka: 100 $ | Konto bankowe: 400 $", "Ada /balans");
        Config written = file(console);
        // A run with no options produces the default file to compare against.
        Config defaults = file(new Console());
        for (String key : List.of("currencySymbol", "economy.startingCash", "shopkeeper.offers")) {
            assertEquals(defaults.<Object>get(key), written.get(key), key);
        }
    }

    @Test
    void validatorsRefuseMalformedSymbolsAmountsAndOffers() throws IOException {
        Config defaults = file(new Console());
        // A nine-character symbol and a banker amount of 0 are also refused.
        List<String> refused = new ArrayList<>(List.of("currencySymbol = \"123456789\"", "banker.amounts = [100, 0]"));
        // Each bad offer follows a valid coal offer, so a single bad entry must cause the whole
        // list to be refused. The bad offers cover five fields, an unknown item, a zero count, a
        // negative price, both prices zero and a non-numeric count.
        for (String offer : List.of("minecraft:diamond,64,1,1,1", "minecraft:nothing,1,1,1", "minecraft:diamond,0,1,1",
                "minecraft:diamond,1,-1,5", "minecraft:diamond,1,0,0", "minecraft:diamond,x,1,1")) {
            refused.add("shopkeeper.offers = [\"minecraft:coal,1,1,1\", \"" + offer + "\"]");
        }
        for (String line : refused) {
            String key = line.substring(0, line.indexOf(" ="));
            // Each refused line runs alone on its own server, and the file must hold the default
            // for its key.
            assertEquals(defaults.<Object>get(key), file(new Console(line)).get(key), line);
        }
    }

    @Test
    void legacyShopkeeperOffersAreMigratedInEffectAndInTheFile() throws IOException {
        Config defaults = file(new Console());
        // A single diamond offer and the exact nine-offer list both count as legacy, and each is
        // replaced in the menu and in the file.
        for (String legacy : List.of("\"minecraft:diamond,64,1000,1000\"", V13)) {
            Console console = new Console("shopkeeper.offers = [" + legacy + "]");
            console.openShopkeeper().expect(DEFAULT_DIAMOND, "Ada menu");
            assertEquals(defaults.<Object>get("shopkeeper.offers"), file(console).get("shopkeeper.offers"));
        }
    }
}

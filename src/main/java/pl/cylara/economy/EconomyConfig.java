/*
 * Defines the economy mod's settings through NeoForge's ModConfigSpec builder and exposes each
 * setting through a static getter. Every setting is registered on the shared BUILDER as the static
 * fields initialise, top to bottom, and SPEC is built from whatever was registered before it.
 * Shopkeeper offers are stored as strings. They are checked by parseShopkeeperOffer when validated
 * and parsed again into ShopkeeperOffer records when read. When the stored offer list exactly
 * matches one of two older built-in lists, migrateLegacyShopkeeperOffers swaps in the current
 * defaults and saves. That happens on this mod's Loading event and at the start of every
 * shopkeeperOffers call.
 */
package pl.cylara.economy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class EconomyConfig {
    /**
     * Older default list used only for comparison by the migration; a stored list is replaced only
     * when it equals this list element by element, so any edit by the admin keeps it.
     */
    private static final List<String> LEGACY_SHOPKEEPER_OFFERS = List.of(
            "minecraft:diamond,64,1000,1000"
    );
    /**
     * Second older default list with the same role. Its entries differ from the current defaults
     * only in prices, so a list left at this exact content is repriced on migration.
     */
    private static final List<String> VERSION_1_3_SHOPKEEPER_OFFERS = List.of(
            "minecraft:diamond,64,1000,1000",
            "minecraft:iron_ingot,64,300,240",
            "minecraft:gold_ingot,64,450,350",
            "minecraft:emerald,64,800,650",
            "minecraft:coal,64,100,70",
            "minecraft:redstone,64,120,80",
            "minecraft:lapis_lazuli,64,150,100",
            "minecraft:ender_pearl,16,250,180",
            "minecraft:golden_apple,8,500,350"
    );
    /**
     * Current defaults, also passed as the define default. Each entry reads id, quantity, buy
     * price, sell price. For example, diamond sells 64 to the player for 1200 and buys 64 back for
     * 850.
     */
    private static final List<String> DEFAULT_SHOPKEEPER_OFFERS = List.of(
            "minecraft:diamond,64,1200,850",
            "minecraft:iron_ingot,64,350,220",
            "minecraft:gold_ingot,64,500,320",
            "minecraft:emerald,64,900,600",
            "minecraft:coal,64,120,60",
            "minecraft:redstone,64,150,75",
            "minecraft:lapis_lazuli,64,180,90",
            "minecraft:ender_pearl,16,300,160",
            "minecraft:golden_apple,8,600,300"
    );

    /**
     * Shared builder: each define below appends to it during static initialisation, so a new
     * setting must be declared above SPEC or it will not be part of the built spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The validator rejects blank values and values longer than 8 characters after trimming. The
     * getter trims too, so surrounding spaces never reach messages.
     */
    private static final ModConfigSpec.ConfigValue<String> CURRENCY_SYMBOL = BUILDER
            .comment("Symbol waluty wyświetlany w wiadomościach, HUD-zie i sklepach.")
            .define("currencySymbol", "$", EconomyConfig::isValidCurrencySymbol);

    /**
     * The list may be empty; 100 is the value for newly added elements, and each element must pass
     * isPositiveNumber. bankerAmounts still filters, deduplicates and trims the list to two on
     * read.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends Number>> BANKER_AMOUNTS = BUILDER
            .comment("Stałe kwoty wpłat i wypłat u Bankiera. Używane są maksymalnie 2 pierwsze kwoty. Przycisk całości jest dodawany automatycznie.")
            .defineListAllowEmpty("banker.amounts", List.of(100L, 1000L), () -> 100L, EconomyConfig::isPositiveNumber);

    /**
     * Each element must pass isValidShopkeeperOffer, which succeeds only when parseShopkeeperOffer
     * yields an offer, including an item registry lookup. The nine-offer cap is applied in
     * shopkeeperOffers, not here.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> SHOPKEEPER_OFFERS = BUILDER
            .comment("Oferty Sklepikarza w formacie: id_przedmiotu,ilosc,cena_kupna,cena_sprzedazy.",
                    "Cena kupna: gracz kupuje od Sklepikarza. Cena sprzedaży: Sklepikarz kupuje od gracza.",
                    "Dla stabilnej gospodarki cena kupna powinna być wyraźnie wyższa od ceny sprzedaży.",
                    "Lewy przycisk myszy kupuje, a prawy sprzedaje. Wartość 0 wyłącza dany kierunek handlu.",
                    "Można ustawić maksymalnie 9 ofert.")
            .defineListAllowEmpty("shopkeeper.offers", DEFAULT_SHOPKEEPER_OFFERS, () -> "minecraft:diamond,64,1000,1000", EconomyConfig::isValidShopkeeperOffer);

    /**
     * Bounded to 1..128 by the spec, so callers get a positive radius.
     */
    private static final ModConfigSpec.IntValue NPC_REMOVAL_RADIUS = BUILDER
            .comment("Promień działania komend /delbankier i /delsklepikarz.")
            .defineInRange("npcRemovalRadius", 10, 1, 128);

    /**
     * 0..100; at 0 nothing is lost, at 100 all cash is lost.
     */
    private static final ModConfigSpec.IntValue DEATH_CASH_LOSS_PERCENT = BUILDER
            .comment("Procent gotówki tracony po śmierci gracza. Konto bankowe nigdy nie jest naruszane.")
            .defineInRange("death.cashLossPercent", 100, 0, 100);

    private static final ModConfigSpec.BooleanValue KILLER_RECEIVES_CASH = BUILDER
            .comment("Czy zabójca-gracz otrzymuje gotówkę utraconą przez ofiarę.")
            .define("death.killerReceivesLostCash", true);

    private static final ModConfigSpec.BooleanValue PLAYER_SHOP_ALLOW_OWNER_TRADING = BUILDER
            .comment("Czy właściciel może kupować i sprzedawać przez własny sklep gracza.",
                    "Wartość false nadal pozwala właścicielowi otwierać skrzynię i ręcznie zarządzać towarem.")
            .define("playerShop.allowOwnerTrading", false);

    private static final ModConfigSpec.LongValue STARTING_CASH = BUILDER
            .comment("Gotówka przyznawana graczowi przy jego pierwszym wejściu na serwer.")
            .defineInRange("economy.startingCash", 100L, 0L, 1_000_000L);

    private static final ModConfigSpec.LongValue STARTING_BANK_BALANCE = BUILDER
            .comment("Stan konta bankowego przyznawany graczowi przy jego pierwszym wejściu na serwer.")
            .defineInRange("economy.startingBankBalance", 400L, 0L, 1_000_000L);

    /**
     * The lower bound of 1000 keeps the cap from being set near zero; the upper bound is
     * Long.MAX_VALUE.
     */
    private static final ModConfigSpec.LongValue MAXIMUM_BALANCE = BUILDER
            .comment("Maksymalna wartość gotówki lub konta bankowego jednego gracza.")
            .defineInRange("economy.maximumBalance", 100_000_000L, 1_000L, Long.MAX_VALUE);

    private static final ModConfigSpec.IntValue TRANSFER_FEE_PERCENT = BUILDER
            .comment("Procentowa opłata usuwana z gospodarki przy komendzie /przelew.")
            .defineInRange("economy.transferFeePercent", 1, 0, 100);

    private static final ModConfigSpec.LongValue MINIMUM_TRANSFER_FEE = BUILDER
            .comment("Minimalna opłata za /przelew. Używana tylko, gdy procent opłaty jest większy od zera.")
            .defineInRange("economy.minimumTransferFee", 1L, 0L, 1_000_000L);

    private static final ModConfigSpec.IntValue TRANSACTION_HISTORY_LIMIT = BUILDER
            .comment("Maksymalna liczba wpisów historii przechowywana osobno dla każdego gracza.")
            .defineInRange("history.maxEntriesPerPlayer", 100, 10, 1000);

    private static final ModConfigSpec.IntValue PLAYER_SHOP_TAX_PERCENT = BUILDER
            .comment("Podatek od transakcji w sklepach graczy. Jest potrącany z wypłaty sprzedającego.")
            .defineInRange("playerShop.transactionTaxPercent", 2, 0, 100);

    private static final ModConfigSpec.LongValue PLAYER_SHOP_MINIMUM_TAX = BUILDER
            .comment("Minimalny podatek w sklepie gracza, gdy podatek procentowy jest włączony.")
            .defineInRange("playerShop.minimumTransactionTax", 1L, 0L, 1_000_000L);

    private static final ModConfigSpec.LongValue AUCTION_MINIMUM_PRICE = BUILDER
            .comment("Najniższa cena, za którą można wystawić przedmiot na aukcji.")
            .defineInRange("auction.minimumPrice", 25L, 1L, 100_000_000L);

    private static final ModConfigSpec.IntValue AUCTION_MAX_ACTIVE = BUILDER
            .comment("Maksymalna liczba aktywnych aukcji jednego gracza.")
            .defineInRange("auction.maxActiveListingsPerPlayer", 10, 1, 100);

    private static final ModConfigSpec.IntValue AUCTION_LISTING_FEE_PERCENT = BUILDER
            .comment("Bezzwrotna opłata procentowa pobierana z banku przy wystawianiu aukcji.")
            .defineInRange("auction.listingFeePercent", 2, 0, 100);

    private static final ModConfigSpec.LongValue AUCTION_MINIMUM_LISTING_FEE = BUILDER
            .comment("Minimalna opłata za wystawienie aukcji, gdy opłata procentowa jest włączona.")
            .defineInRange("auction.minimumListingFee", 5L, 0L, 1_000_000L);

    private static final ModConfigSpec.IntValue AUCTION_DURATION_HOURS = BUILDER
            .comment("Czas trwania aukcji w godzinach. Niesprzedany przedmiot trafia do odbioru.")
            .defineInRange("auction.durationHours", 72, 1, 720);

    private static final ModConfigSpec.LongValue BOUNTY_MINIMUM_REWARD = BUILDER
            .comment("Najmniejsza dozwolona nagroda za zlecenie na gracza.")
            .defineInRange("bounty.minimumReward", 100L, 1L, 100_000_000L);

    /**
     * This range is independent of the minimum, so a maximum below the minimum can be stored;
     * bountyMaximumReward resolves that.
     */
    private static final ModConfigSpec.LongValue BOUNTY_MAXIMUM_REWARD = BUILDER
            .comment("Największa kwota jednego zlecenia na gracza.")
            .defineInRange("bounty.maximumReward", 1_000_000L, 1L, 100_000_000L);

    private static final ModConfigSpec.IntValue BOUNTY_MAX_ACTIVE = BUILDER
            .comment("Maksymalna liczba aktywnych zleceń jednego zleceniodawcy.")
            .defineInRange("bounty.maxActivePerCreator", 20, 1, 200);

    private static final ModConfigSpec.IntValue BOUNTY_CREATION_FEE_PERCENT = BUILDER
            .comment("Bezzwrotna opłata procentowa pobierana podczas tworzenia zlecenia.")
            .defineInRange("bounty.creationFeePercent", 5, 0, 100);

    private static final ModConfigSpec.LongValue BOUNTY_MINIMUM_CREATION_FEE = BUILDER
            .comment("Minimalna opłata za utworzenie zlecenia, gdy opłata procentowa jest włączona.")
            .defineInRange("bounty.minimumCreationFee", 10L, 0L, 1_000_000L);

    private static final ModConfigSpec.BooleanValue DYNAMIC_PRICES_ENABLED = BUILDER
            .comment("Czy ceny Sklepikarza reagują na kupno i sprzedaż graczy.")
            .define("shopkeeper.dynamicPrices.enabled", true);

    private static final ModConfigSpec.IntValue DYNAMIC_PRICE_STEP_PERCENT = BUILDER
            .comment("Zmiana ceny w procentach po każdej transakcji u Sklepikarza.")
            .defineInRange("shopkeeper.dynamicPrices.stepPercent", 3, 1, 25);

    /**
     * Capped at 90, so a dynamic price cannot be configured to deviate by the full base price.
     */
    private static final ModConfigSpec.IntValue DYNAMIC_MAX_DEVIATION_PERCENT = BUILDER
            .comment("Maksymalne odchylenie dynamicznej ceny od ceny bazowej.")
            .defineInRange("shopkeeper.dynamicPrices.maximumDeviationPercent", 40, 0, 90);

    private static final ModConfigSpec.IntValue DYNAMIC_RECOVERY_MINUTES = BUILDER
            .comment("Co ile minut cena wykonuje jeden krok w stronę wartości bazowej.")
            .defineInRange("shopkeeper.dynamicPrices.recoveryMinutesPerStep", 30, 1, 10080);

    private static final ModConfigSpec.LongValue SHOPKEEPER_DAILY_SELL_LIMIT = BUILDER
            .comment("Dzienny limit gotówki, którą jeden gracz może otrzymać ze sprzedaży Sklepikarzowi. 0 wyłącza limit.")
            .defineInRange("shopkeeper.dailySellPayoutLimit", 5_000L, 0L, 100_000_000L);

    /**
     * Built last, after every define above has registered on BUILDER.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Holder of static settings only; no instances.
     */
    private EconomyConfig() {
    }

    public static String currencySymbol() {
        return CURRENCY_SYMBOL.get().trim();
    }

    /**
     * Converts each entry to long, drops non-positive values, removes repeats keeping the first
     * occurrence, then keeps the first two. For example, [1000, 100, 1000, 500] gives [1000, 100].
     * The result comes from Stream.toList, so it is unmodifiable.
     */
    public static List<Long> bankerAmounts() {
        return BANKER_AMOUNTS.get().stream()
                .map(Number::longValue)
                .filter(value -> value > 0L)
                .distinct()
                .limit(2L)
                .toList();
    }

    /**
     * Runs the migration first so the parse below sees the current defaults rather than an old
     * list. Entries that no longer parse are skipped, at most nine offers are kept, and
     * List.copyOf returns an unmodifiable list.
     */
    public static List<ShopkeeperOffer> shopkeeperOffers() {
        migrateLegacyShopkeeperOffers();
        List<ShopkeeperOffer> offers = new ArrayList<>();
        for (String value : SHOPKEEPER_OFFERS.get()) {
            ShopkeeperOffer offer = parseShopkeeperOffer(value);
            // An entry that passed validation earlier can still fail here, for example when its
            // item is not in the registry at read time; it is skipped rather than failing the
            // whole list.
            if (offer == null) {
                continue;
            }

            offers.add(offer);
            // Stops at nine valid offers; invalid entries skipped earlier do not count toward the
            // nine.
            if (offers.size() == 9) {
                break;
            }
        }

        return List.copyOf(offers);
    }

    /**
     * List.equals compares elements in order, so a reordered or edited legacy list is left alone.
     * When there is a match, set replaces the value and save writes it back to the config file, so
     * the next load no longer matches.
     */
    private static void migrateLegacyShopkeeperOffers() {
        if (SHOPKEEPER_OFFERS.get().equals(LEGACY_SHOPKEEPER_OFFERS)
                || SHOPKEEPER_OFFERS.get().equals(VERSION_1_3_SHOPKEEPER_OFFERS)) {
            SHOPKEEPER_OFFERS.set(DEFAULT_SHOPKEEPER_OFFERS);
            SHOPKEEPER_OFFERS.save();
        }
    }

    public static int npcRemovalRadius() {
        return NPC_REMOVAL_RADIUS.getAsInt();
    }

    public static int deathCashLossPercent() {
        return DEATH_CASH_LOSS_PERCENT.getAsInt();
    }

    public static boolean killerReceivesCash() {
        return KILLER_RECEIVES_CASH.getAsBoolean();
    }

    public static boolean playerShopAllowOwnerTrading() {
        return PLAYER_SHOP_ALLOW_OWNER_TRADING.getAsBoolean();
    }

    public static long startingCash() {
        return STARTING_CASH.getAsLong();
    }

    public static long startingBankBalance() {
        return STARTING_BANK_BALANCE.getAsLong();
    }

    public static long maximumBalance() {
        return MAXIMUM_BALANCE.getAsLong();
    }

    public static int transferFeePercent() {
        return TRANSFER_FEE_PERCENT.getAsInt();
    }

    public static long minimumTransferFee() {
        return MINIMUM_TRANSFER_FEE.getAsLong();
    }

    public static int transactionHistoryLimit() {
        return TRANSACTION_HISTORY_LIMIT.getAsInt();
    }

    public static int playerShopTaxPercent() {
        return PLAYER_SHOP_TAX_PERCENT.getAsInt();
    }

    public static long playerShopMinimumTax() {
        return PLAYER_SHOP_MINIMUM_TAX.getAsLong();
    }

    public static long auctionMinimumPrice() {
        return AUCTION_MINIMUM_PRICE.getAsLong();
    }

    public static int auctionMaxActiveListings() {
        return AUCTION_MAX_ACTIVE.getAsInt();
    }

    public static int auctionListingFeePercent() {
        return AUCTION_LISTING_FEE_PERCENT.getAsInt();
    }

    public static long auctionMinimumListingFee() {
        return AUCTION_MINIMUM_LISTING_FEE.getAsLong();
    }

    public static int auctionDurationHours() {
        return AUCTION_DURATION_HOURS.getAsInt();
    }

    public static long bountyMinimumReward() {
        return BOUNTY_MINIMUM_REWARD.getAsLong();
    }

    public static long bountyMaximumReward() {
        // Takes the larger of the two bounds so callers always get maximum >= minimum. For
        // example, a minimum of 500 and a maximum of 200 return 500.
        return Math.max(BOUNTY_MINIMUM_REWARD.getAsLong(), BOUNTY_MAXIMUM_REWARD.getAsLong());
    }

    public static int bountyMaxActive() {
        return BOUNTY_MAX_ACTIVE.getAsInt();
    }

    public static int bountyCreationFeePercent() {
        return BOUNTY_CREATION_FEE_PERCENT.getAsInt();
    }

    public static long bountyMinimumCreationFee() {
        return BOUNTY_MINIMUM_CREATION_FEE.getAsLong();
    }

    public static boolean dynamicPricesEnabled() {
        return DYNAMIC_PRICES_ENABLED.getAsBoolean();
    }

    public static int dynamicPriceStepPercent() {
        return DYNAMIC_PRICE_STEP_PERCENT.getAsInt();
    }

    public static int dynamicMaxDeviationPercent() {
        return DYNAMIC_MAX_DEVIATION_PERCENT.getAsInt();
    }

    public static int dynamicRecoveryMinutes() {
        return DYNAMIC_RECOVERY_MINUTES.getAsInt();
    }

    public static long shopkeeperDailySellLimit() {
        return SHOPKEEPER_DAILY_SELL_LIMIT.getAsLong();
    }

    /**
     * Loading events also arrive for other mods' configs; the mod id check limits the migration to
     * this mod's config.
     */
    static void onConfigLoading(ModConfigEvent.Loading event) {
        if (EconomyMod.MOD_ID.equals(event.getConfig().getModId())) {
            migrateLegacyShopkeeperOffers();
        }
    }

    private static boolean isValidCurrencySymbol(Object value) {
        // For example, " zł " trims to 2 characters and is accepted, while "   " is blank and
        // rejected. Non-string values fail the instanceof check.
        return value instanceof String symbol && !symbol.isBlank() && symbol.trim().length() <= 8;
    }

    private static boolean isPositiveNumber(Object value) {
        // longValue truncates fractions, so 0.5 becomes 0 and is rejected, while 1.9 becomes 1 and
        // is accepted.
        return value instanceof Number number && number.longValue() > 0L;
    }

    private static boolean isValidShopkeeperOffer(Object value) {
        return value instanceof String offer && parseShopkeeperOffer(offer) != null;
    }

    /**
     * Returns null for any malformed entry instead of throwing. Both the validator and
     * shopkeeperOffers treat null as invalid.
     */
    private static ShopkeeperOffer parseShopkeeperOffer(String value) {
        // String.split drops trailing empty fields, so "minecraft:coal,64,120," yields three parts
        // and is rejected, just like an entry with too many commas.
        String[] parts = value.split(",");
        if (parts.length != 4) {
            return null;
        }

        try {
            // An id that ResourceLocation.parse cannot accept throws a RuntimeException, which is
            // caught below and turned into null.
            ResourceLocation itemId = ResourceLocation.parse(parts[0].trim());
            // Presence is checked before get, so get is only reached for ids that are registered.
            if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
                return null;
            }

            Item item = BuiltInRegistries.ITEM.get(itemId);
            int quantity = Integer.parseInt(parts[1].trim());
            long buyPrice = Long.parseLong(parts[2].trim());
            long sellPrice = Long.parseLong(parts[3].trim());
            // && binds tighter than ||, so the last clause rejects only an entry where both prices
            // are zero. One zero price is allowed and disables that direction:
            // "minecraft:coal,64,0,60" is sell-only. Quantity must be 1..64 and neither price may
            // be negative.
            if (item == null || quantity < 1 || quantity > 64 || buyPrice < 0L || sellPrice < 0L || buyPrice == 0L && sellPrice == 0L) {
                return null;
            }

            return new ShopkeeperOffer(itemId, item, quantity, buyPrice, sellPrice);
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Keeps both the configured id and the resolved Item, so callers need no second registry
     * lookup. Prices are per whole quantity, not per single item.
     */
    public record ShopkeeperOffer(ResourceLocation itemId, Item item, int quantity, long buyPrice, long sellPrice) {
    }
}

/*
 * Tracks per-item dynamic shop pricing and each player's daily sell payouts, stored in the
 * overworld's saved data. Buys push an item's pressure up by one and sells push it down. Before
 * every quote or trade, pressure first decays toward zero by one for each elapsed recovery
 * interval. Quotes scale the offer's base buy and sell prices by the same clamped percentage.
 * Payout totals are kept per player per UTC day and reset lazily when a new day is seen; only
 * today's entries survive a reload.
 */
package pl.cylara.economy;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class MarketData extends SavedData {
    private static final String DATA_FILE_NAME = "economy_market";
    private static final String STATES_TAG = "states";
    private static final String PAYOUTS_TAG = "dailyPayouts";
    private static final String KEY_TAG = "key";
    private static final String PRESSURE_TAG = "pressure";
    private static final String UPDATED_AT_TAG = "updatedAt";
    private static final String PLAYER_TAG = "player";
    private static final String DAY_TAG = "day";
    private static final String AMOUNT_TAG = "amount";

    /**
     * Keyed by the offer's item id string, so every offer for the same item shares one pressure
     * value.
     */
    private final Map<String, MarketState> states = new HashMap<>();
    /**
     * Holds at most one entry per player; an entry from an earlier day counts as zero and is
     * replaced on the next recorded payout.
     */
    private final Map<UUID, DailyPayout> dailyPayouts = new HashMap<>();

    public static MarketData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MarketData::new, MarketData::load), DATA_FILE_NAME);
    }

    /**
     * Quoting is not read-only: it may create a state entry and apply pending recovery, and both
     * mark the data dirty.
     */
    public MarketQuote quote(EconomyConfig.ShopkeeperOffer offer) {
        if (!EconomyConfig.dynamicPricesEnabled()) {
            return new MarketQuote(offer, offer.buyPrice(), offer.sellPrice(), 0);
        }
        MarketState state = state(offer);
        applyRecovery(state);
        int deviation = deviationPercent(state.pressure);
        return new MarketQuote(offer,
                adjustedPrice(offer.buyPrice(), deviation),
                adjustedPrice(offer.sellPrice(), deviation),
                deviation);
    }

    public void recordBuy(EconomyConfig.ShopkeeperOffer offer) {
        changePressure(offer, 1);
    }

    public void recordSell(EconomyConfig.ShopkeeperOffer offer) {
        changePressure(offer, -1);
    }

    public long remainingDailyPayout(UUID playerId) {
        long limit = EconomyConfig.shopkeeperDailySellLimit();
        // A limit of zero or less disables the cap, which is reported as Long.MAX_VALUE.
        if (limit <= 0L) {
            return Long.MAX_VALUE;
        }
        long today = currentDay();
        DailyPayout payout = dailyPayouts.get(playerId);
        // A missing entry, or one from an earlier UTC day, means nothing has been paid today.
        if (payout == null || payout.day != today) {
            return limit;
        }
        // Example: with limit 1000 and 1200 recorded today, this returns 0 rather than -200.
        return Math.max(0L, limit - payout.amount);
    }

    public void recordDailyPayout(UUID playerId, long amount) {
        long limit = EconomyConfig.shopkeeperDailySellLimit();
        // Nothing is stored when no limit is in force or the amount is not positive, so such
        // payouts never reach the map or the save file.
        if (limit <= 0L || amount <= 0L) {
            return;
        }
        long today = currentDay();
        DailyPayout payout = dailyPayouts.get(playerId);
        // A stale entry is replaced rather than added to, which is how the daily total resets
        // after midnight UTC.
        if (payout == null || payout.day != today) {
            dailyPayouts.put(playerId, new DailyPayout(today, amount));
        } else {
            payout.amount = EconomyMath.safeAdd(payout.amount, amount);
        }
        setDirty();
    }

    /**
     * Recovery runs first so the step builds on the decayed value; updatedAt is then reset to now,
     * which restarts the recovery clock.
     */
    private void changePressure(EconomyConfig.ShopkeeperOffer offer, int direction) {
        if (!EconomyConfig.dynamicPricesEnabled()) {
            return;
        }
        MarketState state = state(offer);
        applyRecovery(state);
        int maximumPressure = maximumPressure();
        state.pressure = Math.max(-maximumPressure, Math.min(maximumPressure, state.pressure + direction));
        state.updatedAt = System.currentTimeMillis();
        setDirty();
    }

    /**
     * A new entry starts at zero pressure, so the first quote for an item returns its base prices
     * unchanged.
     */
    private MarketState state(EconomyConfig.ShopkeeperOffer offer) {
        String key = offer.itemId().toString();
        MarketState state = states.get(key);
        if (state == null) {
            state = new MarketState(0, System.currentTimeMillis());
            states.put(key, state);
            setDirty();
        }
        return state;
    }

    /**
     * Zero pressure returns early without touching updatedAt; the next pressure change resets the
     * timestamp anyway.
     */
    private void applyRecovery(MarketState state) {
        if (state.pressure == 0) {
            return;
        }
        long interval = EconomyConfig.dynamicRecoveryMinutes() * 60_000L;
        long elapsed = Math.max(0L, System.currentTimeMillis() - state.updatedAt);
        long steps = elapsed / interval;
        if (steps <= 0L) {
            return;
        }
        // Each whole interval removes one unit of pressure. The change is capped at the current
        // magnitude, so pressure stops at zero instead of crossing it.
        int change = (int) Math.min(Math.abs((long) state.pressure), steps);
        state.pressure += state.pressure > 0 ? -change : change;
        // Advancing by whole intervals carries leftover time forward. Example: interval 10
        // minutes, 25 minutes elapsed and pressure 3 give 2 steps, so pressure becomes 1 and the 5
        // leftover minutes count toward the next step.
        state.updatedAt += steps * interval;
        setDirty();
    }

    /**
     * Example: step 5 and maximum 30 with pressure -4 give -20; pressure 7 would give 35, which is
     * clamped to 30.
     */
    private static int deviationPercent(int pressure) {
        int raw = pressure * EconomyConfig.dynamicPriceStepPercent();
        int maximum = EconomyConfig.dynamicMaxDeviationPercent();
        return Math.max(-maximum, Math.min(maximum, raw));
    }

    /**
     * Returns the smallest pressure whose step percentage reaches the maximum deviation, rounded
     * up and at least 1. Example: step 7 and maximum 30 give (30 + 6) / 7 = 5, and the resulting
     * 35 percent is then clamped to 30.
     */
    private static int maximumPressure() {
        int step = EconomyConfig.dynamicPriceStepPercent();
        int maximumDeviation = EconomyConfig.dynamicMaxDeviationPercent();
        return Math.max(1, (maximumDeviation + step - 1) / step);
    }

    private static long adjustedPrice(long basePrice, int deviationPercent) {
        if (basePrice <= 0L) {
            return 0L;
        }
        // BigInteger keeps the multiplication from overflowing long, and division truncates.
        // Example: base 250 at +12 percent gives 250 × 112 / 100 = 280.
        BigInteger adjusted = BigInteger.valueOf(basePrice)
                .multiply(BigInteger.valueOf(100L + deviationPercent))
                .divide(BigInteger.valueOf(100L));
        BigInteger maximum = BigInteger.valueOf(EconomyConfig.maximumBalance());
        if (adjusted.compareTo(maximum) > 0) {
            return maximum.longValue();
        }
        // A positive base never rounds down to zero: base 1 at -30 percent computes 70 / 100 = 0,
        // so 1 is returned.
        return Math.max(1L, adjusted.longValue());
    }

    /**
     * Days are counted in UTC, so the daily limit resets at midnight UTC whatever the server's
     * time zone.
     */
    private static long currentDay() {
        return LocalDate.now(ZoneOffset.UTC).toEpochDay();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag statesTag = new ListTag();
        states.forEach((key, state) -> {
            CompoundTag stateTag = new CompoundTag();
            stateTag.putString(KEY_TAG, key);
            stateTag.putInt(PRESSURE_TAG, state.pressure);
            stateTag.putLong(UPDATED_AT_TAG, state.updatedAt);
            statesTag.add(stateTag);
        });
        tag.put(STATES_TAG, statesTag);

        ListTag payoutsTag = new ListTag();
        dailyPayouts.forEach((playerId, payout) -> {
            CompoundTag payoutTag = new CompoundTag();
            payoutTag.putUUID(PLAYER_TAG, playerId);
            payoutTag.putLong(DAY_TAG, payout.day);
            payoutTag.putLong(AMOUNT_TAG, payout.amount);
            payoutsTag.add(payoutTag);
        });
        tag.put(PAYOUTS_TAG, payoutsTag);
        return tag;
    }

    private static MarketData load(CompoundTag tag, HolderLookup.Provider registries) {
        MarketData data = new MarketData();
        ListTag statesTag = tag.getList(STATES_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < statesTag.size(); index++) {
            CompoundTag stateTag = statesTag.getCompound(index);
            String key = stateTag.getString(KEY_TAG);
            if (!key.isBlank()) {
                data.states.put(key, new MarketState(stateTag.getInt(PRESSURE_TAG), stateTag.getLong(UPDATED_AT_TAG)));
            }
        }

        // Only payouts for the current UTC day with a positive amount are restored, so older
        // entries are pruned here; negative stored amounts become 0 and are dropped.
        long today = currentDay();
        ListTag payoutsTag = tag.getList(PAYOUTS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < payoutsTag.size(); index++) {
            CompoundTag payoutTag = payoutsTag.getCompound(index);
            // A runtime exception while reading an entry, for example an unreadable player id,
            // skips only that entry.
            try {
                long day = payoutTag.getLong(DAY_TAG);
                long amount = Math.max(0L, payoutTag.getLong(AMOUNT_TAG));
                if (day == today && amount > 0L) {
                    data.dailyPayouts.put(payoutTag.getUUID(PLAYER_TAG), new DailyPayout(day, amount));
                }
            } catch (RuntimeException ignored) {
            }
        }
        return data;
    }

    /**
     * Pressure is the net buy-minus-sell count after recovery. updatedAt is the epoch-millisecond
     * point from which recovery intervals are counted.
     */
    private static final class MarketState {
        private int pressure;
        private long updatedAt;

        private MarketState(int pressure, long updatedAt) {
            this.pressure = pressure;
            this.updatedAt = updatedAt;
        }
    }

    private static final class DailyPayout {
        private final long day;
        private long amount;

        private DailyPayout(long day, long amount) {
            this.day = day;
            this.amount = amount;
        }
    }

    /**
     * Both prices already include the deviation, and the same percentage is applied to each side.
     */
    public record MarketQuote(EconomyConfig.ShopkeeperOffer offer, long buyPrice, long sellPrice,
                              int deviationPercent) {
    }
}

/*
 * Stores player-run shops in the overworld's saved data; each shop ties a sign to a chest in one
 * dimension. Shops are indexed only by dimension and packed sign position, so sign lookups are
 * direct while chest and owner lookups scan every shop. Every change marks the data dirty. Loading
 * drops entries whose item, quantity or prices fail validation.
 */
package pl.cylara.economy;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerShopData extends SavedData {
    private static final String DATA_FILE_NAME = "economy_player_shops";

    private static final String SHOPS_TAG = "shops";
    private static final String DIMENSION_TAG = "dimension";
    private static final String SIGN_POS_TAG = "signPos";
    private static final String CHEST_POS_TAG = "chestPos";
    private static final String OWNER_TAG = "owner";
    private static final String OWNER_NAME_TAG = "ownerName";
    private static final String ITEM_TAG = "item";
    private static final String QUANTITY_TAG = "quantity";
    private static final String BUY_PRICE_TAG = "buyPrice";
    private static final String SELL_PRICE_TAG = "sellPrice";

    /**
     * The key is the dimension id, a pipe, then the packed sign position. There is one shop per
     * sign, and put replaces any shop already at that sign.
     */
    private final Map<String, PlayerShop> shops = new HashMap<>();

    public static PlayerShopData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerShopData::new, PlayerShopData::load),
                DATA_FILE_NAME
        );
    }

    @Nullable
    public PlayerShop getBySign(ServerLevel level, BlockPos signPos) {
        return shops.get(key(level, signPos));
    }

    /**
     * Linear scan over all shops. If several shops share a chest, which one is returned depends on
     * hash map iteration order.
     */
    @Nullable
    public PlayerShop getByChest(ServerLevel level, BlockPos chestPos) {
        String dimension = dimension(level);
        long packedPos = chestPos.asLong();

        return shops.values().stream()
                .filter(shop -> shop.dimension().equals(dimension)
                        && shop.chestPos().asLong() == packedPos)
                .findFirst()
                .orElse(null);
    }

    public void put(ServerLevel level, PlayerShop shop) {
        shops.put(key(level, shop.signPos()), shop);
        setDirty();
    }

    /**
     * Sorted by dimension and then by packed sign position, so the order stays the same between
     * calls while the set of shops is unchanged.
     */
    public List<PlayerShop> getByOwner(UUID ownerId) {
        return shops.values().stream()
                .filter(shop -> shop.ownerId().equals(ownerId))
                .sorted(Comparator.comparing(PlayerShop::dimension)
                        .thenComparingLong(shop -> shop.signPos().asLong()))
                .toList();
    }

    /**
     * Builds the key from the record's stored dimension string, so no level is needed; returns
     * false when no shop is registered at that sign.
     */
    public boolean remove(PlayerShop shop) {
        PlayerShop removed = shops.remove(key(shop.dimension(), shop.signPos()));
        if (removed == null) {
            return false;
        }

        setDirty();
        return true;
    }

    @Nullable
    public PlayerShop removeBySign(ServerLevel level, BlockPos signPos) {
        PlayerShop removed = shops.remove(key(level, signPos));
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    /**
     * Signs take precedence: a position matching a sign removes that shop, otherwise a shop using
     * the position as its chest is removed. Returns null when neither matches.
     */
    @Nullable
    public PlayerShop removeByPosition(ServerLevel level, BlockPos pos) {
        PlayerShop bySign = getBySign(level, pos);
        if (bySign != null) {
            return removeBySign(level, bySign.signPos());
        }

        PlayerShop byChest = getByChest(level, pos);
        return byChest == null ? null : removeBySign(level, byChest.signPos());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag shopsTag = new ListTag();

        for (PlayerShop shop : shops.values()) {
            CompoundTag shopTag = new CompoundTag();
            shopTag.putString(DIMENSION_TAG, shop.dimension());
            shopTag.putLong(SIGN_POS_TAG, shop.signPos().asLong());
            shopTag.putLong(CHEST_POS_TAG, shop.chestPos().asLong());
            shopTag.putUUID(OWNER_TAG, shop.ownerId());
            shopTag.putString(OWNER_NAME_TAG, shop.ownerName());
            // The item is saved as a single-count template; the shop's count is stored separately
            // under quantity.
            shopTag.put(ITEM_TAG, shop.itemTemplate().copyWithCount(1).save(registries));
            shopTag.putInt(QUANTITY_TAG, shop.quantity());
            shopTag.putLong(BUY_PRICE_TAG, shop.buyPrice());
            shopTag.putLong(SELL_PRICE_TAG, shop.sellPrice());
            shopsTag.add(shopTag);
        }

        tag.put(SHOPS_TAG, shopsTag);
        return tag;
    }

    /**
     * Rebuilds the map from the saved list, skipping entries with an empty or unparsable item, a
     * quantity outside 1 to 64, or a negative price.
     */
    private static PlayerShopData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerShopData data = new PlayerShopData();
        ListTag shopsTag = tag.getList(SHOPS_TAG, Tag.TAG_COMPOUND);

        for (int index = 0; index < shopsTag.size(); index++) {
            CompoundTag shopTag = shopsTag.getCompound(index);
            // A runtime exception while reading an entry discards only that entry, so one damaged
            // shop does not stop the rest from loading.
            try {
                ItemStack item = ItemStack.parse(registries, shopTag.get(ITEM_TAG)).orElse(ItemStack.EMPTY);
                int quantity = shopTag.getInt(QUANTITY_TAG);
                long buyPrice = shopTag.getLong(BUY_PRICE_TAG);
                long sellPrice = shopTag.getLong(SELL_PRICE_TAG);

                if (item.isEmpty() || quantity < 1 || quantity > 64 || buyPrice < 0L || sellPrice < 0L) {
                    continue;
                }

                PlayerShop shop = new PlayerShop(
                        shopTag.getString(DIMENSION_TAG),
                        BlockPos.of(shopTag.getLong(SIGN_POS_TAG)),
                        BlockPos.of(shopTag.getLong(CHEST_POS_TAG)),
                        shopTag.getUUID(OWNER_TAG),
                        shopTag.getString(OWNER_NAME_TAG),
                        item.copyWithCount(1),
                        quantity,
                        buyPrice,
                        sellPrice
                );

                // The key is recomputed from the stored dimension and sign position, so a later
                // list entry for the same sign overwrites an earlier one.
                data.shops.put(key(shop.dimension(), shop.signPos()), shop);
            } catch (RuntimeException ignored) {
            }
        }

        return data;
    }

    private static String key(ServerLevel level, BlockPos signPos) {
        return key(dimension(level), signPos);
    }

    private static String key(String dimension, BlockPos signPos) {
        return dimension + "|" + signPos.asLong();
    }

    /**
     * Uses the dimension's resource location text, the same string stored in each shop record, so
     * level-based keys and record-based keys match.
     */
    private static String dimension(ServerLevel level) {
        return level.dimension().location().toString();
    }

    public record PlayerShop(String dimension, BlockPos signPos, BlockPos chestPos, UUID ownerId,
                             String ownerName, ItemStack itemTemplate, int quantity, long buyPrice,
                             long sellPrice) {
    }
}

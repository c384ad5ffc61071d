/*
 * Keeps the server's auction state: listings keyed by id, per-player queues of item stacks waiting
 * to be handed back, and the next id to assign. It persists with the world. One instance lives in
 * the overworld's data storage, reached through get. Every mutator calls setDirty so the game
 * writes the state again through save, and load rebuilds it while dropping entries it cannot read.
 * Item stacks are copied on the way in and on the way out, so stored stacks are never shared with
 * callers. expire moves overdue listings into their seller's return queue.
 */
package pl.cylara.economy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class AuctionData extends SavedData {
    private static final String DATA_FILE_NAME = "economy_auctions";
    private static final String LISTINGS_TAG = "listings";
    private static final String RETURNS_TAG = "returns";
    private static final String NEXT_ID_TAG = "nextId";
    private static final String ID_TAG = "id";
    private static final String SELLER_TAG = "seller";
    private static final String SELLER_NAME_TAG = "sellerName";
    private static final String ITEM_TAG = "item";
    private static final String PRICE_TAG = "price";
    private static final String CREATED_AT_TAG = "createdAt";
    private static final String EXPIRES_AT_TAG = "expiresAt";
    private static final String PLAYER_TAG = "player";
    private static final String ITEMS_TAG = "items";

    /**
     * A LinkedHashMap keeps insertion order. For listings created at runtime that is ascending id
     * order, and after load it is the order of the saved list. save writes listings in this order.
     */
    private final Map<Long, AuctionListing> listings = new LinkedHashMap<>();
    /**
     * A mutable list per player. replacePendingReturns and load never leave an empty list behind,
     * because an empty result removes the key instead.
     */
    private final Map<UUID, List<ItemStack>> pendingReturns = new HashMap<>();
    /**
     * Starts at 1 and only grows, so ids are not reused. load raises it past the highest id it
     * restores.
     */
    private long nextId = 1L;

    /**
     * Creates a fresh instance through the no-argument constructor when no saved file exists, and
     * otherwise deserializes it with load. Repeated calls on the same server return the stored
     * instance.
     */
    public static AuctionData get(final MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(AuctionData::new, AuctionData::load), DATA_FILE_NAME);
    }

    public AuctionListing create(final UUID sellerId,
                                 final String sellerName,
                                 final ItemStack item,
                                 final long price,
                                 final long createdAt,
                                 final long expiresAt) {
        // Post-increment hands out the current value and then advances it. For example, with
        // nextId 7 the listing gets id 7 and nextId becomes 8.
        final long id = nextId++;
        final AuctionListing listing = new AuctionListing(
                id,
                sellerId,
                sellerName,
                item.copy(),
                price,
                createdAt,
                expiresAt
        );
        listings.put(id, listing);
        setDirty();
        return listing;
    }

    @Nullable
    public AuctionListing get(final long id) {
        return listings.get(id);
    }

    @Nullable
    public AuctionListing remove(final long id) {
        final AuctionListing removed = listings.remove(id);
        // Only an actual removal marks the data for saving. An unknown id returns null and changes
        // nothing.
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    /**
     * Linear scan over all stored listings. It includes listings past their expiry time until
     * expire has removed them.
     */
    public int countBySeller(final UUID sellerId) {
        return (int) listings.values().stream()
                .filter(listing -> listing.sellerId().equals(sellerId))
                .count();
    }

    /**
     * Returns an unmodifiable list with the newest listing first, because ids grow with creation.
     * For example, ids 3, 5 and 9 come back as 9, 5, 3.
     */
    public List<AuctionListing> activeListings() {
        return listings.values().stream()
                .sorted(Comparator.comparingLong(AuctionListing::id).reversed())
                .toList();
    }

    public int expire(final long now) {
        // Expired listings are collected first and removed afterwards. Removing entries while
        // streaming the map's values would fail with a concurrent modification error. A listing
        // whose expiresAt equals now counts as expired.
        final List<AuctionListing> expired = listings.values().stream()
                .filter(listing -> listing.expiresAt() <= now)
                .toList();
        if (expired.isEmpty()) {
            return 0;
        }
        for (final AuctionListing listing : expired) {
            listings.remove(listing.id());
            // Each expired item goes into its seller's return queue. The whole batch is marked
            // dirty once, below, instead of once per listing.
            addPendingReturnInternal(listing.sellerId(), listing.item());
        }
        setDirty();
        return expired.size();
    }

    /**
     * Public entry that also marks the data dirty, unlike the internal helper used by expire.
     */
    public void addPendingReturn(final UUID playerId, final ItemStack item) {
        addPendingReturnInternal(playerId, item);
        setDirty();
    }

    public List<ItemStack> pendingReturns(final UUID playerId) {
        final List<ItemStack> items = pendingReturns.get(playerId);
        // Returns copies, so callers can change or hand out the stacks without touching the stored
        // queue. A player with no queue gets an empty immutable list.
        return items == null ? List.of() : items.stream().map(ItemStack::copy).toList();
    }

    /**
     * Overwrites the player's whole queue. An empty list deletes the entry, and a non-empty one is
     * stored as a mutable ArrayList so that addPendingReturnInternal can append to it later.
     */
    public void replacePendingReturns(final UUID playerId, final List<ItemStack> items) {
        if (items.isEmpty()) {
            pendingReturns.remove(playerId);
        } else {
            pendingReturns.put(playerId, items.stream()
                    .map(ItemStack::copy)
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        setDirty();
    }

    private void addPendingReturnInternal(final UUID playerId, final ItemStack item) {
        // Creates the player's list on first use and stores a copy of the stack.
        pendingReturns.computeIfAbsent(playerId, ignored -> new ArrayList<>()).add(item.copy());
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        // The counter is saved explicitly so ids stay unique across restarts even when no listing
        // remains.
        tag.putLong(NEXT_ID_TAG, nextId);

        final ListTag listingsTag = new ListTag();
        for (final AuctionListing listing : listings.values()) {
            final CompoundTag listingTag = new CompoundTag();
            listingTag.putLong(ID_TAG, listing.id());
            listingTag.putUUID(SELLER_TAG, listing.sellerId());
            listingTag.putString(SELLER_NAME_TAG, listing.sellerName());
            listingTag.put(ITEM_TAG, listing.item().save(registries));
            listingTag.putLong(PRICE_TAG, listing.price());
            listingTag.putLong(CREATED_AT_TAG, listing.createdAt());
            listingTag.putLong(EXPIRES_AT_TAG, listing.expiresAt());
            listingsTag.add(listingTag);
        }
        tag.put(LISTINGS_TAG, listingsTag);

        final ListTag returnsTag = new ListTag();
        // Each player becomes one compound holding the player's UUID and a list of the saved item
        // stacks.
        pendingReturns.forEach((playerId, items) -> {
            final CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID(PLAYER_TAG, playerId);
            final ListTag itemsTag = new ListTag();
            for (final ItemStack item : items) {
                itemsTag.add(item.save(registries));
            }
            playerTag.put(ITEMS_TAG, itemsTag);
            returnsTag.add(playerTag);
        });
        tag.put(RETURNS_TAG, returnsTag);
        return tag;
    }

    private static AuctionData load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final AuctionData data = new AuctionData();
        // A missing tag reads as 0, so the counter is raised to at least 1.
        data.nextId = Math.max(1L, tag.getLong(NEXT_ID_TAG));

        final ListTag listingsTag = tag.getList(LISTINGS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < listingsTag.size(); index++) {
            final CompoundTag listingTag = listingsTag.getCompound(index);
            // Each listing is parsed in its own try block, so one damaged entry is skipped without
            // losing the rest.
            try {
                // A stack that cannot be parsed becomes EMPTY and is rejected by the check below.
                final ItemStack item = ItemStack.parse(registries, listingTag.get(ITEM_TAG)).orElse(ItemStack.EMPTY);
                final long id = listingTag.getLong(ID_TAG);
                final long price = listingTag.getLong(PRICE_TAG);
                // Entries with an id below 1, an empty item or a price below 1 are silently
                // dropped.
                if (id >= 1L && !item.isEmpty() && price >= 1L) {
                    final AuctionListing listing = new AuctionListing(
                            id,
                            listingTag.getUUID(SELLER_TAG),
                            listingTag.getString(SELLER_NAME_TAG),
                            item,
                            price,
                            listingTag.getLong(CREATED_AT_TAG),
                            listingTag.getLong(EXPIRES_AT_TAG)
                    );
                    data.listings.put(id, listing);
                    // Keeps new ids above every loaded one. For example, a saved nextId of 5 next
                    // to a listing with id 9 gives nextId 10.
                    data.nextId = Math.max(data.nextId, id + 1L);
                }
            } catch (final RuntimeException ignored) {
                // Pomijamy uszkodzony wpis wystawienia.
            }
        }

        final ListTag returnsTag = tag.getList(RETURNS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < returnsTag.size(); index++) {
            final CompoundTag playerTag = returnsTag.getCompound(index);
            try {
                final UUID playerId = playerTag.getUUID(PLAYER_TAG);
                final ListTag itemsTag = playerTag.getList(ITEMS_TAG, Tag.TAG_COMPOUND);
                final List<ItemStack> items = new ArrayList<>();
                for (int itemIndex = 0; itemIndex < itemsTag.size(); itemIndex++) {
                    final ItemStack item = ItemStack.parse(registries, itemsTag.get(itemIndex)).orElse(ItemStack.EMPTY);
                    // Unreadable or empty stacks are skipped individually, and the player's other
                    // stacks are kept.
                    if (!item.isEmpty()) {
                        items.add(item);
                    }
                }
                // A player left with no valid stacks gets no entry, matching what
                // replacePendingReturns does.
                if (!items.isEmpty()) {
                    data.pendingReturns.put(playerId, items);
                }
            } catch (final RuntimeException ignored) {
                // Pomijamy uszkodzony wpis zwrotu.
            }
        }

        return data;
    }

    /**
     * Immutable listing snapshot. The compact constructor copies the incoming stack and the item
     * accessor returns a fresh copy, so the stored stack is never handed out.
     */
    public record AuctionListing(
            long id,
            UUID sellerId,
            String sellerName,
            ItemStack item,
            long price,
            long createdAt,
            long expiresAt
    ) {
        public AuctionListing {
            item = item.copy();
        }

        @Override
        public ItemStack item() {
            return item.copy();
        }
    }
}

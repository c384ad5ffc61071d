/*
 * Keeps a per-player log of cash and bank changes as server saved data, trimmed to a configured
 * limit. The static record helper stamps the time and truncates the text, then appends the entry
 * to the player's oldest-first list and marks the data dirty. entries returns an immutable
 * newest-first copy. save writes each player's UUID string as a key holding a list of compound
 * tags, and load reads them back, applying the truncation and the current limit again.
 */
package pl.cylara.economy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class TransactionHistoryData extends SavedData {
    private static final String DATA_FILE_NAME = "economy_transaction_history";
    private static final String HISTORIES_TAG = "histories";
    private static final String TIME_TAG = "time";
    private static final String CATEGORY_TAG = "category";
    private static final String CASH_DELTA_TAG = "cashDelta";
    private static final String BANK_DELTA_TAG = "bankDelta";
    private static final String DESCRIPTION_TAG = "description";

    /**
     * Each list is stored oldest-first and is no longer than the configured limit after record or
     * load.
     */
    private final Map<UUID, List<TransactionEntry>> histories = new HashMap<>();

    /**
     * Stored in the overworld's data storage, so the history is shared by all
     * dimensions of the server.
     */
    public static TransactionHistoryData get(final MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TransactionHistoryData::new, TransactionHistoryData::load),
                DATA_FILE_NAME);
    }

    /**
     * Category is cut to 32 characters and description to 240; time is wall-clock milliseconds.
     */
    public static void record(
            final MinecraftServer server,
            final UUID playerId,
            final String category,
            final long cashDelta,
            final long bankDelta,
            final String description) {
        get(server).record(playerId, new TransactionEntry(
                System.currentTimeMillis(),
                sanitize(category, 32),
                cashDelta,
                bankDelta,
                sanitize(description, 240)));
    }

    /**
     * Returns a reversed immutable copy, so callers cannot change the stored list.
     */
    public List<TransactionEntry> entries(final UUID playerId) {
        final List<TransactionEntry> stored = histories.get(playerId);
        if (stored == null || stored.isEmpty()) {
            return List.of();
        }
        final List<TransactionEntry> newestFirst = new ArrayList<>(stored);
        Collections.reverse(newestFirst);
        return List.copyOf(newestFirst);
    }

    private void record(final UUID playerId, final TransactionEntry entry) {
        // Creates the player's list on their first entry.
        final List<TransactionEntry> entries = histories.computeIfAbsent(playerId, ignored -> new ArrayList<>());
        entries.add(entry);
        final int limit = EconomyConfig.transactionHistoryLimit();
        // A loop rather than a single removal, so a lowered limit trims several entries at once,
        // e.g. 105 entries and limit 100 drop the five oldest.
        while (entries.size() > limit) {
            // Entries are stored oldest-first; drop the oldest ones over the limit.
            entries.removeFirst();
        }
        // Marks the data changed so the server writes it on its next save.
        setDirty();
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final CompoundTag historiesTag = new CompoundTag();
        histories.forEach((playerId, entries) -> {
            final ListTag entriesTag = new ListTag();
            for (final TransactionEntry entry : entries) {
                final CompoundTag entryTag = new CompoundTag();
                entryTag.putLong(TIME_TAG, entry.time());
                entryTag.putString(CATEGORY_TAG, entry.category());
                entryTag.putLong(CASH_DELTA_TAG, entry.cashDelta());
                entryTag.putLong(BANK_DELTA_TAG, entry.bankDelta());
                entryTag.putString(DESCRIPTION_TAG, entry.description());
                entriesTag.add(entryTag);
            }
            historiesTag.put(playerId.toString(), entriesTag);
        });
        tag.put(HISTORIES_TAG, historiesTag);
        return tag;
    }

    private static TransactionHistoryData load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final TransactionHistoryData data = new TransactionHistoryData();
        // getCompound yields an empty tag when the key is absent, so a world without history loads
        // with no entries.
        final CompoundTag historiesTag = tag.getCompound(HISTORIES_TAG);
        for (final String playerIdValue : historiesTag.getAllKeys()) {
            try {
                // A key that is not a UUID throws here and is caught below, skipping only that
                // player.
                final UUID playerId = UUID.fromString(playerIdValue);
                final ListTag entriesTag = historiesTag.getList(playerIdValue, Tag.TAG_COMPOUND);
                List<TransactionEntry> entries = new ArrayList<>();
                for (int index = 0; index < entriesTag.size(); index++) {
                    final CompoundTag entryTag = entriesTag.getCompound(index);
                    entries.add(new TransactionEntry(
                            entryTag.getLong(TIME_TAG),
                            sanitize(entryTag.getString(CATEGORY_TAG), 32),
                            entryTag.getLong(CASH_DELTA_TAG),
                            entryTag.getLong(BANK_DELTA_TAG),
                            sanitize(entryTag.getString(DESCRIPTION_TAG), 240)));
                }
                final int limit = EconomyConfig.transactionHistoryLimit();
                if (entries.size() > limit) {
                    // Keep only the newest entries within the current limit.
                    entries = new ArrayList<>(entries.subList(entries.size() - limit, entries.size()));
                }
                data.histories.put(playerId, entries);
            } catch (final RuntimeException ignored) {
                // Skip an invalid player entry and keep the rest.
            }
        }
        return data;
    }

    private static String sanitize(final String value, final int maximumLength) {
        // Null becomes an empty string; longer text is cut to its first maximumLength UTF-16
        // chars.
        if (value == null) {
            return "";
        }
        return value.length() <= maximumLength ? value : value.substring(0, maximumLength);
    }

    /**
     * Deltas are signed: negative when money left the account, positive when it arrived.
     */
    public record TransactionEntry(
            long time,
            String category,
            long cashDelta,
            long bankDelta,
            String description) {
    }
}

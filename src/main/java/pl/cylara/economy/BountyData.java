/*
 * Stores bounty contracts as one SavedData object in the overworld's data storage, keyed by id and
 * kept in insertion order. create hands out ids from a counter that only grows. Every change marks
 * the data dirty so the game writes it on its next save. Loading restores the contracts, skips
 * damaged or nonsensical entries and moves the counter past the highest surviving id. Query
 * methods return sorted snapshots, and summaries add up rewards for each target.
 */
package pl.cylara.economy;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class BountyData extends SavedData {
  private static final String DATA_FILE_NAME = "economy_bounties";
  private static final String CONTRACTS_TAG = "contracts";
  private static final String NEXT_ID_TAG = "nextId";
  private static final String ID_TAG = "id";
  private static final String CREATOR_TAG = "creator";
  private static final String CREATOR_NAME_TAG = "creatorName";
  private static final String TARGET_TAG = "target";
  private static final String TARGET_NAME_TAG = "targetName";
  private static final String REWARD_TAG = "reward";
  private static final String CREATED_AT_TAG = "createdAt";

  /**
   * Insertion order is kept, so save writes the contracts back in the order they were added or
   * loaded.
   */
  private final Map<Long, BountyContract> contracts = new LinkedHashMap<>();
  private long nextId = 1L;

  /**
   * Returns the server's single instance, creating it empty or loading it from the saved file on
   * the first call.
   */
  public static BountyData get(MinecraftServer server) {
    return server.overworld()
        .getDataStorage()
        .computeIfAbsent(new SavedData.Factory<>(BountyData::new, BountyData::load), DATA_FILE_NAME);
  }

  public BountyContract create(
      UUID creatorId, String creatorName, UUID targetId, String targetName, long reward) {
    // Ids are never reused, even after a remove, because the counter is only increased. The reward
    // is stored as given.
    long id = nextId++;
    BountyContract contract =
        new BountyContract(id, creatorId, creatorName, targetId, targetName, reward, System.currentTimeMillis());
    contracts.put(id, contract);
    setDirty();
    return contract;
  }

  @Nullable
  public BountyContract get(long id) {
    return contracts.get(id);
  }

  @Nullable
  public BountyContract remove(long id) {
    BountyContract removed = contracts.remove(id);
    if (removed != null) {
      setDirty();
    }
    return removed;
  }

  /**
   * Ordered by ascending id, so the oldest contract on a target comes first.
   */
  public List<BountyContract> contractsForTarget(UUID targetId) {
    return contracts.values().stream()
        .filter(contract -> contract.targetId().equals(targetId))
        .sorted(Comparator.comparingLong(BountyContract::id))
        .toList();
  }

  /**
   * Ordered by descending id, so the creator's newest contract comes first.
   */
  public List<BountyContract> contractsByCreator(UUID creatorId) {
    return contracts.values().stream()
        .filter(contract -> contract.creatorId().equals(creatorId))
        .sorted(Comparator.comparingLong(BountyContract::id).reversed())
        .toList();
  }

  public List<BountySummary> summaries() {
    Map<UUID, MutableSummary> summaries = new LinkedHashMap<>();
    for (BountyContract contract : contracts.values()) {
      // The summary keeps the target name from the first contract seen for that target.
      // EconomyMath.safeAdd is used so that adding many rewards together does not use plain long
      // addition.
      MutableSummary summary =
          summaries.computeIfAbsent(contract.targetId(), ignored -> new MutableSummary(contract.targetId(), contract.targetName()));
      summary.totalReward = EconomyMath.safeAdd(summary.totalReward, contract.reward());
      summary.contractCount++;
    }
    // Sorted by total reward, highest first. The sort is stable, so targets with equal totals keep
    // the order of their first contract.
    return summaries.values().stream()
        .map(summary -> new BountySummary(summary.targetId, summary.targetName, summary.totalReward, summary.contractCount))
        .sorted(Comparator.comparingLong(BountySummary::totalReward).reversed())
        .toList();
  }

  @Override
  public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
    tag.putLong(NEXT_ID_TAG, nextId);
    ListTag contractsTag = new ListTag();
    for (BountyContract contract : contracts.values()) {
      CompoundTag contractTag = new CompoundTag();
      contractTag.putLong(ID_TAG, contract.id());
      contractTag.putUUID(CREATOR_TAG, contract.creatorId());
      contractTag.putString(CREATOR_NAME_TAG, contract.creatorName());
      contractTag.putUUID(TARGET_TAG, contract.targetId());
      contractTag.putString(TARGET_NAME_TAG, contract.targetName());
      contractTag.putLong(REWARD_TAG, contract.reward());
      contractTag.putLong(CREATED_AT_TAG, contract.createdAt());
      contractsTag.add(contractTag);
    }
    tag.put(CONTRACTS_TAG, contractsTag);
    return tag;
  }

  private static BountyData load(CompoundTag tag, HolderLookup.Provider registries) {
    BountyData data = new BountyData();
    // A missing or non-positive stored counter becomes 1.
    data.nextId = Math.max(1L, tag.getLong(NEXT_ID_TAG));
    ListTag contractsTag = tag.getList(CONTRACTS_TAG, Tag.TAG_COMPOUND);
    for (int index = 0; index < contractsTag.size(); index++) {
      CompoundTag contractTag = contractsTag.getCompound(index);
      try {
        long id = contractTag.getLong(ID_TAG);
        long reward = contractTag.getLong(REWARD_TAG);
        // Entries with a missing or non-positive id or reward are dropped. If two entries share an
        // id, the later one replaces the earlier in the map.
        if (id < 1L || reward < 1L) {
          continue;
        }
        BountyContract contract =
            new BountyContract(
                id,
                contractTag.getUUID(CREATOR_TAG),
                contractTag.getString(CREATOR_NAME_TAG),
                contractTag.getUUID(TARGET_TAG),
                contractTag.getString(TARGET_NAME_TAG),
                reward,
                contractTag.getLong(CREATED_AT_TAG));
        data.contracts.put(id, contract);
        // The counter ends past every loaded id. For example, a stored counter of 5 with a
        // contract id of 9 gives 10.
        data.nextId = Math.max(data.nextId, id + 1L);
      } catch (RuntimeException ignored) {
        // Pomijaj pojedyncze uszkodzone kontrakty.
      }
    }
    return data;
  }

  public record BountyContract(
      long id,
      UUID creatorId,
      String creatorName,
      UUID targetId,
      String targetName,
      long reward,
      long createdAt) {}

  public record BountySummary(UUID targetId, String targetName, long totalReward, int contractCount) {}

  /**
   * A temporary accumulator used only by summaries; it is turned into an immutable BountySummary
   * afterwards.
   */
  private static final class MutableSummary {
    private final UUID targetId;
    private final String targetName;
    private long totalReward;
    private int contractCount;

    private MutableSummary(UUID targetId, String targetName) {
      this.targetId = targetId;
      this.targetName = targetName;
    }
  }
}

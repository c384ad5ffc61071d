// Stand-in for Minecraft's CompoundTag: named tags in insertion order, with the typed getters the game offers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * The game's CompoundTag keeps its entries in a HashMap with no set order; this stub keeps
     * insertion order, so getAllKeys and write list keys in the order they were put.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Nullable
    public Tag put(String key, Tag tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    // Numeric getters read any numeric tag, narrowing it like the game; anything else reads as 0.
    private long number(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof LongTag value) {
            return value.getAsLong();
        }
        if (tag instanceof IntTag value) {
            return value.getAsInt();
        }
        return tag instanceof ByteTag value ? value.getAsByte() : 0L;
    }

    public int getInt(String key) {
        return (int) number(key);
    }

    public long getLong(String key) {
        return number(key);
    }

    public boolean getBoolean(String key) {
        return (byte) number(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag value ? value.getAsString() : "";
    }

    // Throws IllegalArgumentException when the key is missing or does not hold four ints.
    public UUID getUUID(String key) {
        Tag tag = tags.get(key);
        if (!(tag instanceof IntArrayTag array)) {
            throw new IllegalArgumentException("Expected UUID tag '" + key + "' to be an int array, but found "
                    + (tag == null ? "nothing" : "type " + tag.getId()));
        }
        int[] ints = array.getAsIntArray();
        if (ints.length != 4) {
            throw new IllegalArgumentException("Expected UUID array '" + key + "' of length 4, but found " + ints.length);
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    // A missing or non-compound entry yields a new empty compound that is not stored.
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    // A missing entry, or a list of another element type, yields a new empty list that is not stored.
    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)
                ? list : new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }
}

// Stand-in for Minecraft's ListTag: an ordered list of tags that all have the same type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        Objects.checkIndex(index, list.size());
        checkType(tag, list.size() == 1);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag, list.isEmpty());
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        // The game's ListTag resets its element type once the last element is removed; here the
        // type stays, so getElementType on a list emptied by remove still reports the old type.
        return list.remove(index);
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound
                ? compound : new CompoundTag();
    }

    public byte getElementType() {
        return type;
    }

    // The first element fixes the element type; later elements must match it.
    private void checkType(Tag tag, boolean onlyElement) {
        byte id = tag.getId();
        if (id == TAG_END) {
            throw new UnsupportedOperationException("Cannot add an end tag to a list");
        }
        if (onlyElement || type == TAG_END) {
            type = id;
        } else if (type != id) {
            throw new UnsupportedOperationException("Trying to add tag of type " + id + " to list of " + type);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }
}

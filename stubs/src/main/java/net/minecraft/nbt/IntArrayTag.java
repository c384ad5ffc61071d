// Stand-in for Minecraft's IntArrayTag: an array of 32-bit integers; UUIDs are stored as four of them.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int value : data) {
            output.writeInt(value);
        }
    }
}

// Stand-in for Minecraft's IntTag: one 32-bit integer.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag implements Tag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    /**
     * This stub always builds a new tag, unlike Minecraft, which reuses cached tags for small
     * values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public int getAsInt() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(value);
    }
}

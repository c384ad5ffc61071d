// Stand-in for Minecraft's LongTag: one 64-bit integer.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag implements Tag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    /**
     * This stub always builds a new tag, unlike Minecraft, which reuses cached tags for small
     * values.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public long getAsLong() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(value);
    }
}

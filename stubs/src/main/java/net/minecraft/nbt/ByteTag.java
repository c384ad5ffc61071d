// Stand-in for Minecraft's ByteTag: one signed byte; booleans are stored as 0 or 1.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag implements Tag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /**
     * Each valueOf call builds a new tag in this stub, unlike Minecraft, which hands out cached
     * tags for every byte value.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag(value ? (byte) 1 : (byte) 0);
    }

    public byte getAsByte() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(value);
    }
}

// Stand-in for Minecraft's Tag: the common type of all NBT values, with their type ids and binary form.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();

    // Writes the payload only; names and type ids of entries are written by the enclosing tag.
    void write(DataOutput output) throws IOException;
}

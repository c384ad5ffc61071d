// Stand-in for Minecraft's BlockPos: a block position, packed into a long as the game packs it.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    private static final int PACKED_XZ_BITS = 26;
    private static final int PACKED_Y_BITS = 12;

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> (PACKED_XZ_BITS + PACKED_Y_BITS)),
                (int) (packed << (64 - PACKED_Y_BITS) >> (64 - PACKED_Y_BITS)),
                (int) (packed << PACKED_XZ_BITS >> (PACKED_XZ_BITS + PACKED_Y_BITS)));
    }

    public long asLong() {
        return ((long) x & ((1L << PACKED_XZ_BITS) - 1)) << (PACKED_XZ_BITS + PACKED_Y_BITS)
                | ((long) z & ((1L << PACKED_XZ_BITS) - 1)) << PACKED_Y_BITS
                | (long) y & ((1L << PACKED_Y_BITS) - 1);
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ());
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos immutable() {
        return this;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }
}

// Stand-in for Minecraft's Blocks: the blocks the stand-in server can place.
package net.minecraft.world.level.block;

import java.util.Map;

public final class Blocks {
    public static final Block AIR = new Block("air", Map.of());
    public static final Block STONE = new Block("stone", Map.of());
    public static final Block CHEST = new ChestBlock("chest");
    public static final Block OAK_SIGN = new SignBlock("oak_sign");
    public static final Block OAK_WALL_SIGN = new WallSignBlock("oak_wall_sign");

    private Blocks() {
    }
}

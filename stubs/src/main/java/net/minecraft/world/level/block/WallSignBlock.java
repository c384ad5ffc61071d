// Stand-in for Minecraft's WallSignBlock: a sign hung on the block behind it, facing away from it.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class WallSignBlock extends SignBlock {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    WallSignBlock(String name) {
        super(name);
    }
}

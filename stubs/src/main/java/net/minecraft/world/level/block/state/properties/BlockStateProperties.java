// Stand-in for Minecraft's BlockStateProperties: the horizontal facing shared by chests and signs.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing");
    public static final Property<ChestType> CHEST_TYPE = new Property<>("type");

    private BlockStateProperties() {
    }
}

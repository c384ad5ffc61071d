// Stand-in for Minecraft's ChestBlock: single chests and the two halves of a double chest.
package net.minecraft.world.level.block;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    ChestBlock(String name) {
        super(name, Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos);
    }

    /** The half a double chest's other half lies toward. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /** The chest's slots; for a double chest whose other half is in place, both halves as one container. */
    @Nullable
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        // The ignoreBlocked argument is never read, so a chest that cannot be opened still gives
        // its container, where Minecraft returns null unless ignoreBlocked is set.
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return null;
        }
        if (state.getValue(TYPE) == ChestType.SINGLE) {
            return chest.getItems();
        }
        BlockPos otherPos = pos.relative(getConnectedDirection(state));
        BlockState otherState = level.getBlockState(otherPos);
        if (otherState.getBlock() == block && level.getBlockEntity(otherPos) instanceof ChestBlockEntity other
                && otherState.getValue(TYPE) != ChestType.SINGLE && otherState.getValue(TYPE) != state.getValue(TYPE)
                && otherState.getValue(FACING) == state.getValue(FACING)) {
            return state.getValue(TYPE) == ChestType.RIGHT
                    ? new CompoundContainer(chest.getItems(), other.getItems())
                    : new CompoundContainer(other.getItems(), chest.getItems());
        }
        return chest.getItems();
    }
}

// Stand-in for Minecraft's SignBlock: a sign facing one way, carrying a sign block entity.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SignBlock extends Block {
    SignBlock(String name) {
        // Minecraft's standing signs use a sixteen-step rotation; here every sign has a horizontal
        // facing.
        super(name, Map.of(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos);
    }
}

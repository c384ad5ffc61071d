// Stand-in for Minecraft's BlockEntity: the extra state of a block at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos pos;
    protected Level level;

    protected BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return level.getBlockState(pos);
    }

    public void setChanged() {
    }
}

// Stand-in for Minecraft's Level: the blocks and block entities of one dimension.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("overworld"));

    public final boolean isClientSide = false;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Places the state; a block of another kind replaces the block entity. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            if (blockEntity == null) {
                blockEntities.remove(pos);
            } else {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        // Flags are ignored and the result is always true; Minecraft can return false, for example
        // for a position outside the build height.
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Every position counts as loaded here.
        return true;
    }

    /**
     * Does nothing here; Minecraft passes the change on to its listeners.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}

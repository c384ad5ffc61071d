// Stand-in for Minecraft's Block: a block kind, its default state and its block entity, if any.
package net.minecraft.world.level.block;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_ALL = 3;

    private final String name;
    private final BlockState defaultState;

    protected Block(String name, Map<Property<?>, Object> defaultValues) {
        this.name = name;
        this.defaultState = new BlockState(this, defaultValues);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * Only Blocks.AIR counts as air here, while Minecraft's block states also treat cave air and
     * void air as air.
     */
    public boolean isAir() {
        return this == Blocks.AIR;
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}

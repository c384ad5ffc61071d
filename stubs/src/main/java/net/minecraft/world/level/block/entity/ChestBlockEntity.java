// Stand-in for Minecraft's ChestBlockEntity: the 27 slots of one chest block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;

public class ChestBlockEntity extends BlockEntity {
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }

    public SimpleContainer getItems() {
        return items;
    }
}

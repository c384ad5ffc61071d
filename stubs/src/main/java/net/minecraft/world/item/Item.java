// Stand-in for Minecraft's Item: an item kind with its id, English name and stack size.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    final ResourceLocation id;
    final String name;
    private final int maxStackSize;

    Item(ResourceLocation id, String name, int maxStackSize) {
        this.id = id;
        this.name = name;
        this.maxStackSize = maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }
}

// Stand-in for Minecraft's Items: the items the mod and its default configuration name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", "Air", 64);
    public static final Item DIAMOND = register("diamond", "Diamond", 64);
    public static final Item IRON_INGOT = register("iron_ingot", "Iron Ingot", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", "Gold Ingot", 64);
    public static final Item EMERALD = register("emerald", "Emerald", 64);
    public static final Item COAL = register("coal", "Coal", 64);
    public static final Item REDSTONE = register("redstone", "Redstone Dust", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", "Lapis Lazuli", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", "Ender Pearl", 16);
    public static final Item GOLDEN_APPLE = register("golden_apple", "Golden Apple", 64);
    public static final Item ARROW = register("arrow", "Arrow", 64);
    public static final Item CHEST = register("chest", "Chest", 64);
    public static final Item WRITABLE_BOOK = register("writable_book", "Book and Quill", 1);
    public static final Item PLAYER_HEAD = register("player_head", "Player Head", 64);

    private Items() {
    }

    /** Loads this class, and so registers every item. */
    public static void bootstrap() {
    }

    private static Item register(String path, String name, int maxStackSize) {
        ResourceLocation id = ResourceLocation.parse(path);
        return BuiltInRegistries.ITEM.register(id, new Item(id, name, maxStackSize));
    }
}

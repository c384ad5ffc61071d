// Stand-in for Minecraft's ItemStack: an item, a count and its components (custom name, lore).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    /**
     * Only the custom name component is read back, as literal text; Minecraft decodes every
     * component through the item codec.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id", Tag.TAG_STRING)) {
            return Optional.empty();
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == null || item == Items.AIR) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(item, compound.contains("count", Tag.TAG_INT) ? compound.getInt("count") : 1);
        CompoundTag components = compound.getCompound("components");
        if (components.contains(DataComponents.CUSTOM_NAME.toString(), Tag.TAG_STRING)) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(components.getString(DataComponents.CUSTOM_NAME.toString())));
        }
        return Optional.of(stack);
    }

    /**
     * No check for an empty stack is made, where Minecraft throws, and the custom name is the only
     * component written.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item.id.toString());
        tag.putInt("count", count);
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            CompoundTag components = new CompoundTag();
            components.putString(DataComponents.CUSTOM_NAME.toString(), customName.getString());
            tag.put("components", components);
        }
        return tag;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /**
     * Any max stack size component is ignored here, where Minecraft reads that component first;
     * the item's default is always used.
     */
    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
    }

    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        return customName != null ? customName : Component.literal(item.name);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }
}

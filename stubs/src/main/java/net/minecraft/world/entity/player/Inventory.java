// Stand-in for Minecraft's Inventory: a player's 36 main slots, the first 9 being the hotbar.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final Player player;
    public final List<ItemStack> items = Arrays.asList(new ItemStack[INVENTORY_SIZE]);
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        items.replaceAll(ignored -> ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Merges the stack into matching stacks, then into empty slots; returns whether all of it went in. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
                ItemStack inSlot = items.get(slot);
                boolean fits = pass == 0 ? !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)
                        : inSlot.isEmpty();
                if (fits) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - inSlot.getCount());
                    items.set(slot, stack.copyWithCount(inSlot.getCount() + moved));
                    stack.shrink(moved);
                }
            }
        }
        return stack.isEmpty();
    }

    public void setChanged() {
    }
}

/*
 * Counts, checks room for, adds and removes an exact number of one kind of item, using one set of
 * helpers over a List of slots for both a player's main inventory and a container. A slot matches
 * only when it is not empty and has the same item and components, so a renamed stack of the same
 * item is neither counted nor topped up. Each add or remove ends with setChanged on whatever it
 * edited.
 */
package pl.cylara.economy;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Counts, fits, adds and removes whole quantities of one item (same item, same components)
 * in a player's main inventory or in a container. Add and remove are called only after the
 * matching count or fit check has succeeded.
 */
public final class InventoryTransactions {
    private InventoryTransactions() {
    }

    public static int countPlayerItems(Inventory inventory, ItemStack template) {
        // inventory.items holds the main slots with the hotbar, so none of these player methods
        // ever count, fill or empty the armor or offhand slots.
        return count(inventory.items, template);
    }

    public static boolean canFitPlayerItems(Inventory inventory, ItemStack template, int quantity) {
        return freeSpace(inventory.items, template) >= quantity;
    }

    public static void addPlayerItems(Inventory inventory, ItemStack template, int quantity) {
        add(inventory.items, template, quantity);
        inventory.setChanged();
    }

    public static void removePlayerItems(Inventory inventory, ItemStack template, int quantity) {
        remove(inventory.items, template, quantity);
        inventory.setChanged();
    }

    public static int countContainerItems(Container container, ItemStack template) {
        return count(slots(container), template);
    }

    public static boolean canFitContainerItems(Container container, ItemStack template, int quantity) {
        return freeSpace(slots(container), template) >= quantity;
    }

    public static void addContainerItems(Container container, ItemStack template, int quantity) {
        add(slots(container), template, quantity);
        container.setChanged();
    }

    public static void removeContainerItems(Container container, ItemStack template, int quantity) {
        remove(slots(container), template, quantity);
        container.setChanged();
    }

    private static int count(List<ItemStack> slots, ItemStack template) {
        int total = 0;
        for (ItemStack stack : slots) {
            if (matches(stack, template)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * A long total cannot overflow however many slots there are. With a maximum stack of 64, an
     * empty slot adds 64, a matching stack of 60 adds 4, an overfull matching stack adds 0 through
     * Math.max, and a slot of another item adds nothing.
     */
    private static long freeSpace(List<ItemStack> slots, ItemStack template) {
        long space = 0L;
        for (ItemStack stack : slots) {
            if (stack.isEmpty()) {
                space += template.getMaxStackSize();
            } else if (matches(stack, template)) {
                space += Math.max(0, template.getMaxStackSize() - stack.getCount());
            }
        }
        return space;
    }

    private static void add(List<ItemStack> slots, ItemStack template, int quantity) {
        int remaining = quantity;
        // Top up partly filled stacks first, then use empty slots.
        for (int slot = 0; slot < slots.size() && remaining > 0; slot++) {
            ItemStack stack = slots.get(slot);
            if (matches(stack, template)) {
                // Example with quantity 100, maximum 64 and a matching 50 in slot 3 as the only
                // match: slot 3 becomes 64 and 86 remain, then the second pass puts 64 and 22 into
                // the first two empty slots.
                int moved = Math.min(remaining, template.getMaxStackSize() - stack.getCount());
                if (moved > 0) {
                    // The slot is replaced through set instead of editing the stack in place, so
                    // for a container the change goes through its setItem.
                    slots.set(slot, stack.copyWithCount(stack.getCount() + moved));
                    remaining -= moved;
                }
            }
        }
        for (int slot = 0; slot < slots.size() && remaining > 0; slot++) {
            if (slots.get(slot).isEmpty()) {
                int moved = Math.min(remaining, template.getMaxStackSize());
                slots.set(slot, template.copyWithCount(moved));
                remaining -= moved;
            }
        }
    }

    private static void remove(List<ItemStack> slots, ItemStack template, int quantity) {
        int remaining = quantity;
        for (int slot = 0; slot < slots.size() && remaining > 0; slot++) {
            ItemStack stack = slots.get(slot);
            if (matches(stack, template)) {
                // Takes from the lowest slots first: removing 70 from 64 in slot 0 and 20 in slot
                // 5 clears slot 0 to EMPTY and leaves 14 in slot 5.
                int taken = Math.min(remaining, stack.getCount());
                slots.set(slot, stack.getCount() == taken ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - taken));
                remaining -= taken;
            }
        }
    }

    private static boolean matches(ItemStack stack, ItemStack template) {
        return !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, template);
    }

    private static List<ItemStack> slots(Container container) {
        // A live view in which get, set and size go straight to the container; the helpers only
        // read and replace slots, never add or remove them.
        return new AbstractList<>() {
            @Override
            public ItemStack get(int index) {
                return container.getItem(index);
            }

            @Override
            public ItemStack set(int index, ItemStack stack) {
                ItemStack previous = container.getItem(index);
                container.setItem(index, stack);
                return previous;
            }

            @Override
            public int size() {
                return container.getContainerSize();
            }
        };
    }
}

// Stand-in for Minecraft's ChestMenu: a container's rows, then the player's 27 inventory slots and 9 hotbar slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu {
    public final int containerId;
    private final Container container;
    private final Inventory playerInventory;
    private ItemStack carried = ItemStack.EMPTY;

    /**
     * Menu type and rows are ignored.
     */
    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        this.containerId = containerId;
        this.container = container;
        this.playerInventory = playerInventory;
    }

    public Container getContainer() {
        return container;
    }

    /** Picks up or places stacks, as a left (0) or right (1) mouse click does. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        int size = container.getContainerSize();
        // Only pickup clicks on a slot act; the real menu also handles swaps, quick moves and
        // drops.
        if (clickType != ClickType.PICKUP || slotId < 0 || slotId >= size + Inventory.INVENTORY_SIZE) {
            return;
        }
        ItemStack inSlot = getSlotItem(slotId);
        if (carried.isEmpty()) {
            int taken = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            carried = inSlot.copyWithCount(taken);
            inSlot.shrink(taken);
            setSlotItem(slotId, inSlot.isEmpty() ? ItemStack.EMPTY : inSlot);
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int wanted = button == 0 ? carried.getCount() : 1;
            int placed = Math.min(wanted, carried.getMaxStackSize() - inSlot.getCount());
            setSlotItem(slotId, carried.copyWithCount(inSlot.getCount() + placed));
            carried.shrink(placed);
            if (carried.isEmpty()) {
                carried = ItemStack.EMPTY;
            }
        } else {
            setSlotItem(slotId, carried);
            carried = inSlot;
        }
    }

    public ItemStack quickMoveStack(Player player, int index) {
        // Always empty, so shift-clicking moves nothing, unlike the real menu.
        return ItemStack.EMPTY;
    }

    /** Gives back what the cursor holds when the menu closes. */
    public void removed(Player player) {
        // Skips telling the container the player stopped using it, which the real chest menu does.
        if (!carried.isEmpty()) {
            playerInventory.add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    private ItemStack getSlotItem(int slotId) {
        int size = container.getContainerSize();
        return slotId < size ? container.getItem(slotId) : playerInventory.items.get(inventoryIndex(slotId - size));
    }

    private void setSlotItem(int slotId, ItemStack stack) {
        int size = container.getContainerSize();
        if (slotId < size) {
            container.setItem(slotId, stack);
            container.setChanged();
        } else {
            playerInventory.items.set(inventoryIndex(slotId - size), stack);
        }
    }

    /** Menu order is the 27 upper inventory slots (9..35), then the hotbar (0..8). */
    private static int inventoryIndex(int menuIndex) {
        return menuIndex < 27 ? menuIndex + 9 : menuIndex - 27;
    }
}

/*
 * Checks the InventoryTransactions helpers that count, fit, add and remove items in a player
 * inventory and in a container. The helpers use each item's own stack size and match only stacks
 * with the same components.
 */
package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class InventoryTransactionsTest {
    static List<String> slots(List<ItemStack> items) {
        // Renders each slot as its count and name, or "-" when empty, so whole layouts compare as
        // one list.
        return items.stream().map(stack -> stack.isEmpty() ? "-" : stack.getCount() + " " + stack.getHoverName().getString()).toList();
    }

    static List<String> slots(SimpleContainer container) {
        return slots(IntStream.range(0, container.getContainerSize()).mapToObj(container::getItem).toList());
    }

    @Test
    void stackSizesFollowTheItemAndPartStacksFillFirst() {
        // An inventory built with no player; only its main item list is used.
        Inventory inventory = new Inventory(null);
        ItemStack pearl = new ItemStack(Items.ENDER_PEARL);
        inventory.items.set(5, new ItemStack(Items.ENDER_PEARL, 10));
        // 35 empty slots of 16 pearls plus 6 on top of the 10.
        assertTrue(InventoryTransactions.canFitPlayerItems(inventory, pearl, 35 * 16 + 6));
        assertFalse(InventoryTransactions.canFitPlayerItems(inventory, pearl, 35 * 16 + 7));
        // The 26 pearls top up slot 5 from 10 to 16 first, then fill from slot 0 with 16 and 4.
        InventoryTransactions.addPlayerItems(inventory, pearl, 26);
        assertEquals(List.of("16 Ender Pearl", "4 Ender Pearl", "-", "-", "-", "16 Ender Pearl"),
                slots(inventory.items.subList(0, 6)));
        // 16 + 4 + 16 = 36 pearls in all.
        assertEquals(36, InventoryTransactions.countPlayerItems(inventory, pearl));

        SimpleContainer chest = new SimpleContainer(3);
        ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
        // A Book and Quill stacks to 1, so three slots hold at most 3.
        assertFalse(InventoryTransactions.canFitContainerItems(chest, book, 4));
        InventoryTransactions.addContainerItems(chest, book, 2);
        assertEquals(List.of("1 Book and Quill", "1 Book and Quill", "-"), slots(chest));
    }

    @Test
    void itemsWithOtherComponentsAreNeitherCountedNorMerged() {
        ItemStack diamond = new ItemStack(Items.DIAMOND);
        ItemStack named = new ItemStack(Items.DIAMOND, 60);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Relic"));
        SimpleContainer chest = new SimpleContainer(3);
        chest.setItem(0, named);
        chest.setItem(1, new ItemStack(Items.DIAMOND, 60));
        // The named stack and the plain stack do not match each other, so each count sees only its
        // own 60.
        assertEquals(60, InventoryTransactions.countContainerItems(chest, diamond));
        assertEquals(60, InventoryTransactions.countContainerItems(chest, named.copyWithCount(1)));
        // Room: 4 on the plain stack and 64 in the empty slot; none on the named stack.
        assertTrue(InventoryTransactions.canFitContainerItems(chest, diamond, 68));
        assertFalse(InventoryTransactions.canFitContainerItems(chest, diamond, 69));
        InventoryTransactions.addContainerItems(chest, diamond, 68);
        assertEquals(List.of("60 Relic", "64 Diamond", "64 Diamond"), slots(chest));
        // Removing 100 takes the plain stacks from the lowest slot first: all 64 of slot 1, then
        // 36 of slot 2, leaving 28. The named stack is untouched.
        InventoryTransactions.removeContainerItems(chest, diamond, 100);
        assertEquals(List.of("60 Relic", "-", "28 Diamond"), slots(chest));
    }
}

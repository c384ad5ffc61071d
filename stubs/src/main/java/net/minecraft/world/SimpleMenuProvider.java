// Stand-in for Minecraft's SimpleMenuProvider: a menu's title and how to build it.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;

public record SimpleMenuProvider(MenuConstructor menuConstructor, Component title) {
    public ChestMenu createMenu(int containerId, Inventory inventory, Player player) {
        return menuConstructor.createMenu(containerId, inventory, player);
    }

    /** Stand-in for Minecraft's MenuConstructor. */
    @FunctionalInterface
    public interface MenuConstructor {
        ChestMenu createMenu(int containerId, Inventory inventory, Player player);
    }
}

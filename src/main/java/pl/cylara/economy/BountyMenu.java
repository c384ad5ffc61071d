/*
 * Builds a 54-slot chest view of one page of bounty summaries, fetched from BountyService while
 * the menu is being constructed. Each summary gets a player-head button, and the view also has
 * arrows for the neighbouring pages and an info book. The constructor maps slots to targets, which
 * lets clicked() send a plain pickup click in the top grid back to BountyService to describe a
 * target, reopen at another page or list the player's own contracts. Items in the top grid never
 * move, and shift-clicks do nothing.
 */
package pl.cylara.economy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** Paginated list of active bounties; clicks are handled on the server only. */
public final class BountyMenu extends ChestMenu {
    private static final int MENU_SIZE = 54;
    private static final int PREVIOUS_SLOT = 45;
    private static final int INFO_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final int page;
    private final int totalPages;
    private final Map<Integer, UUID> targets = new HashMap<>();

    public BountyMenu(int containerId, Inventory playerInventory, int requestedPage) {
        // The cast to ServerPlayer means this constructor must only run on the server, and the
        // page data must be resolved before the delegated constructor can pass its buttons to
        // super.
        this(containerId, playerInventory, BountyService.page((ServerPlayer) playerInventory.player, requestedPage));
    }

    private BountyMenu(
            int containerId,
            Inventory playerInventory,
            BountyService.BountyPage pageData) {
        // Six rows of nine give the 54 slots that MENU_SIZE and the button slots assume.
        super(MenuType.GENERIC_9x6, containerId, playerInventory, createButtons(pageData), 6);
        this.page = pageData.page();
        this.totalPages = pageData.totalPages();
        // Keys equal the slots createButtons fills, so the head in slot 3 maps to the target of
        // summary 3.
        for (int index = 0; index < pageData.summaries().size(); index++) {
            targets.put(index, pageData.summaries().get(index).targetId());
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Slots 0–53 are the bounty grid. Higher ids (the player's inventory) and negative ids
        // (such as clicks outside the window) get vanilla handling unless the click is a
        // shift-click.
        if (slotId < 0 || slotId >= MENU_SIZE) {
            if (clickType != ClickType.QUICK_MOVE) {
                super.clicked(slotId, button, clickType, player);
            }
            return;
        }
        // Only a pickup click on the server acts; any other click type in the grid returns without
        // calling super, so buttons can't be taken out.
        if (clickType != ClickType.PICKUP || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // The target lookup runs first, so a summary slot takes priority over any navigation
        // meaning of the same slot.
        UUID target = targets.get(slotId);
        if (target != null) {
            BountyService.describeTarget(serverPlayer, target);
        } else if (slotId == PREVIOUS_SLOT && page > 0) {
            BountyService.openMenu(serverPlayer, page - 1);
        } else if (slotId == NEXT_SLOT && page + 1 < totalPages) {
            BountyService.openMenu(serverPlayer, page + 1);
        } else if (slotId == INFO_SLOT) {
            BountyService.showOwnContracts(serverPlayer);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning an empty stack ends the vanilla shift-click transfer without moving anything.
        return ItemStack.EMPTY;
    }

    private static SimpleContainer createButtons(BountyService.BountyPage pageData) {
        SimpleContainer container = new SimpleContainer(MENU_SIZE);
        for (int index = 0; index < pageData.summaries().size(); index++) {
            container.setItem(index, bountyButton(pageData.summaries().get(index)));
        }
        if (pageData.page() > 0) {
            container.setItem(PREVIOUS_SLOT, namedItem(Items.ARROW, "Poprzednia strona", ChatFormatting.YELLOW));
        }
        ItemStack info = namedItem(Items.WRITABLE_BOOK, "Zlecenia", ChatFormatting.RED);
        // The page is stored zero-based but shown one-based, so page 0 of 3 reads as "1/3".
        info.set(DataComponents.LORE, new ItemLore(List.of(
                line("Strona " + (pageData.page() + 1) + "/" + pageData.totalPages(), ChatFormatting.GRAY),
                line("Twoje aktywne zlecenia: " + pageData.ownContracts(), ChatFormatting.AQUA),
                line("Kliknij, aby wypisać własne zlecenia", ChatFormatting.YELLOW),
                line("Dodaj: /zlecenie dodaj <gracz> <kwota>", ChatFormatting.GRAY))));
        container.setItem(INFO_SLOT, info);
        if (pageData.page() + 1 < pageData.totalPages()) {
            container.setItem(NEXT_SLOT, namedItem(Items.ARROW, "Następna strona", ChatFormatting.YELLOW));
        }
        return container;
    }

    private static ItemStack bountyButton(BountyData.BountySummary summary) {
        ItemStack stack = namedItem(Items.PLAYER_HEAD, summary.targetName(), ChatFormatting.RED);
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                line("Łączna nagroda: " + EconomyScoreboard.formatMoney(summary.totalReward()), ChatFormatting.GOLD),
                line("Liczba wpłat: " + summary.contractCount(), ChatFormatting.GRAY),
                line("Kliknij, aby zobaczyć zleceniodawców i ID", ChatFormatting.YELLOW))));
        return stack;
    }

    private static ItemStack namedItem(Item item, String name, ChatFormatting color) {
        ItemStack stack = new ItemStack(item);
        // Italic is switched off because custom item names render in italics by default.
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(name).withStyle(style -> style.withColor(color).withItalic(false)));
        return stack;
    }

    private static Component line(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(style -> style.withColor(color).withItalic(false));
    }
}

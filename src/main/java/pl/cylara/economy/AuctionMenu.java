/*
 * Shows one page of auction listings in a six-row chest screen. Item buttons fill the top slots,
 * and the bottom row holds arrows and an info chest. The public constructor fetches the page from
 * AuctionService once, builds the button container before the superclass exists, and records which
 * slot holds which listing id. Clicks in the chest never move items. A left click on a listing
 * buys it, an arrow opens the neighbouring page, and the info chest claims returns; each action
 * reopens the menu so it shows fresh data.
 */
package pl.cylara.economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public final class AuctionMenu extends ChestMenu {
    /**
     * 54 slots in six rows of nine; 45, 49 and 53 are the bottom-left, bottom-middle and
     * bottom-right slots.
     */
    private static final int MENU_SIZE = 6 * 9;
    private static final int PREVIOUS_SLOT = 45;
    private static final int INFO_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final int page;
    private final int totalPages;
    /**
     * Maps a chest slot index to the listing id shown there; slots without a listing have no
     * entry, so the lookup in clicked returns null for them.
     */
    private final Map<Integer, Long> listingIds;

    public AuctionMenu(final int containerId, final Inventory playerInventory, final int requestedPage) {
        // The cast requires the inventory's owner to be a ServerPlayer, so this menu is only built
        // server side.
        this(containerId, playerInventory, AuctionService.page((ServerPlayer) playerInventory.player, requestedPage));
    }

    private AuctionMenu(final int containerId, final Inventory playerInventory, final AuctionService.AuctionPage pageData) {
        // Java needs super first, so the button container is built from the same pageData inside
        // the call, before the fields are set.
        super(
                MenuType.GENERIC_9x6,
                containerId,
                playerInventory,
                createButtons(pageData, playerInventory.player),
                6
        );
        this.page = pageData.page();
        this.totalPages = pageData.totalPages();
        this.listingIds = new HashMap<>();
        for (int index = 0; index < pageData.listings().size(); index++) {
            listingIds.put(index, pageData.listings().get(index).id());
        }
    }

    @Override
    public void clicked(final int slotId, final int button, final ClickType clickType, final Player player) {
        // Slots outside 0–53 belong to the player's own inventory or lie outside the window;
        // ordinary clicks there work normally, but shift-clicks are dropped.
        if (slotId < 0 || slotId >= MENU_SIZE) {
            if (clickType != ClickType.QUICK_MOVE) {
                super.clicked(slotId, button, clickType, player);
            }
            return;
        }
        // Inside the chest only plain pickup clicks on the server do anything; every other click
        // type is swallowed, so button items cannot be taken.
        if (clickType != ClickType.PICKUP || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        final Long listingId = listingIds.get(slotId);
        // Button 0 is a left click; other buttons on a listing slot reach none of the checks below
        // and do nothing.
        if (listingId != null && button == 0) {
            AuctionService.purchase(serverPlayer, listingId);
            // Reopening at the same page rebuilds the slots after the purchase has changed the
            // listings.
            AuctionService.openMenu(serverPlayer, page);
            return;
        }
        // These bounds match the ones in createButtons, so an empty arrow slot does nothing; with
        // 3 pages, page 0 ignores previous, and page 2 ignores next because 2 + 1 < 3 is false.
        if (slotId == PREVIOUS_SLOT && page > 0) {
            AuctionService.openMenu(serverPlayer, page - 1);
            return;
        }
        if (slotId == NEXT_SLOT && page + 1 < totalPages) {
            AuctionService.openMenu(serverPlayer, page + 1);
            return;
        }
        if (slotId == INFO_SLOT) {
            final AuctionService.OperationResult result = AuctionService.claimReturns(serverPlayer);
            serverPlayer.sendSystemMessage(result.success()
                    ? EconomyCommands.success(result.message())
                    : EconomyCommands.error(result.message()));
            AuctionService.openMenu(serverPlayer, page);
        }
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        // Returning an empty stack means a shift-click never transfers anything.
        return ItemStack.EMPTY;
    }

    private static SimpleContainer createButtons(final AuctionService.AuctionPage pageData, final Player viewer) {
        final SimpleContainer container = new SimpleContainer(MENU_SIZE);
        for (int index = 0; index < pageData.listings().size(); index++) {
            container.setItem(index, listingButton(pageData.listings().get(index), viewer));
        }
        if (pageData.page() > 0) {
            container.setItem(PREVIOUS_SLOT, navigationButton("Poprzednia strona", Items.ARROW));
        }
        container.setItem(INFO_SLOT, infoButton(pageData));
        if (pageData.page() + 1 < pageData.totalPages()) {
            container.setItem(NEXT_SLOT, navigationButton("Następna strona", Items.ARROW));
        }
        return container;
    }

    private static ItemStack listingButton(final AuctionData.AuctionListing listing, final Player viewer) {
        // The name and lore are set straight on the stack that listing.item() returns.
        final ItemStack stack = listing.item();
        // The current hover name is set back as a custom name only so it can be restyled gold and
        // non-italic.
        final String originalName = stack.getHoverName().getString();
        stack.set(
                DataComponents.CUSTOM_NAME,
                Component.literal(originalName)
                        .withStyle(style -> style.withColor(ChatFormatting.GOLD).withItalic(false))
        );

        final List<Component> lore = new ArrayList<>();
        lore.add(line("Cena: " + EconomyScoreboard.formatMoney(listing.price()), ChatFormatting.GREEN));
        lore.add(line("Sprzedający: " + listing.sellerName(), ChatFormatting.GRAY));
        lore.add(line("Aukcja #" + listing.id(), ChatFormatting.DARK_GRAY));
        lore.add(line("Pozostało: " + remainingTime(listing.expiresAt()), ChatFormatting.AQUA));
        // The seller sees the cancel command in place of the buy hint, in yellow.
        lore.add(line(listing.sellerId().equals(viewer.getUUID())
                        ? "To Twoja aukcja — anuluj: /aukcja anuluj " + listing.id()
                        : "Lewy przycisk: kup",
                listing.sellerId().equals(viewer.getUUID()) ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    private static ItemStack infoButton(final AuctionService.AuctionPage pageData) {
        final ItemStack stack = new ItemStack(Items.CHEST);
        stack.set(
                DataComponents.CUSTOM_NAME,
                Component.literal("Aukcje — strona " + (pageData.page() + 1) + "/" + pageData.totalPages())
                        .withStyle(style -> style.withColor(ChatFormatting.GOLD).withItalic(false))
        );
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                line("Przedmioty do odbioru: " + pageData.pendingReturns(), ChatFormatting.AQUA),
                line("Kliknij, aby odebrać zwroty", ChatFormatting.YELLOW),
                line("Wystawianie: /aukcja wystaw <cena> [ilość]", ChatFormatting.GRAY)
        )));
        return stack;
    }

    private static ItemStack navigationButton(final String name, final Item item) {
        final ItemStack stack = new ItemStack(item);
        stack.set(
                DataComponents.CUSTOM_NAME,
                Component.literal(name).withStyle(style -> style.withColor(ChatFormatting.YELLOW).withItalic(false))
        );
        return stack;
    }

    private static Component line(final String text, final ChatFormatting color) {
        // Italic is turned off because custom names and lore render italic by default.
        return Component.literal(text).withStyle(style -> style.withColor(color).withItalic(false));
    }

    private static String remainingTime(final long expiresAt) {
        // Adding 59,999 ms before dividing rounds up to whole minutes, so 61,000 ms left gives 2
        // minutes ("0 h 2 min"), and an expired listing clamps to 0.
        final long minutes = Math.max(0L, (expiresAt - System.currentTimeMillis() + 59_999L) / 60_000L);
        final long hours = minutes / 60L;
        final long remainingMinutes = minutes % 60L;
        return hours + " h " + remainingMinutes + " min";
    }
}

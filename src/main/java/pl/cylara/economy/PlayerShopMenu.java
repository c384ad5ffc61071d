/*
 * Server-side chest panel that lists one page of the viewing player's registered shops, with
 * paging arrows and a summary item. The public constructor fetches the page from PlayerShopService
 * and builds all display items up front, and the slot-to-shop map mirrors the first slots of that
 * container. Clicks never move items. A left click on a shop prints its sign location, two right
 * clicks within eight seconds unregister it, and the arrow slots reopen the panel on the
 * neighbouring page.
 */
package pl.cylara.economy;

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

public final class PlayerShopMenu extends ChestMenu {
    private static final int MENU_SIZE = 54;
    private static final int PREVIOUS_SLOT = 45;
    private static final int INFO_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final int page;
    private final int totalPages;
    /**
     * Maps container slot index to the shop shown there; slots without a shop have no entry.
     */
    private final Map<Integer, PlayerShopData.PlayerShop> shops = new HashMap<>();
    /**
     * Removal confirmation state for this menu instance: the key of the last right-clicked shop,
     * and the epoch-millisecond deadline for the confirming click.
     */
    private String armedShopKey;
    private long armedUntil;

    /**
     * Casts the inventory owner to ServerPlayer, so this constructor can only run on the server.
     */
    public PlayerShopMenu(int containerId, Inventory playerInventory, int requestedPage) {
        this(containerId, playerInventory,
                PlayerShopService.ownerPage((ServerPlayer) playerInventory.player, requestedPage));
    }

    private PlayerShopMenu(int containerId, Inventory playerInventory,
                           PlayerShopService.OwnerPage pageData) {
        // The container comes from a static helper because it must exist before super is called.
        // Six rows give the 54 slots that MENU_SIZE assumes.
        super(MenuType.GENERIC_9x6, containerId, playerInventory,
                createButtons(pageData, (ServerPlayer) playerInventory.player),
                6);
        this.page = pageData.page();
        this.totalPages = pageData.totalPages();

        for (int index = 0; index < pageData.shops().size(); index++) {
            shops.put(index, pageData.shops().get(index));
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Slot ids outside the 54 panel slots belong to the player's inventory or lie outside the
        // window. They behave normally, except shift-clicks, which are dropped so nothing can be
        // pushed into the panel.
        if (slotId < 0 || slotId >= MENU_SIZE) {
            if (clickType != ClickType.QUICK_MOVE) {
                super.clicked(slotId, button, clickType, player);
            }
            return;
        }

        // Only plain pickup clicks act, and only on the server; any other click type on a panel
        // slot is ignored, so display items cannot be taken or swapped.
        if (clickType != ClickType.PICKUP || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        PlayerShopData.PlayerShop shop = shops.get(slotId);
        if (shop != null) {
            // In pickup mode, button 0 is a left click and button 1 is a right click.
            if (button == 0) {
                serverPlayer.sendSystemMessage(EconomyCommands.info(
                        "Sklep: " + shop.dimension() + " | tabliczka "
                                + shop.signPos().getX() + ", "
                                + shop.signPos().getY() + ", "
                                + shop.signPos().getZ()
                ));
            } else if (button == 1) {
                handleRemoval(serverPlayer, shop);
            }
            return;
        }

        // Navigation reopens the panel for the neighbouring page instead of changing this menu;
        // the bounds checks prevent moving past the first or last page.
        if (slotId == PREVIOUS_SLOT && page > 0) {
            PlayerShopService.openOwnerPanel(serverPlayer, page - 1);
        } else if (slotId == NEXT_SLOT && page + 1 < totalPages) {
            PlayerShopService.openOwnerPanel(serverPlayer, page + 1);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY makes shift-click transfers do nothing.
        return ItemStack.EMPTY;
    }

    /**
     * The first right click arms removal for eight seconds, and a second right click on the same
     * shop before the deadline unregisters it. Clicking a different shop arms that shop instead.
     */
    private void handleRemoval(ServerPlayer player, PlayerShopData.PlayerShop shop) {
        String key = shop.dimension() + "|" + shop.signPos().asLong();
        long now = System.currentTimeMillis();
        if (key.equals(armedShopKey) && now <= armedUntil) {
            PlayerShopService.OperationResult result =
                    PlayerShopService.removeFromOwnerPanel(player, shop);
            player.sendSystemMessage(result.success()
                    ? EconomyCommands.success(result.message())
                    : EconomyCommands.error(result.message()));
            // Reopens the panel at the current page so the listing reflects the removal.
            PlayerShopService.openOwnerPanel(player, page);
            return;
        }

        armedShopKey = key;
        // Example: if armed at time T, a second click at T + 8000 ms still counts, while a click
        // at T + 8001 ms only arms again.
        armedUntil = now + 8000L;
        player.sendSystemMessage(EconomyCommands.info(
                "Kliknij ten sklep prawym przyciskiem ponownie w ciągu 8 sekund, aby go wyrejestrować."
        ));
    }

    private static SimpleContainer createButtons(PlayerShopService.OwnerPage pageData,
                                                 ServerPlayer viewer) {
        SimpleContainer container = new SimpleContainer(MENU_SIZE);

        // Shop buttons fill slots from 0 in list order, matching the indices the constructor puts
        // in the shops map.
        for (int index = 0; index < pageData.shops().size(); index++) {
            container.setItem(index, shopButton(pageData.shops().get(index), viewer));
        }

        // Arrows appear only where a neighbouring page exists, matching the checks in clicked.
        if (pageData.page() > 0) {
            container.setItem(PREVIOUS_SLOT,
                    namedItem(Items.ARROW, "Poprzednia strona", ChatFormatting.YELLOW));
        }

        ItemStack info = namedItem(Items.CHEST,
                "Moje sklepy: " + pageData.totalShops(), ChatFormatting.GOLD);
        // Page numbers are zero-based internally and shown one-based.
        info.set(DataComponents.LORE, new ItemLore(List.of(
                line("Strona " + (pageData.page() + 1) + "/" + pageData.totalPages(),
                        ChatFormatting.GRAY),
                line("Lewy klik: pokaż lokalizację", ChatFormatting.GREEN),
                line("Prawy klik dwa razy: wyrejestruj", ChatFormatting.RED)
        )));
        container.setItem(INFO_SLOT, info);

        if (pageData.page() + 1 < pageData.totalPages()) {
            container.setItem(NEXT_SLOT,
                    namedItem(Items.ARROW, "Następna strona", ChatFormatting.YELLOW));
        }

        return container;
    }

    private static ItemStack shopButton(PlayerShopData.PlayerShop shop, ServerPlayer viewer) {
        // The displayed count is capped at the item's maximum stack size, while the name shows the
        // full quantity. Example: quantity 32 of an item that stacks to 16 shows 16 items named
        // "32 × …".
        ItemStack stack = shop.itemTemplate().copyWithCount(
                Math.min(shop.quantity(), shop.itemTemplate().getMaxStackSize()));
        String name = shop.quantity() + " × " + shop.itemTemplate().getHoverName().getString();
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(style -> style
                .withColor(ChatFormatting.GOLD).withItalic(false)));

        PlayerShopService.ShopStatus status = PlayerShopService.status(viewer, shop);
        // A negative stock from status is shown as a question mark instead of a number.
        String stock = status.stock() < 0 ? "?" : Integer.toString(status.stock());
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                line("Sprzedaż: " + EconomyScoreboard.formatMoney(shop.buyPrice()),
                        ChatFormatting.GREEN),
                line("Skup: " + EconomyScoreboard.formatMoney(shop.sellPrice()),
                        ChatFormatting.RED),
                line("Towar w skrzyni: " + stock, ChatFormatting.AQUA),
                line("Stan: " + status.state(), ChatFormatting.GRAY),
                line(shop.dimension() + " | " + shop.signPos().toShortString(),
                        ChatFormatting.DARK_GRAY),
                line("Lewy klik: lokalizacja", ChatFormatting.YELLOW),
                line("Prawy klik dwa razy: wyrejestruj", ChatFormatting.RED)
        )));
        return stack;
    }

    private static ItemStack namedItem(Item item, String name, ChatFormatting color) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(style -> style
                .withColor(color).withItalic(false)));
        return stack;
    }

    /**
     * Italics are switched off explicitly because custom names and lore render in italics by
     * default.
     */
    private static Component line(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(style -> style.withColor(color).withItalic(false));
    }
}

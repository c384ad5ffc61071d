/*
 * Shows the configured shopkeeper offers as a 9x3 chest menu, with display items centred in the
 * middle row, and turns clicks on those items into cash purchases or sales. The constructor quotes
 * every offer from MarketData once. createButtons and the constructor work out the same first
 * column from the offer count, so handleButton can map a clicked slot back to its offer index. buy
 * and sell each re-quote the offer and check their preconditions. They then change the cash
 * balance first, move items only after that succeeds, record market and history data, and open the
 * menu again so the new prices show.
 */
package pl.cylara.economy;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Read-only chest menu used by command shopkeepers.  Clicks on the menu's own
 * slots never move items; a left click buys and a right click sells the
 * clicked offer, re-quoted from the current market data.
 */
public final class ShopkeeperMenu extends ChestMenu {
    /**
     * Three rows of nine; indices 0–26 are this menu's own slots, and higher indices belong to the
     * player's inventory slots that ChestMenu appends.
     */
    private static final int MENU_SIZE = 27;
    /**
     * Offers sit in the second row, so slot 9 is its leftmost column.
     */
    private static final int OFFER_ROW_START = 9;

    private final List<MarketData.MarketQuote> offers;
    /**
     * Left padding that centres the offers in the row, e.g. 3 offers give (9 - 3) / 2 = 3, placing
     * them in slots 12–14.
     */
    private final int firstColumn;

    public ShopkeeperMenu(final int id, final Inventory playerInventory) {
        // The cast requires the inventory owner to be a ServerPlayer; the quotes taken here stay
        // fixed for this menu instance.
        this(id, playerInventory, quotes((ServerPlayer) playerInventory.player));
    }

    private ShopkeeperMenu(final int id, final Inventory playerInventory, final List<MarketData.MarketQuote> offers) {
        super(MenuType.GENERIC_9x3, id, playerInventory, createButtons(offers), 3);
        this.offers = offers;
        // Must match the formula in createButtons, or clicks would map to the wrong offer.
        this.firstColumn = (9 - offers.size()) / 2;
    }

    @Override
    public void clicked(final int slotIndex, final int button, final ClickType clickType, final Player player) {
        // Every click on a menu slot returns without reaching super, so its items never move; only
        // a plain PICKUP click by a server player acts as a button, and other click types are
        // dropped.
        if (slotIndex >= 0 && slotIndex < MENU_SIZE) {
            if (clickType == ClickType.PICKUP && player instanceof ServerPlayer serverPlayer) {
                handleButton(serverPlayer, slotIndex, button);
            }
            return;
        }
        // Player inventory slots work normally, but shift-clicking into the menu is blocked.
        if (clickType != ClickType.QUICK_MOVE) {
            super.clicked(slotIndex, button, clickType, player);
        }
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int slotIndex) {
        // Shift-click never transfers anything; clicked also filters QUICK_MOVE before it reaches
        // here.
        return ItemStack.EMPTY;
    }

    private void handleButton(final ServerPlayer player, final int slotIndex, final int mouseButton) {
        final int firstOfferSlot = OFFER_ROW_START + firstColumn;
        // Padding slots and the other two rows are ignored, e.g. with 3 offers only slots 12–14
        // pass.
        if (slotIndex < firstOfferSlot || slotIndex >= firstOfferSlot + offers.size()) {
            return;
        }
        final MarketData.MarketQuote offer = offers.get(slotIndex - firstOfferSlot);
        // Button 0 is a left click and 1 a right click; other buttons do nothing.
        if (mouseButton == 0) {
            buy(player, offer);
        } else if (mouseButton == 1) {
            sell(player, offer);
        }
    }

    private static void buy(final ServerPlayer player, final MarketData.MarketQuote displayedQuote) {
        final MarketData market = MarketData.get(player.server);
        // Prices may have moved since the menu was built, so the displayed quote only identifies
        // the offer and the price comes from a fresh quote.
        final MarketData.MarketQuote quote = market.quote(displayedQuote.offer());
        final var offer = quote.offer();
        // A buy price of zero or less marks buying as disabled for this offer.
        if (quote.buyPrice() <= 0) {
            player.sendSystemMessage(EconomyCommands.error("Sklepikarz nie sprzedaje tego przedmiotu."));
            return;
        }

        final ItemStack template = new ItemStack(offer.item());
        // Space is checked before any money is taken, so a full inventory costs the player
        // nothing.
        if (!InventoryTransactions.canFitPlayerItems(player.getInventory(), template, offer.quantity())) {
            player.sendSystemMessage(EconomyCommands.error("Nie masz wystarczająco miejsca w ekwipunku."));
            return;
        }

        final EconomyData economy = EconomyData.get(player.server);
        // Any result other than SUCCESS is reported as too little cash, and neither inventory nor
        // market changes.
        final var payment = economy.changeBalance(player.getUUID(), EconomyData.AccountType.CASH,
                EconomyData.BalanceOperation.REMOVE, quote.buyPrice());
        if (payment != EconomyData.BalanceResult.SUCCESS) {
            player.sendSystemMessage(EconomyCommands.error("Nie masz wystarczającej ilości gotówki."));
            return;
        }

        // Items are added only after the payment succeeded; the space check above covers the full
        // quantity.
        InventoryTransactions.addPlayerItems(player.getInventory(), template, offer.quantity());
        market.recordBuy(offer);
        EconomyScoreboard.sync(player);
        // The cash delta is negative because money left the player; the bank delta is zero.
        TransactionHistoryData.record(player.server, player.getUUID(), "SKLEPIKARZ", -quote.buyPrice(), 0,
                "Zakup " + description(offer));
        player.sendSystemMessage(EconomyCommands.success("Kupiono " + description(offer) + " za "
                + EconomyScoreboard.formatMoney(quote.buyPrice()) + "."));
        // Reopen the menu so the updated market prices are shown.
        ShopkeeperService.openMenu(player);
    }

    private static void sell(final ServerPlayer player, final MarketData.MarketQuote displayedQuote) {
        final MarketData market = MarketData.get(player.server);
        final MarketData.MarketQuote quote = market.quote(displayedQuote.offer());
        final var offer = quote.offer();
        if (quote.sellPrice() <= 0) {
            player.sendSystemMessage(EconomyCommands.error("Sklepikarz nie skupuje tego przedmiotu."));
            return;
        }
        // A sale larger than what is left of the daily cap is refused as a whole, e.g. 50 left and
        // a price of 80 rejects the sale.
        final long remainingLimit = market.remainingDailyPayout(player.getUUID());
        if (quote.sellPrice() > remainingLimit) {
            player.sendSystemMessage(EconomyCommands.error("Osiągnąłeś dzienny limit skupu. Pozostało: "
                    + EconomyScoreboard.formatMoney(remainingLimit) + "."));
            return;
        }

        final ItemStack template = new ItemStack(offer.item());
        // The player must hold the full offer quantity; partial sales are not made.
        if (InventoryTransactions.countPlayerItems(player.getInventory(), template) < offer.quantity()) {
            player.sendSystemMessage(EconomyCommands.error("Nie masz wymaganej ilości przedmiotu."));
            return;
        }

        final EconomyData economy = EconomyData.get(player.server);
        // Cash is added before items are removed, and a failed change returns with the inventory
        // untouched.
        final var payment = economy.changeBalance(player.getUUID(), EconomyData.AccountType.CASH,
                EconomyData.BalanceOperation.ADD, quote.sellPrice());
        if (payment != EconomyData.BalanceResult.SUCCESS) {
            player.sendSystemMessage(EconomyCommands.error("Nie można zwiększyć Twojego stanu gotówki."));
            return;
        }

        InventoryTransactions.removePlayerItems(player.getInventory(), template, offer.quantity());
        // The payout counts against the daily cap checked above before the market records the
        // sale.
        market.recordDailyPayout(player.getUUID(), quote.sellPrice());
        market.recordSell(offer);
        EconomyScoreboard.sync(player);
        TransactionHistoryData.record(player.server, player.getUUID(), "SKLEPIKARZ", quote.sellPrice(), 0,
                "Sprzedaż " + description(offer));
        player.sendSystemMessage(EconomyCommands.success("Sprzedano " + description(offer) + " za "
                + EconomyScoreboard.formatMoney(quote.sellPrice()) + "."));
        // Reopen the menu so the updated market prices are shown.
        ShopkeeperService.openMenu(player);
    }

    /**
     * Static because the container must exist before super runs; it uses the same centring formula
     * as the constructor.
     */
    private static SimpleContainer createButtons(final List<MarketData.MarketQuote> offers) {
        final SimpleContainer container = new SimpleContainer(MENU_SIZE);
        final int firstColumn = (9 - offers.size()) / 2;
        for (int offerIndex = 0; offerIndex < offers.size(); offerIndex++) {
            final MarketData.MarketQuote offer = offers.get(offerIndex);
            container.setItem(OFFER_ROW_START + firstColumn + offerIndex, button(offer));
        }
        return container;
    }

    private static ItemStack button(final MarketData.MarketQuote quote) {
        final var offer = quote.offer();
        // The shown count is capped at the item's stack size, e.g. 100 of a 64-stack item shows
        // 64, while the name still states the full quantity.
        final ItemStack stack = new ItemStack(offer.item(), Math.min(offer.quantity(), offer.item().getDefaultMaxStackSize()));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(description(offer))
                .withStyle(style -> style.withColor(ChatFormatting.GOLD).withItalic(false)));

        final List<Component> lore = new ArrayList<>();
        // Each action line shows its price, or a grey disabled note when that price is zero or
        // less.
        lore.add(quote.buyPrice() > 0
                ? Component.literal("Lewy przycisk: kup za " + EconomyScoreboard.formatMoney(quote.buyPrice()))
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withItalic(false))
                : Component.literal("Lewy przycisk: kupno wyłączone")
                .withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY).withItalic(false)));
        lore.add(quote.sellPrice() > 0
                ? Component.literal("Prawy przycisk: sprzedaj za " + EconomyScoreboard.formatMoney(quote.sellPrice()))
                .withStyle(style -> style.withColor(ChatFormatting.RED).withItalic(false))
                : Component.literal("Prawy przycisk: skup wyłączony")
                .withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY).withItalic(false)));
        // Zero shows the base-price label; otherwise a plus is added only for positive values,
        // e.g. 12 gives "Rynek: +12%" and -5 gives "Rynek: -5%".
        final String marketText = quote.deviationPercent() == 0
                ? "Cena bazowa"
                : "Rynek: " + (quote.deviationPercent() > 0 ? "+" : "") + quote.deviationPercent() + "%";
        lore.add(Component.literal(marketText)
                .withStyle(style -> style.withColor(quote.deviationPercent() > 0 ? ChatFormatting.RED
                        : quote.deviationPercent() < 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY)
                        .withItalic(false)));

        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    private static String description(final EconomyConfig.ShopkeeperOffer offer) {
        // Produces text such as "16 × " followed by the item's display name.
        return offer.quantity() + " × " + new ItemStack(offer.item()).getHoverName().getString();
    }

    private static List<MarketData.MarketQuote> quotes(final ServerPlayer player) {
        final MarketData market = MarketData.get(player.server);
        // Quotes keep the order of the configured offers, which becomes their left-to-right order
        // in the row.
        return EconomyConfig.shopkeeperOffers().stream().map(market::quote).toList();
    }
}

/*
 * Server-side operations of the auction house behind the commands and the auction menu: opening
 * the menu, listing the held item, cancelling, claiming returned items, buying, the login reminder
 * and page slicing. Every entry point first runs cleanupExpired with the current wall-clock time.
 * This means the checks that follow see only unexpired listings, and overdue items are already
 * queued for their sellers. Money moves through bank accounts in EconomyData, with entries written
 * to TransactionHistoryData and the scoreboard re-synced. Public operations report through
 * OperationResult, while purchase messages the buyer and seller directly.
 */
package pl.cylara.economy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class AuctionService {
    /**
     * Page size used in the page arithmetic in page().
     */
    static final int LISTINGS_PER_PAGE = 45;

    private AuctionService() {
    }

    /**
     * The requested page is clamped before the menu is built, so AuctionMenu always receives a
     * valid index.
     */
    public static void openMenu(final ServerPlayer player, final int requestedPage) {
        cleanupExpired(player);
        final int page = normalizedPage(player, requestedPage);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new AuctionMenu(containerId, inventory, page),
                Component.literal("Dom aukcyjny")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
        ));
    }

    public static OperationResult createListing(final ServerPlayer player,
                                                final long price,
                                                final int requestedQuantity) {
        cleanupExpired(player);
        // Price bounds come from EconomyConfig. Both are checked before any state is read or
        // changed.
        if (price < EconomyConfig.auctionMinimumPrice()) {
            return OperationResult.failure("Minimalna cena aukcji to "
                    + EconomyScoreboard.formatMoney(EconomyConfig.auctionMinimumPrice()) + ".");
        }
        if (price > EconomyConfig.maximumBalance()) {
            return OperationResult.failure("Cena przekracza maksymalne saldo gospodarki.");
        }
        final AuctionData data = AuctionData.get(player.server);
        // Cleanup has already run above, so listings past their expiry do not count toward the
        // limit.
        if (data.countBySeller(player.getUUID()) >= EconomyConfig.auctionMaxActiveListings()) {
            return OperationResult.failure("Osiągnąłeś limit aktywnych aukcji.");
        }

        final ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            return OperationResult.failure("Trzymaj wystawiany przedmiot w głównej ręce.");
        }
        // A quantity of 0 or less means the whole held stack. For example, holding 16 with a
        // request of 0 lists 16, while a request of 20 fails.
        final int quantity = requestedQuantity <= 0 ? held.getCount() : requestedQuantity;
        if (quantity < 1 || quantity > held.getCount()) {
            return OperationResult.failure("Nie masz podanej ilości przedmiotu w głównej ręce.");
        }

        // The fee is charged before the item leaves the hand. If the bank debit fails, the method
        // returns with nothing changed.
        final long fee = EconomyMath.percentageFee(
                price,
                EconomyConfig.auctionListingFeePercent(),
                EconomyConfig.auctionMinimumListingFee()
        );
        final EconomyData economy = EconomyData.get(player.server);
        // The short-circuit skips the balance call entirely when the fee is zero.
        if (fee > 0L && economy.changeBalance(player.getUUID(), EconomyData.AccountType.BANK,
                EconomyData.BalanceOperation.REMOVE, fee) != EconomyData.BalanceResult.SUCCESS) {
            return OperationResult.failure("Nie masz na koncie opłaty za wystawienie: "
                    + EconomyScoreboard.formatMoney(fee) + ".");
        }

        // The listed copy is taken before shrink, which mutates the held stack in place. For
        // example, holding 16 and listing 10 gives a listed stack of 10 and leaves 6 in hand.
        final ItemStack listedItem = held.copyWithCount(quantity);
        held.shrink(quantity);
        player.getInventory().setChanged();
        final long now = System.currentTimeMillis();
        // Converts hours to milliseconds with long literals, matching the System.currentTimeMillis
        // clock. For example, 24 hours gives 86,400,000 ms.
        final long duration = EconomyConfig.auctionDurationHours() * 60L * 60L * 1000L;
        final AuctionData.AuctionListing listing = data.create(
                player.getUUID(),
                player.getGameProfile().getName(),
                listedItem,
                price,
                now,
                now + duration
        );
        // History is written only when a fee was actually taken. The amount is negative because it
        // left the account.
        if (fee > 0L) {
            TransactionHistoryData.record(player.server, player.getUUID(), "AUKCJA", 0L, -fee,
                    "Opłata za wystawienie aukcji #" + listing.id());
        }
        EconomyScoreboard.sync(player);
        return OperationResult.success("Wystawiono aukcję #" + listing.id()
                + " za " + EconomyScoreboard.formatMoney(price)
                + ". Opłata: " + EconomyScoreboard.formatMoney(fee) + ".");
    }

    public static OperationResult cancelListing(final ServerPlayer player, final long id) {
        cleanupExpired(player);
        final AuctionData data = AuctionData.get(player.server);
        final AuctionData.AuctionListing listing = data.get(id);
        if (listing == null) {
            return OperationResult.failure("Nie znaleziono aktywnej aukcji #" + id + ".");
        }
        // Only the seller or a player with gamemaster permission level may cancel.
        if (!listing.sellerId().equals(player.getUUID()) && !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            return OperationResult.failure("Możesz anulować tylko własną aukcję.");
        }
        // The listing is removed and its item queued for the seller. When sellers cancel their own
        // listing, claimReturns tries immediate delivery of their whole queue. A cancellation by
        // someone else leaves the item queued until the seller claims it.
        data.remove(id);
        data.addPendingReturn(listing.sellerId(), listing.item());
        if (listing.sellerId().equals(player.getUUID())) {
            claimReturns(player);
        }
        return OperationResult.success("Anulowano aukcję #" + id
                + ". Przedmiot został zwrócony lub czeka na odbiór.");
    }

    /**
     * Delivers each queued stack whole or not at all. Stacks that do not fit stay queued in their
     * original order. The count reported is in stacks, not items.
     */
    public static OperationResult claimReturns(final ServerPlayer player) {
        cleanupExpired(player);
        final AuctionData data = AuctionData.get(player.server);
        final List<ItemStack> pending = data.pendingReturns(player.getUUID());
        if (pending.isEmpty()) {
            return OperationResult.failure("Nie masz przedmiotów oczekujących na odbiór.");
        }

        final List<ItemStack> remaining = new ArrayList<>();
        int claimed = 0;
        for (final ItemStack item : pending) {
            // Space is checked per stack before adding, so a stack is never split between the
            // inventory and the queue.
            if (InventoryTransactions.canFitPlayerItems(player.getInventory(), item, item.getCount())) {
                InventoryTransactions.addPlayerItems(player.getInventory(), item, item.getCount());
                claimed++;
            } else {
                remaining.add(item);
            }
        }
        // Writes back only what remains, which clears the queue when everything was delivered.
        data.replacePendingReturns(player.getUUID(), remaining);
        if (claimed == 0) {
            return OperationResult.failure("Brakuje miejsca w ekwipunku na przedmioty z aukcji.");
        }
        return OperationResult.success("Odebrano paczki z aukcji: " + claimed
                + (remaining.isEmpty() ? "." : ". Pozostało: " + remaining.size() + "."));
    }

    /**
     * Checks run in a fixed order: listing exists, buyer is not the seller, inventory has room,
     * then payment. The space check comes before the transfer so money is never taken for an item
     * that cannot be delivered. The listing is removed only after payment succeeds.
     */
    static void purchase(final ServerPlayer buyer, final long listingId) {
        cleanupExpired(buyer);
        final AuctionData data = AuctionData.get(buyer.server);
        final AuctionData.AuctionListing listing = data.get(listingId);
        if (listing == null) {
            buyer.sendSystemMessage(EconomyCommands.error("Ta aukcja nie jest już dostępna."));
            return;
        }
        if (listing.sellerId().equals(buyer.getUUID())) {
            buyer.sendSystemMessage(EconomyCommands.error("Nie możesz kupić własnej aukcji."));
            return;
        }
        final ItemStack item = listing.item();
        final Inventory inventory = buyer.getInventory();
        if (!InventoryTransactions.canFitPlayerItems(inventory, item, item.getCount())) {
            buyer.sendSystemMessage(EconomyCommands.error("Nie masz miejsca na ten przedmiot."));
            return;
        }

        final EconomyData economy = EconomyData.get(buyer.server);
        final EconomyData.TransferResult payment = economy.transferBankMoney(
                buyer.getUUID(),
                listing.sellerId(),
                listing.price()
        );
        if (payment != EconomyData.TransferResult.SUCCESS) {
            // A shortage of money gets its own message. Any other transfer failure is reported as
            // a failed payment to the seller.
            buyer.sendSystemMessage(EconomyCommands.error(payment == EconomyData.TransferResult.NOT_ENOUGH_MONEY
                    ? "Nie masz wystarczającej ilości pieniędzy na koncie bankowym."
                    : "Nie udało się zapłacić sprzedającemu."));
            return;
        }

        data.remove(listing.id());
        InventoryTransactions.addPlayerItems(inventory, item, item.getCount());
        EconomyScoreboard.sync(buyer);
        // Two history entries mirror the transfer: negative for the buyer and positive for the
        // seller.
        TransactionHistoryData.record(buyer.server, buyer.getUUID(), "AUKCJA", 0L, -listing.price(),
                "Zakup aukcji #" + listing.id() + " od " + listing.sellerName());
        TransactionHistoryData.record(buyer.server, listing.sellerId(), "AUKCJA", 0L, listing.price(),
                "Sprzedaż aukcji #" + listing.id() + " graczowi " + buyer.getGameProfile().getName());
        // Only an online seller is synced and notified. An offline seller receives the bank credit
        // and the history entry only.
        final ServerPlayer seller = buyer.server.getPlayerList().getPlayer(listing.sellerId());
        if (seller != null) {
            EconomyScoreboard.sync(seller);
            seller.sendSystemMessage(EconomyCommands.success("Sprzedano aukcję #" + listing.id()
                    + " graczowi " + buyer.getGameProfile().getName()
                    + " za " + EconomyScoreboard.formatMoney(listing.price()) + "."));
        }
        buyer.sendSystemMessage(EconomyCommands.success("Kupiono aukcję #" + listing.id()
                + " za " + EconomyScoreboard.formatMoney(listing.price()) + "."));
    }

    public static void handleLogin(final ServerPlayer player) {
        cleanupExpired(player);
        // Counts queued stacks, not individual items.
        final int pending = AuctionData.get(player.server).pendingReturns(player.getUUID()).size();
        if (pending > 0) {
            player.sendSystemMessage(EconomyCommands.info("Masz " + pending
                    + " paczek z aukcji. Odbierz je komendą /aukcja odbierz."));
        }
    }

    static AuctionPage page(final ServerPlayer player, final int requestedPage) {
        cleanupExpired(player);
        final List<AuctionData.AuctionListing> all = AuctionData.get(player.server).activeListings();
        // Ceiling division with at least one page. For example, 100 listings give (100 + 44) / 45
        // = 3 pages. A request for page 5 is clamped to 2, so from = 90 and to = 100, yielding 10
        // listings.
        final int totalPages = Math.max(1, (all.size() + LISTINGS_PER_PAGE - 1) / LISTINGS_PER_PAGE);
        final int page = Math.max(0, Math.min(totalPages - 1, requestedPage));
        final int from = page * LISTINGS_PER_PAGE;
        final int to = Math.min(all.size(), from + LISTINGS_PER_PAGE);
        // With no listings, from is 0 and equals the size, so an empty list is returned instead of
        // a slice.
        final List<AuctionData.AuctionListing> listings = from >= all.size()
                ? List.of()
                : all.subList(from, to);
        final int pending = AuctionData.get(player.server).pendingReturns(player.getUUID()).size();
        // List.copyOf detaches the slice from the subList view of the full list.
        return new AuctionPage(List.copyOf(listings), page, totalPages, pending);
    }

    /**
     * Reuses page() only for its clamping, which runs cleanup and the listing query a second time.
     */
    private static int normalizedPage(final ServerPlayer player, final int requestedPage) {
        return page(player, requestedPage).page();
    }

    /**
     * Uses the same wall-clock milliseconds that createListing stores in createdAt and expiresAt.
     */
    private static void cleanupExpired(final ServerPlayer player) {
        AuctionData.get(player.server).expire(System.currentTimeMillis());
    }

    public record OperationResult(boolean success, String message) {
        public static OperationResult success(final String message) {
            return new OperationResult(true, message);
        }

        public static OperationResult failure(final String message) {
            return new OperationResult(false, message);
        }
    }

    /**
     * One menu page: its slice of listings, the clamped page index, the total page count (at least
     * 1) and the viewer's count of queued return stacks.
     */
    record AuctionPage(List<AuctionData.AuctionListing> listings,
                       int page,
                       int totalPages,
                       int pendingReturns) {
    }
}

/*
 * Runs player-owned chest shops: a sign registered against a nearby chest, a sample item, a trade
 * quantity and a buy and a sell price. The records live in the server-wide PlayerShopData.
 * Commands create, remove or list them, and block events trade on them or guard them. A normal
 * right-click on a registered sign buys from the chest, and a sneaking right-click sells into it.
 * Money moves through EconomyData before any items move. Each successful trade then re-syncs
 * scoreboards, writes history for both parties and sends messages.
 */
package pl.cylara.economy;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class PlayerShopService {
    /**
     * Ray length passed to player.pick when finding the sign a command refers to, so the player
     * must be within this many blocks of it.
     */
    private static final double SHOP_REACH = 6.0D;
    /**
     * Number of shops that ownerPage puts on one page of the owner panel.
     */
    static final int SHOPS_PER_PAGE = 45;

    /**
     * Never instantiated; every member is static and works on server-wide data.
     */
    private PlayerShopService() {
    }

    /**
     * Validates in this order: looked-at sign, chest next to it, held item, prices, then conflicts
     * with existing records. It returns at the first failure. If the owner re-runs it on their own
     * sign, data.put replaces the old record and rewrites the sign, which is why success says
     * "created or updated".
     */
    public static OperationResult createShop(ServerPlayer player, int quantity, long buyPrice,
                                             long sellPrice) {
        SignBlockEntity sign = getLookedAtSign(player);
        if (sign == null) {
            return OperationResult.failure("Spójrz na tabliczkę znajdującą się przy skrzyni.");
        }

        ServerLevel level = player.serverLevel();
        BlockPos chestPos = findAdjacentChest(level, sign.getBlockPos());
        if (chestPos == null) {
            return OperationResult.failure("Przy wskazanej tabliczce nie znaleziono skrzyni.");
        }

        ItemStack heldItem = player.getMainHandItem();
        if (heldItem.isEmpty()) {
            return OperationResult.failure("Trzymaj w głównej ręce przedmiot, którym sklep ma handlować.");
        }
        // A single zero price is allowed and turns that side off, because buyFromShop refuses when
        // buyPrice is at most 0 and sellToShop refuses when sellPrice is at most 0.
        if (buyPrice == 0L && sellPrice == 0L) {
            return OperationResult.failure("Przynajmniej jedna cena musi być większa od zera.");
        }

        PlayerShopData data = PlayerShopData.get(player.server);
        PlayerShopData.PlayerShop existingSignShop =
                data.getBySign(level, sign.getBlockPos());
        // A sign registered by another player is refused. The same owner passes through and
        // overwrites their own record.
        if (existingSignShop != null && !existingSignShop.ownerId().equals(player.getUUID())) {
            return OperationResult.failure("Ta tabliczka należy już do innego sklepu.");
        }

        // The lookup also checks the other half of a double chest, so a double chest can't be
        // split between two signs. The chest is accepted if it already belongs to this same sign,
        // which is the update case.
        PlayerShopData.PlayerShop existingChestShop =
                getShopByChestOrPartner(data, level, chestPos);
        if (existingChestShop != null
                && !existingChestShop.signPos().equals(sign.getBlockPos())) {
            return OperationResult.failure("Ta skrzynia jest już przypisana do innego sklepu.");
        }

        // The dimension is stored as its id string, which status later parses back. Positions are
        // made immutable before storing. Only a count-1 copy of the held stack is kept as the
        // template, and the player's stack is not taken.
        PlayerShopData.PlayerShop shop = new PlayerShopData.PlayerShop(
                level.dimension().location().toString(),
                sign.getBlockPos().immutable(),
                chestPos.immutable(),
                player.getUUID(),
                player.getGameProfile().getName(),
                heldItem.copyWithCount(1),
                quantity,
                buyPrice,
                sellPrice
        );
        // The record is stored before the sign text is rewritten. updateSign only reads fields
        // from the new shop.
        data.put(level, shop);
        updateSign(sign, player, shop);

        return OperationResult.success("Sklep gracza został utworzony lub zaktualizowany.");
    }

    /**
     * Allowed for the owner or anyone with gamemaster permission. It only deletes the record, and
     * the sign and chest blocks are left as they are.
     */
    public static OperationResult removeLookedAtShop(ServerPlayer player) {
        SignBlockEntity sign = getLookedAtSign(player);
        if (sign == null) {
            return OperationResult.failure("Spójrz na tabliczkę sklepu, który chcesz usunąć.");
        }

        PlayerShopData data = PlayerShopData.get(player.server);
        PlayerShopData.PlayerShop shop = data.getBySign(player.serverLevel(), sign.getBlockPos());
        if (shop == null) {
            return OperationResult.failure("Ta tabliczka nie jest zarejestrowanym sklepem.");
        }
        if (!shop.ownerId().equals(player.getUUID()) && !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            return OperationResult.failure("Tylko właściciel lub operator może usunąć ten sklep.");
        }

        data.removeBySign(player.serverLevel(), sign.getBlockPos());
        return OperationResult.success("Sklep gracza został wyrejestrowany.");
    }

    /**
     * The page is clamped through ownerPage before the menu is built, so the lambda captures a
     * valid index rather than the raw request.
     */
    public static void openOwnerPanel(ServerPlayer player, int requestedPage) {
        int page = ownerPage(player, requestedPage).page();
        player.openMenu(new SimpleMenuProvider((containerId, inventory, menuPlayer) ->
                new PlayerShopMenu(containerId, inventory, page),
                Component.literal("Moje sklepy")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD)));
    }

    /**
     * Splits the owner's shops into pages and clamps the request. With 100 shops, totalPages is
     * (100 + 44) / 45 = 3. A request of 5 clamps to page 2, which gives from 90, to 100 and 10
     * shops. A negative request clamps to 0. With no shops, totalPages is still 1 and page is 0.
     */
    static OwnerPage ownerPage(ServerPlayer player, int requestedPage) {
        List<PlayerShopData.PlayerShop> all =
                PlayerShopData.get(player.server).getByOwner(player.getUUID());
        int totalPages = Math.max(1, (all.size() + SHOPS_PER_PAGE - 1)
                / SHOPS_PER_PAGE);
        int page = Math.max(0, Math.min(totalPages - 1, requestedPage));
        int from = page * SHOPS_PER_PAGE;
        int to = Math.min(all.size(), from + SHOPS_PER_PAGE);
        // After clamping, from can reach all.size() only when the owner has no shops. That is the
        // case this branch covers.
        List<PlayerShopData.PlayerShop> shops = from >= all.size()
                ? List.of()
                : all.subList(from, to);
        // List.copyOf detaches the page from the subList view over the full list.
        return new OwnerPage(List.copyOf(shops), page, totalPages, all.size());
    }

    /**
     * The ownership check uses the record passed in from the panel. remove returning false means
     * the record is no longer registered, and that is reported as a failure rather than an error.
     */
    static OperationResult removeFromOwnerPanel(ServerPlayer player,
                                                PlayerShopData.PlayerShop shop) {
        if (!shop.ownerId().equals(player.getUUID()) && !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            return OperationResult.failure("Nie jesteś właścicielem tego sklepu.");
        }
        return PlayerShopData.get(player.server).remove(shop)
                ? OperationResult.success("Sklep został wyrejestrowany. Skrzynia i tabliczka pozostały na miejscu.")
                : OperationResult.failure("Ten sklep nie jest już zarejestrowany.");
    }

    /**
     * Reports a label and a stock count for the panel. Stock -1 means unknown: the dimension is
     * missing, the chunk is not loaded, or the stored location failed to parse. Stock 0 means the
     * chest block is gone. Otherwise it is the number of template-matching items in the chest.
     */
    static ShopStatus status(ServerPlayer viewer, PlayerShopData.PlayerShop shop) {
        try {
            ResourceLocation dimensionId = ResourceLocation.parse(shop.dimension());
            ResourceKey<Level> dimensionKey =
                    ResourceKey.create(Registries.DIMENSION, dimensionId);
            ServerLevel level = viewer.server.getLevel(dimensionKey);
            if (level == null) {
                return new ShopStatus("wymiar niedostępny", -1);
            }
            // Checked before touching the chest, so the panel does not read block state from
            // chunks that are not loaded.
            if (!level.hasChunkAt(shop.chestPos())) {
                return new ShopStatus("chunk niezaładowany", -1);
            }
            Container chest = getChestContainer(level, shop.chestPos());
            if (chest == null) {
                return new ShopStatus("brak skrzyni", 0);
            }
            return new ShopStatus("aktywny",
                    InventoryTransactions.countContainerItems(chest, shop.itemTemplate()));
        } catch (RuntimeException exception) {
            return new ShopStatus("błąd lokalizacji", -1);
        }
    }

    /**
     * Registered signs take priority over chests. The event is cancelled for either hand, so the
     * default sign interaction never runs. The trade itself runs only for the main-hand event, so
     * one click does not trade twice. Sneaking selects selling to the shop.
     */
    public static void handleBlockInteraction(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPos();
        PlayerShopData data = PlayerShopData.get(player.server);

        PlayerShopData.PlayerShop signShop = data.getBySign(level, pos);
        if (signShop != null) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                trade(player, level, signShop, player.isShiftKeyDown());
            }
            return;
        }

        // Only the owner may open a shop chest. Unlike removal and breaking, this path has no
        // operator exception. The message is sent on the main-hand event only, so it appears once
        // per click.
        PlayerShopData.PlayerShop chestShop =
                getShopByChestOrPartner(data, level, pos);
        if (chestShop != null && !chestShop.ownerId().equals(player.getUUID())) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                player.sendSystemMessage(EconomyCommands.error(
                        "Skrzynię sklepu może otworzyć tylko jej właściciel."));
            }
        }
    }

    /**
     * Finds the shop by its sign first, then by its chest or the chest's partner half. Non-owners
     * without gamemaster permission have the break cancelled. Otherwise the break proceeds and the
     * record is removed through its sign position, whichever block was broken.
     */
    public static void handleBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        PlayerShopData data = PlayerShopData.get(player.server);
        PlayerShopData.PlayerShop shop = data.getBySign(level, event.getPos());
        if (shop == null) {
            shop = getShopByChestOrPartner(data, level, event.getPos());
        }
        if (shop == null) {
            return;
        }
        if (!shop.ownerId().equals(player.getUUID()) && !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            event.setCanceled(true);
            player.sendSystemMessage(EconomyCommands.error("Nie możesz zniszczyć cudzego sklepu."));
            return;
        }
        data.removeBySign(level, shop.signPos());
        player.sendSystemMessage(EconomyCommands.success("Sklep został wyrejestrowany."));
    }

    /**
     * Trading with one's own shop depends on a config switch. When allowed, the buy and sell paths
     * below skip payment entirely. A missing chest block stops the trade before either path runs.
     */
    private static void trade(ServerPlayer customer, ServerLevel level,
                              PlayerShopData.PlayerShop shop, boolean sellingToShop) {
        if (shop.ownerId().equals(customer.getUUID())
                && !EconomyConfig.playerShopAllowOwnerTrading()) {
            customer.sendSystemMessage(EconomyCommands.error("Nie możesz handlować z własnym sklepem."));
            return;
        }
        Container chest = getChestContainer(level, shop.chestPos());
        if (chest == null) {
            customer.sendSystemMessage(EconomyCommands.error("Skrzynia tego sklepu już nie istnieje."));
            return;
        }
        if (sellingToShop) {
            sellToShop(customer, chest, shop);
        } else {
            buyFromShop(customer, chest, shop);
        }
    }

    /**
     * The stock, inventory-space and price checks all run before any money moves. A failed check
     * therefore costs the customer nothing.
     */
    private static void buyFromShop(ServerPlayer customer, Container chest,
                                    PlayerShopData.PlayerShop shop) {
        if (shop.buyPrice() <= 0L) {
            customer.sendSystemMessage(EconomyCommands.error("Ten sklep nie prowadzi sprzedaży."));
            return;
        }
        if (InventoryTransactions.countContainerItems(chest, shop.itemTemplate()) < shop.quantity()) {
            customer.sendSystemMessage(EconomyCommands.error("W sklepie brakuje towaru."));
            return;
        }
        if (!InventoryTransactions.canFitPlayerItems(customer.getInventory(),
                shop.itemTemplate(), shop.quantity())) {
            customer.sendSystemMessage(EconomyCommands.error("Nie masz wystarczająco miejsca w ekwipunku."));
            return;
        }

        boolean ownShop = shop.ownerId().equals(customer.getUUID());
        long tax = 0L;
        long ownerIncome = 0L;
        if (!ownShop) {
            EconomyData economy = EconomyData.get(customer.server);
            // The fee is capped at the price, so ownerIncome can't go negative. If the fee came to
            // 15 on a price of 10, tax becomes 10 and ownerIncome becomes 0.
            tax = EconomyMath.percentageFee(shop.buyPrice(),
                    EconomyConfig.playerShopTaxPercent(), EconomyConfig.playerShopMinimumTax());
            tax = Math.min(tax, shop.buyPrice());
            ownerIncome = shop.buyPrice() - tax;
            // The call receives the full price and the after-tax amount for the owner. Anything
            // other than SUCCESS aborts the trade before items move.
            EconomyData.TransferResult payment = economy.transferBankPayment(
                    customer.getUUID(), shop.ownerId(), shop.buyPrice(), ownerIncome);
            if (payment != EconomyData.TransferResult.SUCCESS) {
                customer.sendSystemMessage(EconomyCommands.error(payment
                        == EconomyData.TransferResult.NOT_ENOUGH_MONEY
                        ? "Nie masz wystarczającej ilości pieniędzy na koncie bankowym."
                        : "Nie udało się przekazać zapłaty właścicielowi sklepu."));
                return;
            }
        }

        // Items move only after payment succeeded. These calls rely on the earlier stock and space
        // checks to have the full quantity available.
        InventoryTransactions.removeContainerItems(chest, shop.itemTemplate(), shop.quantity());
        InventoryTransactions.addPlayerItems(customer.getInventory(),
                shop.itemTemplate(), shop.quantity());

        // Own-shop withdrawals return here, with no scoreboard sync, history or owner notice.
        if (ownShop) {
            customer.sendSystemMessage(EconomyCommands.success(
                    "Pobrano " + itemDescription(shop) + " z własnego sklepu bez wykonywania płatności."));
            return;
        }

        syncParticipants(customer, shop.ownerId());
        // Two history entries are written: the customer is charged the full buyPrice, and the
        // owner is credited ownerIncome with the tax noted in the text.
        TransactionHistoryData.record(customer.server, customer.getUUID(), "SKLEP GRACZA",
                0L, -shop.buyPrice(), "Zakup od sklepu gracza " + shop.ownerName());
        TransactionHistoryData.record(customer.server, shop.ownerId(), "SKLEP GRACZA",
                0L, ownerIncome, "Sprzedaż graczowi " + customer.getGameProfile().getName()
                        + ", podatek " + EconomyScoreboard.formatMoney(tax));
        customer.sendSystemMessage(EconomyCommands.success("Kupiono " + itemDescription(shop)
                + " za " + EconomyScoreboard.formatMoney(shop.buyPrice()) + "."));
        notifyOwner(customer, shop, "kupił od Twojego sklepu " + itemDescription(shop)
                + " za " + EconomyScoreboard.formatMoney(shop.buyPrice()));
    }

    /**
     * Mirrors buyFromShop with the roles reversed. The owner pays and the customer receives the
     * price minus tax. With sellPrice 100 and a fee of 5, the transfer is given 100 and 95. The
     * history records -100 for the owner and +95 for the customer.
     */
    private static void sellToShop(ServerPlayer customer, Container chest,
                                   PlayerShopData.PlayerShop shop) {
        if (shop.sellPrice() <= 0L) {
            customer.sendSystemMessage(EconomyCommands.error("Ten sklep nie prowadzi skupu."));
            return;
        }
        Inventory inventory = customer.getInventory();
        // The player's inventory must hold the full quantity of template-matching items, and the
        // chest must have room for it. Both checks come before payment.
        if (InventoryTransactions.countPlayerItems(inventory, shop.itemTemplate()) < shop.quantity()) {
            customer.sendSystemMessage(EconomyCommands.error("Nie masz wymaganej ilości przedmiotu."));
            return;
        }
        if (!InventoryTransactions.canFitContainerItems(chest, shop.itemTemplate(), shop.quantity())) {
            customer.sendSystemMessage(EconomyCommands.error("Skrzynia sklepu jest pełna."));
            return;
        }

        boolean ownShop = shop.ownerId().equals(customer.getUUID());
        long tax = 0L;
        long customerIncome = 0L;
        if (!ownShop) {
            EconomyData economy = EconomyData.get(customer.server);
            tax = EconomyMath.percentageFee(shop.sellPrice(),
                    EconomyConfig.playerShopTaxPercent(), EconomyConfig.playerShopMinimumTax());
            tax = Math.min(tax, shop.sellPrice());
            customerIncome = shop.sellPrice() - tax;
            EconomyData.TransferResult payment = economy.transferBankPayment(
                    shop.ownerId(), customer.getUUID(), shop.sellPrice(), customerIncome);
            if (payment != EconomyData.TransferResult.SUCCESS) {
                customer.sendSystemMessage(EconomyCommands.error(payment
                        == EconomyData.TransferResult.NOT_ENOUGH_MONEY
                        ? "Właściciel sklepu nie ma wystarczającej ilości pieniędzy na koncie bankowym."
                        : "Nie udało się wykonać zapłaty."));
                return;
            }
        }

        // Items are taken from the player and put into the chest only after the owner's payment
        // went through.
        InventoryTransactions.removePlayerItems(inventory, shop.itemTemplate(), shop.quantity());
        InventoryTransactions.addContainerItems(chest, shop.itemTemplate(), shop.quantity());

        if (ownShop) {
            customer.sendSystemMessage(EconomyCommands.success("Dodano " + itemDescription(shop)
                    + " do własnego sklepu bez wykonywania płatności."));
            return;
        }

        syncParticipants(customer, shop.ownerId());
        TransactionHistoryData.record(customer.server, shop.ownerId(), "SKLEP GRACZA",
                0L, -shop.sellPrice(), "Skup od gracza " + customer.getGameProfile().getName());
        TransactionHistoryData.record(customer.server, customer.getUUID(), "SKLEP GRACZA",
                0L, customerIncome, "Sprzedaż do sklepu " + shop.ownerName()
                        + ", podatek " + EconomyScoreboard.formatMoney(tax));
        // The customer sees the net amount and the tax. The owner's notice below quotes the gross
        // sellPrice.
        customer.sendSystemMessage(EconomyCommands.success("Sprzedano " + itemDescription(shop)
                + " za " + EconomyScoreboard.formatMoney(customerIncome)
                + " po podatku " + EconomyScoreboard.formatMoney(tax) + "."));
        notifyOwner(customer, shop, "sprzedał Twojemu sklepowi " + itemDescription(shop)
                + " za " + EconomyScoreboard.formatMoney(shop.sellPrice()));
    }

    /**
     * Refreshes the customer's scoreboard, and the owner's only if the owner is online.
     */
    private static void syncParticipants(ServerPlayer customer, UUID ownerId) {
        EconomyScoreboard.sync(customer);
        ServerPlayer owner = customer.server.getPlayerList().getPlayer(ownerId);
        if (owner != null) {
            EconomyScoreboard.sync(owner);
        }
    }

    /**
     * Offline owners get no message. The history entries are their only record of the trade.
     */
    private static void notifyOwner(ServerPlayer customer, PlayerShopData.PlayerShop shop,
                                    String operation) {
        ServerPlayer owner = customer.server.getPlayerList().getPlayer(shop.ownerId());
        if (owner != null) {
            owner.sendSystemMessage(EconomyCommands.success("Gracz " + customer.getGameProfile().getName()
                    + " " + operation + "."));
        }
    }

    /**
     * Builds text such as "16 × Diamond" from the quantity and the template's display name. The
     * sign and every trade message use it.
     */
    private static String itemDescription(PlayerShopData.PlayerShop shop) {
        return shop.quantity() + " × " + shop.itemTemplate().getHoverName().getString();
    }

    /**
     * Writes four lines to whichever side of the sign the player is facing: a header, the item
     * text, K with the buy price and S with the sell price. The other side is left unchanged.
     */
    private static void updateSign(SignBlockEntity sign, ServerPlayer player,
                                   PlayerShopData.PlayerShop shop) {
        boolean front = sign.isFacingFrontText(player);
        SignText text = sign.getText(front)
                .setMessage(0, Component.literal("[Sklep]")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD))
                .setMessage(1, Component.literal(itemDescription(shop))
                        .withStyle(ChatFormatting.WHITE))
                .setMessage(2, Component.literal("K " + EconomyScoreboard.formatMoney(shop.buyPrice()))
                        .withStyle(ChatFormatting.GREEN))
                .setMessage(3, Component.literal("S " + EconomyScoreboard.formatMoney(shop.sellPrice()))
                        .withStyle(ChatFormatting.RED));
        sign.setText(text, front);
        // setChanged marks the block entity to be saved. sendBlockUpdated pushes the new text to
        // clients, so it shows immediately.
        sign.setChanged();
        player.serverLevel().sendBlockUpdated(sign.getBlockPos(),
                sign.getBlockState(), sign.getBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Picks along the player's view up to SHOP_REACH without hitting fluids. It returns null for a
     * miss, an entity hit or a block without a sign entity.
     */
    @Nullable
    private static SignBlockEntity getLookedAtSign(ServerPlayer player) {
        HitResult hitResult = player.pick(SHOP_REACH, 0.0F, false);
        if (hitResult instanceof BlockHitResult blockHit) {
            BlockEntity blockEntity = player.serverLevel().getBlockEntity(blockHit.getBlockPos());
            return blockEntity instanceof SignBlockEntity sign ? sign : null;
        }
        return null;
    }

    /**
     * The first chest found wins. The order is the block a wall sign hangs on (opposite its
     * FACING), then the block below, then the six neighbours in Direction.values() order. The
     * loop's first direction is DOWN, so the block below is checked twice.
     */
    @Nullable
    private static BlockPos findAdjacentChest(ServerLevel level, BlockPos signPos) {
        BlockState signState = level.getBlockState(signPos);
        if (signState.getBlock() instanceof WallSignBlock) {
            BlockPos attachedPos = signPos.relative(signState.getValue(WallSignBlock.FACING).getOpposite());
            if (level.getBlockState(attachedPos).getBlock() instanceof ChestBlock) {
                return attachedPos;
            }
        }
        BlockPos below = signPos.below();
        if (level.getBlockState(below).getBlock() instanceof ChestBlock) {
            return below;
        }
        for (Direction direction : Direction.values()) {
            BlockPos candidate = signPos.relative(direction);
            if (level.getBlockState(candidate).getBlock() instanceof ChestBlock) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns null if the block is no longer a chest. For a double chest, ChestBlock.getContainer
     * gives the combined container, so counts and transfers cover both halves. The true flag asks
     * for it even when the chest could not be opened normally.
     */
    @Nullable
    static Container getChestContainer(ServerLevel level, BlockPos chestPos) {
        BlockState state = level.getBlockState(chestPos);
        if (state.getBlock() instanceof ChestBlock chestBlock) {
            return ChestBlock.getContainer(chestBlock, state, level, chestPos, true);
        }
        return null;
    }

    /**
     * A shop registered on either half of a double chest is found from both halves. The direct
     * lookup runs first. For a non-single chest, the partner position comes from
     * ChestBlock.getConnectedDirection.
     */
    @Nullable
    private static PlayerShopData.PlayerShop getShopByChestOrPartner(
            PlayerShopData data, ServerLevel level, BlockPos chestPos) {
        PlayerShopData.PlayerShop shop = data.getByChest(level, chestPos);
        if (shop != null) {
            return shop;
        }
        BlockState state = level.getBlockState(chestPos);
        if (state.getBlock() instanceof ChestBlock
                && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            return data.getByChest(level,
                    chestPos.relative(ChestBlock.getConnectedDirection(state)));
        }
        return null;
    }

    /**
     * Outcome of a command-style action: a success flag and a message for the caller to show.
     */
    public record OperationResult(boolean success, String message) {
        public static OperationResult success(String message) {
            return new OperationResult(true, message);
        }

        public static OperationResult failure(String message) {
            return new OperationResult(false, message);
        }
    }

    /**
     * One clamped, zero-based page of an owner's shops, with the page count and the total shops
     * across all pages.
     */
    record OwnerPage(List<PlayerShopData.PlayerShop> shops, int page,
                     int totalPages, int totalShops) {
    }

    /**
     * Label and stock for one shop in the panel. Stock -1 means unknown and 0 can mean a missing
     * chest; see status.
     */
    record ShopStatus(String state, int stock) {
    }
}

/*
 * Registers the mod's chat commands with Brigadier and implements a handler for each one. Each
 * handler resolves the calling player, hands the work to economy data or to a service
 * (EconomyData, TransactionHistoryData, PlayerShopService, AuctionService, BountyService,
 * BankerService, ShopkeeperService) and reports the outcome back to the sender. Every root command
 * is gated by requires(): player commands use isPlayer, and operator commands use
 * isOperatorPlayer, which also demands gamemaster permission. Handlers that change balances work
 * in a fixed order: change the data, sync the scoreboard of each affected player, record history,
 * then send messages. The package-visible success, error and info helpers give each message a gold
 * "[Economy]" prefix.
 */
package pl.cylara.economy;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static members and cannot be instantiated, so every command tree and handler here
 * lives at class level and keeps no per-instance state.
 */
public final class EconomyCommands {

    /**
     * Number of history entries shown per page by both /historia and /money history. Changing it
     * changes which entries fall on which page number and the page count shown in the footer.
     */
    private static final int HISTORY_PAGE_SIZE = 8;
    /**
     * Renders entry timestamps as day.month hour:minute with no year, in the server JVM's default
     * time zone, so players see server-local time and not their own.
     */
    private static final DateTimeFormatter HISTORY_TIME = DateTimeFormatter
            .ofPattern("dd.MM HH:mm")
            .withZone(ZoneId.systemDefault());

    /**
     * Private so the class stays a static utility holder.
     */
    private EconomyCommands() {
    }

    /**
     * Called with the commands event to attach every root literal to the dispatcher. Argument
     * names such as "gracz", "kwota" and "strona" are declared in the builder and read back by the
     * same string inside the executes lambdas, so a rename must change both places. Minimum bounds
     * like longArg(1) and integer(1) are enforced by Brigadier at parse time, so handlers never
     * receive values below them.
     */
    public static void register(RegisterCommandsEvent event) {
        // The bare command and its help literal both run showHelp, so either form prints the same
        // list.
        event.getDispatcher().register(Commands.literal("economy")
                .requires(EconomyCommands::isPlayer)
                .executes(context -> showHelp(context.getSource()))
                .then(Commands.literal("help")
                        .executes(context -> showHelp(context.getSource()))));

        // EntityArgument.player() resolves to exactly one online player, so the transfer target
        // must be online. The amount must be at least 1.
        event.getDispatcher().register(Commands.literal("przelew")
                .requires(EconomyCommands::isPlayer)
                .then(Commands.argument("gracz", EntityArgument.player())
                        .then(Commands.argument("kwota", LongArgumentType.longArg(1))
                                .executes(context -> transfer(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "gracz"),
                                        LongArgumentType.getLong(context, "kwota"))))));

        // Takes no target: addMoney credits cash to the operator who runs it.
        event.getDispatcher().register(Commands.literal("addmoney")
                .requires(EconomyCommands::isOperatorPlayer)
                .then(Commands.argument("kwota", LongArgumentType.longArg(1))
                        .executes(context -> addMoney(
                                context.getSource(),
                                LongArgumentType.getLong(context, "kwota")))));

        // The add, set and remove subtrees come from moneyOperation. The history branch defaults
        // to page 1 when no page is given.
        event.getDispatcher().register(Commands.literal("money")
                .requires(EconomyCommands::isOperatorPlayer)
                .then(moneyOperation("add", EconomyData.BalanceOperation.ADD))
                .then(moneyOperation("set", EconomyData.BalanceOperation.SET))
                .then(moneyOperation("remove", EconomyData.BalanceOperation.REMOVE))
                .then(Commands.literal("history")
                        .then(Commands.argument("gracz", EntityArgument.player())
                                .executes(context -> showHistory(
                                        context.getSource(),
                                        EntityArgument.getPlayer(context, "gracz"),
                                        1))
                                .then(Commands.argument("strona", IntegerArgumentType.integer(1))
                                        .executes(context -> showHistory(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "gracz"),
                                                IntegerArgumentType.getInteger(context, "strona")))))));

        // No arguments; shows the caller's cash and bank balance.
        event.getDispatcher().register(Commands.literal("balans")
                .requires(EconomyCommands::isPlayer)
                .executes(context -> showBalance(context.getSource())));

        // Without a page argument the first page is shown. The page given is clamped later in
        // showHistory.
        event.getDispatcher().register(Commands.literal("historia")
                .requires(EconomyCommands::isPlayer)
                .executes(context -> showOwnHistory(context.getSource(), 1))
                .then(Commands.argument("strona", IntegerArgumentType.integer(1))
                        .executes(context -> showOwnHistory(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "strona")))));

        // The bare command flips the current HUD state, while wlacz and wylacz set it explicitly
        // through setHud.
        event.getDispatcher().register(Commands.literal("saldohud")
                .requires(EconomyCommands::isPlayer)
                .executes(context -> toggleHud(context.getSource()))
                .then(Commands.literal("wlacz")
                        .executes(context -> setHud(context.getSource(), true)))
                .then(Commands.literal("wylacz")
                        .executes(context -> setHud(context.getSource(), false))));

        // Quantity is bounded to 1..64, one stack. Both prices accept 0, unlike the money
        // commands, which require at least 1.
        event.getDispatcher().register(Commands.literal("sklep")
                .requires(EconomyCommands::isPlayer)
                .then(Commands.literal("utworz")
                        .then(Commands.argument("ilosc", IntegerArgumentType.integer(1, 64))
                                .then(Commands.argument("cena_kupna", LongArgumentType.longArg(0))
                                        .then(Commands.argument("cena_sprzedazy", LongArgumentType.longArg(0))
                                                .executes(context -> createPlayerShop(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "ilosc"),
                                                        LongArgumentType.getLong(context, "cena_kupna"),
                                                        LongArgumentType.getLong(context, "cena_sprzedazy")))))))
                .then(Commands.literal("usun")
                        .executes(context -> removePlayerShop(context.getSource()))));

        // Command pages are 1-based. The handler subtracts one before calling the shop panel.
        event.getDispatcher().register(Commands.literal("mojesklepy")
                .requires(EconomyCommands::isPlayer)
                .executes(context -> openOwnShops(context.getSource(), 1))
                .then(Commands.argument("strona", IntegerArgumentType.integer(1))
                        .executes(context -> openOwnShops(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "strona")))));

        // Same 1-based paging as the shop panel; openAuctions subtracts one.
        event.getDispatcher().register(Commands.literal("aukcje")
                .requires(EconomyCommands::isPlayer)
                .executes(context -> openAuctions(context.getSource(), 1))
                .then(Commands.argument("strona", IntegerArgumentType.integer(1))
                        .executes(context -> openAuctions(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "strona")))));

        // With no quantity given, wystaw passes 0 to createAuction and leaves it to AuctionService
        // to decide what that means. An explicit quantity must be 1..64. The cancel id must be at
        // least 1.
        event.getDispatcher().register(Commands.literal("aukcja")
                .requires(EconomyCommands::isPlayer)
                .then(Commands.literal("wystaw")
                        .then(Commands.argument("cena", LongArgumentType.longArg(1))
                                .executes(context -> createAuction(
                                        context.getSource(),
                                        LongArgumentType.getLong(context, "cena"),
                                        0))
                                .then(Commands.argument("ilosc", IntegerArgumentType.integer(1, 64))
                                        .executes(context -> createAuction(
                                                context.getSource(),
                                                LongArgumentType.getLong(context, "cena"),
                                                IntegerArgumentType.getInteger(context, "ilosc"))))))
                .then(Commands.literal("anuluj")
                        .then(Commands.argument("id", LongArgumentType.longArg(1))
                                .executes(context -> cancelAuction(
                                        context.getSource(),
                                        LongArgumentType.getLong(context, "id")))))
                .then(Commands.literal("odbierz")
                        .executes(context -> claimAuctionReturns(context.getSource()))));

        // Same 1-based paging as the auction and shop panels.
        event.getDispatcher().register(Commands.literal("zlecenia")
                .requires(EconomyCommands::isPlayer)
                .executes(context -> openBounties(context.getSource(), 1))
                .then(Commands.argument("strona", IntegerArgumentType.integer(1))
                        .executes(context -> openBounties(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "strona")))));

        // The bounty target uses GameProfileArgument instead of an online-player argument, so it
        // yields a collection of profiles. createBounty then insists that the collection has
        // exactly one profile.
        event.getDispatcher().register(Commands.literal("zlecenie")
                .requires(EconomyCommands::isPlayer)
                .then(Commands.literal("dodaj")
                        .then(Commands.argument("gracz", GameProfileArgument.gameProfile())
                                .then(Commands.argument("kwota", LongArgumentType.longArg(1))
                                        .executes(context -> createBounty(
                                                context.getSource(),
                                                GameProfileArgument.getGameProfiles(context, "gracz"),
                                                LongArgumentType.getLong(context, "kwota"))))))
                .then(Commands.literal("anuluj")
                        .then(Commands.argument("id", LongArgumentType.longArg(1))
                                .executes(context -> cancelBounty(
                                        context.getSource(),
                                        LongArgumentType.getLong(context, "id")))))
                .then(Commands.literal("moje")
                        .executes(context -> showOwnBounties(context.getSource()))));

        // Operator-only. Places an NPC at the operator's position through BankerService.
        event.getDispatcher().register(Commands.literal("addbankier")
                .requires(EconomyCommands::isOperatorPlayer)
                .executes(context -> addBanker(context.getSource())));

        // Operator-only. Removes NPCs near the operator.
        event.getDispatcher().register(Commands.literal("delbankier")
                .requires(EconomyCommands::isOperatorPlayer)
                .executes(context -> deleteBankers(context.getSource())));

        // Operator-only counterpart of the banker commands, for shopkeepers.
        event.getDispatcher().register(Commands.literal("addsklepikarz")
                .requires(EconomyCommands::isOperatorPlayer)
                .executes(context -> addShopkeeper(context.getSource())));

        // Operator-only. Removes shopkeepers near the operator.
        event.getDispatcher().register(Commands.literal("delsklepikarz")
                .requires(EconomyCommands::isOperatorPlayer)
                .executes(context -> deleteShopkeepers(context.getSource())));
    }

    /**
     * Builds the "<literal> <gracz> <gotowka|bank> <kwota>" subtree for one balance operation.
     * Both account branches share the same operation value.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> moneyOperation(
            String literal,
            EconomyData.BalanceOperation operation
    ) {
        return Commands.literal(literal)
                .then(Commands.argument("gracz", EntityArgument.player())
                        .then(moneyAccount("gotowka", EconomyData.AccountType.CASH, operation))
                        .then(moneyAccount("bank", EconomyData.AccountType.BANK, operation)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> moneyAccount(
            String literal,
            EconomyData.AccountType accountType,
            EconomyData.BalanceOperation operation
    ) {
        // SET may use 0 so an account can be emptied. ADD and REMOVE need at least 1, because a
        // zero change would do nothing.
        long minimum = operation == EconomyData.BalanceOperation.SET ? 0L : 1L;
        return Commands.literal(literal)
                .then(Commands.argument("kwota", LongArgumentType.longArg(minimum))
                        .executes(context -> changeMoney(
                                context.getSource(),
                                EntityArgument.getPlayer(context, "gracz"),
                                accountType,
                                operation,
                                LongArgumentType.getLong(context, "kwota"))));
    }

    /**
     * Bank-to-bank payment. The sender is charged the amount plus a fee and the receiver is
     * credited only the amount. Returns 1 on success and 0 on any failure.
     */
    private static int transfer(CommandSourceStack source, ServerPlayer receiver, long amount) {
        ServerPlayer sender = getPlayer(source);
        if (sender == null) {
            return 0;
        }

        // The fee is derived from the amount, the configured percentage and the configured minimum
        // fee.
        long fee = EconomyMath.percentageFee(
                amount,
                EconomyConfig.transferFeePercent(),
                EconomyConfig.minimumTransferFee());
        long total;
        // addExact throws instead of wrapping when amount plus fee exceeds Long.MAX_VALUE. Without
        // it, a huge amount could wrap to a negative total. For example, amount 1000 with fee 20
        // gives total 1020 debited.
        try {
            total = Math.addExact(amount, fee);
        } catch (ArithmeticException exception) {
            source.sendFailure(error("Kwota przelewu jest zbyt duża."));
            return 0;
        }

        // The debit (total) and the credit (amount) are passed separately. Their difference is the
        // fee, which is not credited to any player here.
        EconomyData.TransferResult result = EconomyData.get(source.getServer())
                .transferBankPayment(sender.getUUID(), receiver.getUUID(), total, amount);
        // A switch expression over the enum must cover every constant, so a new TransferResult
        // constant will fail to compile until it is handled here.
        return switch (result) {
            case SUCCESS -> {
                // Scoreboards are refreshed only after a successful transfer, for both sides.
                EconomyScoreboard.sync(sender);
                EconomyScoreboard.sync(receiver);
                // The sender's history shows a bank delta of -total, which includes the fee, and a
                // cash delta of 0. With the numbers above it shows -1020 while the receiver's
                // entry shows +1000.
                TransactionHistoryData.record(source.getServer(), sender.getUUID(),
                        "PRZELEW", 0L, -total,
                        "Przelew do " + receiver.getGameProfile().getName()
                                + ", opłata " + EconomyScoreboard.formatMoney(fee));
                TransactionHistoryData.record(source.getServer(), receiver.getUUID(),
                        "PRZELEW", 0L, amount,
                        "Przelew od " + sender.getGameProfile().getName());
                // The false flag stops the message from being broadcast to other operators; only
                // the sender sees it.
                source.sendSuccess(() -> success(
                        "Przelano z konta bankowego " + EconomyScoreboard.formatMoney(amount)
                                + " graczowi " + receiver.getGameProfile().getName()
                                + ". Opłata: " + EconomyScoreboard.formatMoney(fee) + "."), false);
                // The receiver is messaged directly, because the command source belongs to the
                // sender.
                receiver.sendSystemMessage(success(
                        "Otrzymano na konto bankowe " + EconomyScoreboard.formatMoney(amount)
                                + " od gracza " + sender.getGameProfile().getName() + "."));
                yield 1;
            }
            // Each failure result maps to its own message and returns 0, and no balance sync or
            // history entry is made.
            case NOT_ENOUGH_MONEY -> {
                source.sendFailure(error("Nie masz wystarczającej ilości pieniędzy na koncie bankowym."));
                yield 0;
            }
            case RECEIVER_BALANCE_LIMIT -> {
                source.sendFailure(error("Konto odbiorcy jest zbyt duże, aby wykonać przelew."));
                yield 0;
            }
            case INVALID_TRANSFER -> {
                source.sendFailure(error("Nie możesz wykonać takiego przelewu."));
                yield 0;
            }
        };
    }

    /**
     * Credits the given amount to the calling operator's cash and records it as an ADMIN entry
     * with only a cash delta.
     */
    private static int addMoney(CommandSourceStack source, long amount) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        // Runs the cash credit and keeps its AddResult for the branches that follow.
        EconomyData.AddResult result = EconomyData.get(source.getServer()).addCash(player.getUUID(), amount);
        if (result == EconomyData.AddResult.SUCCESS) {
            EconomyScoreboard.sync(player);
            TransactionHistoryData.record(source.getServer(), player.getUUID(),
                    "ADMIN", amount, 0L,
                    "Operator dodał gotówkę komendą /addmoney");
            source.sendSuccess(() -> success(
                    "Dodano " + EconomyScoreboard.formatMoney(amount) + " do gotówki."), false);
            return 1;
        }

        // BALANCE_LIMIT gets the overflow message. Any other non-success result gets the
        // amount-must-be-positive message.
        source.sendFailure(error(result == EconomyData.AddResult.BALANCE_LIMIT
                ? "Stan gotówki jest zbyt duży, aby dodać tę kwotę."
                : "Kwota musi być większa od zera."));
        return 0;
    }

    /**
     * Applies an operator ADD, SET or REMOVE to one account of the target. History records the
     * real change and not the requested amount.
     */
    private static int changeMoney(
            CommandSourceStack source,
            ServerPlayer target,
            EconomyData.AccountType accountType,
            EconomyData.BalanceOperation operation,
            long amount
    ) {
        EconomyData data = EconomyData.get(source.getServer());
        // The balance is read before the change so the real delta can be computed afterwards. SET
        // and REMOVE do not move the balance by exactly the command amount.
        long before = data.getBalance(target.getUUID(), accountType);
        EconomyData.BalanceResult result = data.changeBalance(
                target.getUUID(), accountType, operation, amount);
        if (result != EconomyData.BalanceResult.SUCCESS) {
            // SUCCESS was handled by the check above, but the switch expression still needs an arm
            // for it to be exhaustive.
            String message = switch (result) {
                case INVALID_AMOUNT -> "Podano nieprawidłową kwotę.";
                case NOT_ENOUGH_MONEY -> "Gracz nie ma wystarczających środków.";
                case BALANCE_LIMIT -> "Saldo gracza przekroczyłoby maksymalną wartość.";
                case SUCCESS -> throw new IllegalStateException("Obsłużony wcześniej sukces zmiany salda");
            };
            source.sendFailure(error(message));
            return 0;
        }

        // Synced only after a successful change, before history is written.
        EconomyScoreboard.sync(target);
        long after = data.getBalance(target.getUUID(), accountType);
        // Example: SET to 500 on a balance of 1200 gives a delta of -700. ADD 300 on 1200 gives
        // +300.
        long delta = after - before;
        // The delta goes into the column that matches the account and the other column gets 0. The
        // description holds the operator's text name.
        TransactionHistoryData.record(source.getServer(), target.getUUID(),
                "ADMIN",
                accountType == EconomyData.AccountType.CASH ? delta : 0L,
                accountType == EconomyData.AccountType.BANK ? delta : 0L,
                "Zmiana salda przez operatora " + source.getTextName());

        String accountName = accountType == EconomyData.AccountType.CASH ? "gotówkę" : "konto bankowe";
        String operationName = switch (operation) {
            case ADD -> "Dodano do";
            case SET -> "Ustawiono";
            case REMOVE -> "Usunięto z";
        };
        // The confirmation shows the requested amount, so for SET it is the new balance and not
        // the size of the change.
        source.sendSuccess(() -> success(operationName + " " + accountName
                + " gracza " + target.getGameProfile().getName()
                + ": " + EconomyScoreboard.formatMoney(amount) + "."), false);
        // The target learns only which account changed, not by how much.
        target.sendSystemMessage(info("Operator zmienił Twoje saldo: " + accountName + "."));
        return 1;
    }

    /**
     * Reads cash and bank balance from EconomyData and sends them as one styled line: cash in
     * gold, bank in aqua.
     */
    private static int showBalance(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        EconomyData data = EconomyData.get(source.getServer());
        Component message = Component.literal("[Economy] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal("Gotówka: ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(EconomyScoreboard.formatMoney(data.getCash(player.getUUID())))
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(Component.literal(" | Konto bankowe: ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(EconomyScoreboard.formatMoney(data.getBankBalance(player.getUUID())))
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        // The component is built before the call, so the supplier only returns an existing object.
        source.sendSuccess(() -> message, false);
        return 1;
    }

    /**
     * Resolves the caller and shows their own history. Returns 0 when the source is not a player.
     */
    private static int showOwnHistory(CommandSourceStack source, int page) {
        ServerPlayer player = getPlayer(source);
        return player == null ? 0 : showHistory(source, player, page);
    }

    /**
     * Prints one page of a player's history: a header, up to HISTORY_PAGE_SIZE lines and a footer
     * with the page count. Entries are shown in the order that entries() returns them.
     */
    private static int showHistory(CommandSourceStack source, ServerPlayer target, int requestedPage) {
        List<TransactionHistoryData.TransactionEntry> entries = TransactionHistoryData
                .get(source.getServer())
                .entries(target.getUUID());
        // Ceiling division with a floor of one page. For example, 17 entries give (17 + 7) / 8 = 3
        // pages and 0 entries give 1 page.
        int totalPages = Math.max(1, (entries.size() + HISTORY_PAGE_SIZE - 1) / HISTORY_PAGE_SIZE);
        // Clamps the request into 1..totalPages, so page 10 with 3 pages shows page 3. This also
        // keeps subList below within bounds.
        int page = Math.max(1, Math.min(totalPages, requestedPage));

        // The header is sent even when the list is empty.
        sendHelpMessage(source, Component.literal("━━━━━━━━━━ ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("HISTORIA: " + target.getGameProfile().getName())
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(Component.literal(" ━━━━━━━━━━")
                        .withStyle(ChatFormatting.DARK_GRAY)));

        // An empty history stops here, with no footer line.
        if (entries.isEmpty()) {
            sendHelpMessage(source,
                    Component.literal("Brak zapisanych transakcji.").withStyle(ChatFormatting.GRAY));
            return 1;
        }

        // For page 3 of 17 entries, from = 16 and to = min(17, 24) = 17, so one entry is shown.
        // Clamping the page keeps from below the list size.
        int from = (page - 1) * HISTORY_PAGE_SIZE;
        int to = Math.min(entries.size(), from + HISTORY_PAGE_SIZE);
        for (TransactionHistoryData.TransactionEntry entry : entries.subList(from, to)) {
            // Each line holds the formatted timestamp, the category in brackets and the
            // description, followed by the non-zero deltas.
            MutableComponent line = Component.literal(HISTORY_TIME.format(Instant.ofEpochMilli(entry.time()))
                            + " ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal("[" + entry.category() + "] ")
                            .withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(entry.description()).withStyle(ChatFormatting.GRAY));
            // A zero delta is left out. Positive cash is green and positive bank is aqua; a
            // negative value in either column is red.
            if (entry.cashDelta() != 0L) {
                line.append(Component.literal(" | gotówka " + signedMoney(entry.cashDelta()))
                        .withStyle(entry.cashDelta() > 0L
                                ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            if (entry.bankDelta() != 0L) {
                line.append(Component.literal(" | bank " + signedMoney(entry.bankDelta()))
                        .withStyle(entry.bankDelta() > 0L
                                ? ChatFormatting.AQUA : ChatFormatting.RED));
            }
            sendHelpMessage(source, line);
        }

        // The footer always suggests /historia, even when an operator is viewing another player
        // through /money history.
        sendHelpMessage(source, Component
                .literal("Strona " + page + "/" + totalPages + " • /historia <strona>")
                .withStyle(ChatFormatting.DARK_GRAY));
        return 1;
    }

    /**
     * Adds "+" only to positive values. Zero and negatives get no prefix here, so any minus sign
     * comes from formatMoney.
     */
    private static String signedMoney(long amount) {
        return (amount > 0L ? "+" : "") + EconomyScoreboard.formatMoney(amount);
    }

    /**
     * Opens the caller's shop owner panel at the 1-based command page minus one.
     */
    private static int openOwnShops(CommandSourceStack source, int page) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        PlayerShopService.openOwnerPanel(player, page - 1);
        return 1;
    }

    /**
     * Opens the auction menu at the command page minus one.
     */
    private static int openAuctions(CommandSourceStack source, int page) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        AuctionService.openMenu(player, page - 1);
        return 1;
    }

    /**
     * Lists an auction through AuctionService. The quantity may be 0 when the command omitted it.
     */
    private static int createAuction(CommandSourceStack source, long price, int quantity) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        return sendAuctionResult(source, AuctionService.createListing(player, price, quantity));
    }

    /**
     * Cancels the caller's listing by id. Whether the caller owns the listing is decided by
     * AuctionService.
     */
    private static int cancelAuction(CommandSourceStack source, long id) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        return sendAuctionResult(source, AuctionService.cancelListing(player, id));
    }

    /**
     * Claims the caller's pending auction returns through AuctionService.
     */
    private static int claimAuctionReturns(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        return sendAuctionResult(source, AuctionService.claimReturns(player));
    }

    /**
     * Turns an auction OperationResult into a green or red message and a Brigadier result of 1 or
     * 0.
     */
    private static int sendAuctionResult(
            CommandSourceStack source,
            AuctionService.OperationResult result
    ) {
        if (result.success()) {
            source.sendSuccess(() -> success(result.message()), false);
            return 1;
        }
        source.sendFailure(error(result.message()));
        return 0;
    }

    /**
     * Opens the bounty menu at the command page minus one.
     */
    private static int openBounties(CommandSourceStack source, int page) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        BountyService.openMenu(player, page - 1);
        return 1;
    }

    /**
     * Creates a bounty for the single profile the argument resolved to. The checks on the profile
     * count and on a known UUID run before BountyService is called.
     */
    private static int createBounty(
            CommandSourceStack source,
            Collection<GameProfile> profiles,
            long reward
    ) {
        ServerPlayer creator = getPlayer(source);
        if (creator == null) {
            return 0;
        }
        // A selector can resolve to several profiles or to none. Anything other than exactly one
        // is rejected, so the bounty target is never ambiguous.
        if (profiles.size() != 1) {
            source.sendFailure(error("Wskaż dokładnie jednego gracza."));
            return 0;
        }
        GameProfile target = profiles.iterator().next();
        // The target is identified by UUID, so a profile whose id is null is refused before it
        // reaches the service.
        if (target.getId() == null) {
            source.sendFailure(error("Nie udało się ustalić UUID gracza."));
            return 0;
        }
        return sendBountyResult(source, BountyService.create(creator, target, reward));
    }

    /**
     * Cancels a bounty by id through BountyService and relays its result.
     */
    private static int cancelBounty(CommandSourceStack source, long id) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        return sendBountyResult(source, BountyService.cancel(player, id));
    }

    /**
     * BountyService sends the list itself; this handler always returns 1 for a player.
     */
    private static int showOwnBounties(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        BountyService.showOwnContracts(player);
        return 1;
    }

    /**
     * Same mapping as sendAuctionResult, applied to bounty results.
     */
    private static int sendBountyResult(
            CommandSourceStack source,
            BountyService.OperationResult result
    ) {
        if (result.success()) {
            source.sendSuccess(() -> success(result.message()), false);
            return 1;
        }
        source.sendFailure(error(result.message()));
        return 0;
    }

    /**
     * Prints the command reference line by line. The operator section is added only when the
     * source has gamemaster permission, so regular players never see operator commands. Always
     * returns 1.
     */
    private static int showHelp(CommandSourceStack source) {
        sendHelpMessage(source, Component.literal("━━━━━━━━━━ ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("ECONOMY – POMOC")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(Component.literal(" ━━━━━━━━━━")
                        .withStyle(ChatFormatting.DARK_GRAY)));

        sendHelpMessage(source, Component.literal("Komendy gracza")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        sendHelpLine(source, "/economy help", "wyświetla tę listę komend");
        sendHelpLine(source, "/balans", "pokazuje gotówkę i stan konta bankowego");
        sendHelpLine(source, "/przelew <gracz> <kwota>",
                "przelewa pieniądze między kontami bankowymi");
        sendHelpLine(source, "/historia [strona]", "pokazuje historię Twoich transakcji");
        sendHelpLine(source, "/saldohud [wlacz|wylacz]",
                "przełącza prywatny scoreboard ekonomii");
        sendHelpLine(source, "/sklep utworz <ilość> <cena_kupna> <cena_sprzedaży>",
                "tworzy sklep na wskazanej tabliczce przy skrzyni");
        sendHelpLine(source, "/sklep usun", "usuwa wskazany własny sklep");
        sendHelpLine(source, "/mojesklepy [strona]", "otwiera panel wszystkich Twoich sklepów");
        sendHelpLine(source, "/aukcje [strona]", "otwiera dom aukcyjny");
        sendHelpLine(source, "/aukcja wystaw <cena> [ilość]",
                "wystawia przedmiot z głównej ręki");
        sendHelpLine(source, "/aukcja anuluj <id>", "anuluje własną aukcję");
        sendHelpLine(source, "/aukcja odbierz", "odbiera zwroty wygasłych lub anulowanych aukcji");
        sendHelpLine(source, "/zlecenia [strona]", "pokazuje aktywne nagrody za graczy");
        sendHelpLine(source, "/zlecenie dodaj <gracz> <kwota>",
                "tworzy opłacone z góry zlecenie");
        sendHelpLine(source, "/zlecenie moje", "wypisuje Twoje zlecenia i ich ID");
        sendHelpLine(source, "/zlecenie anuluj <id>", "anuluje zlecenie i zwraca samą nagrodę");
        sendHelpMessage(source, Component.literal("Obsługa NPC")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        sendHelpMessage(source, Component.literal("  • ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("Bankier: ").withStyle(ChatFormatting.GOLD))
                .append(Component.literal("prawy przycisk otwiera wpłaty i wypłaty")
                        .withStyle(ChatFormatting.GRAY)));
        sendHelpMessage(source, Component.literal("  • ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("Sklepikarz: ").withStyle(ChatFormatting.GOLD))
                .append(Component.literal("otwiera handel przedmiotami").withStyle(ChatFormatting.GRAY)));

        // Uses the same permission level as isOperatorPlayer, so the listed operator commands
        // match what the caller can actually run.
        if (source.hasPermission(Commands.LEVEL_GAMEMASTERS)) {
            sendHelpMessage(source, Component.literal("Komendy operatora")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            sendHelpLine(source, "/addmoney <kwota>",
                    "dodaje gotówkę wykonującemu operatorowi");
            sendHelpLine(source, "/money add <gracz> <gotowka|bank> <kwota>",
                    "dodaje środki graczowi");
            sendHelpLine(source, "/money set <gracz> <gotowka|bank> <kwota>",
                    "ustawia dokładne saldo gracza");
            sendHelpLine(source, "/money remove <gracz> <gotowka|bank> <kwota>",
                    "usuwa środki graczowi");
            sendHelpLine(source, "/money history <gracz> [strona]",
                    "pokazuje historię transakcji gracza");
            sendHelpLine(source, "/addbankier",
                    "stawia ruchomego Bankiera");
            sendHelpLine(source, "/delbankier",
                    "usuwa pobliskich Bankierów");
            sendHelpLine(source, "/addsklepikarz",
                    "stawia ruchomego Sklepikarza");
            sendHelpLine(source, "/delsklepikarz",
                    "usuwa pobliskich Sklepikarzy");
        }

        // Closing rule built from three dash runs.
        sendHelpMessage(source, Component.literal("━━━━━━━━━━" + "━━━━━━━━━━" + "━━━━━━━━")
                .withStyle(ChatFormatting.DARK_GRAY));
        return 1;
    }

    /**
     * Formats one help entry as a bullet, the command in yellow and a gray description after a
     * dash.
     */
    private static void sendHelpLine(
            CommandSourceStack source,
            String command,
            String description
    ) {
        sendHelpMessage(source, Component.literal("  • ")
                .withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(command).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" — " + description)
                        .withStyle(ChatFormatting.GRAY)));
    }

    /**
     * Sends through sendSuccess without broadcast, so help lines reach only the caller.
     */
    private static void sendHelpMessage(CommandSourceStack source, Component message) {
        source.sendSuccess(() -> message, false);
    }

    /**
     * Reads the stored HUD flag, inverts it and hands the new value to setHud, which resolves the
     * player a second time.
     */
    private static int toggleHud(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        return setHud(source, !EconomyData.get(source.getServer()).isHudEnabled(player.getUUID()));
    }

    /**
     * Changes the HUD state only when it differs from the stored flag. A repeated request gets a
     * yellow info message and still returns 1.
     */
    private static int setHud(CommandSourceStack source, boolean enabled) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        EconomyData data = EconomyData.get(source.getServer());
        // Checked first so that EconomyScoreboard.setEnabled is not called when nothing would
        // change.
        if (data.isHudEnabled(player.getUUID()) == enabled) {
            source.sendSuccess(() -> info(enabled
                    ? "Scoreboard jest już włączony."
                    : "Scoreboard jest już wyłączony."), false);
            return 1;
        }
        // EconomyScoreboard.setEnabled applies the new HUD state; the stored flag is read through
        // EconomyData.isHudEnabled.
        EconomyScoreboard.setEnabled(player, enabled);
        source.sendSuccess(() -> success(enabled
                ? "Włączono scoreboard ekonomii."
                : "Wyłączono scoreboard ekonomii."), false);
        return 1;
    }

    /**
     * Creates a shop through PlayerShopService from the given quantity and prices and relays its
     * result.
     */
    private static int createPlayerShop(
            CommandSourceStack source,
            int quantity,
            long buyPrice,
            long sellPrice
    ) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        return sendOperationResult(source, PlayerShopService.createShop(
                player, quantity, buyPrice, sellPrice));
    }

    /**
     * Removes the shop the player is looking at, if PlayerShopService finds one they may remove.
     */
    private static int removePlayerShop(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        return sendOperationResult(source, PlayerShopService.removeLookedAtShop(player));
    }

    /**
     * Same message and result mapping as the auction and bounty helpers, applied to shop results.
     */
    private static int sendOperationResult(
            CommandSourceStack source,
            PlayerShopService.OperationResult result
    ) {
        if (result.success()) {
            source.sendSuccess(() -> success(result.message()), false);
            return 1;
        }
        source.sendFailure(error(result.message()));
        return 0;
    }

    /**
     * Returns 0 with an error when BankerService reports that no banker could be placed.
     */
    private static int addBanker(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        if (BankerService.addBanker(player)) {
            source.sendSuccess(() -> success(
                    "Postawiono Bankiera. Może chodzić i otrzymywać obrażenia."), false);
            return 1;
        }
        source.sendFailure(error("Nie udało się postawić Bankiera w tym miejscu."));
        return 0;
    }

    /**
     * Removes bankers within the configured radius. The message shows that radius and the number
     * removed.
     */
    private static int deleteBankers(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        int removed = BankerService.removeNearbyBankers(player);
        source.sendSuccess(() -> success("Usunięto Bankierów w promieniu "
                + EconomyConfig.npcRemovalRadius() + " kratek: " + removed + "."), false);
        // The command result is the removed count but never less than 1, so removing nothing still
        // counts as success.
        return Math.max(1, removed);
    }

    /**
     * Mirrors addBanker, using ShopkeeperService.
     */
    private static int addShopkeeper(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        if (ShopkeeperService.addShopkeeper(player)) {
            source.sendSuccess(() -> success(
                    "Postawiono Sklepikarza. Może chodzić i otrzymywać obrażenia."), false);
            return 1;
        }
        source.sendFailure(error("Nie udało się postawić Sklepikarza w tym miejscu."));
        return 0;
    }

    /**
     * Mirrors deleteBankers for shopkeepers, including the minimum result of 1.
     */
    private static int deleteShopkeepers(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }
        int removed = ShopkeeperService.removeNearbyShopkeepers(player);
        source.sendSuccess(() -> success("Usunięto Sklepikarzy w promieniu "
                + EconomyConfig.npcRemovalRadius() + " kratek: " + removed + "."), false);
        return Math.max(1, removed);
    }

    /**
     * Accepts only sources whose entity is a ServerPlayer. Console, command blocks and other
     * entities fail it, and the gated commands are hidden from them.
     */
    private static boolean isPlayer(CommandSourceStack source) {
        return source.getEntity() instanceof ServerPlayer;
    }

    /**
     * Both conditions are required: being a player and having gamemaster permission.
     */
    private static boolean isOperatorPlayer(CommandSourceStack source) {
        return isPlayer(source) && source.hasPermission(Commands.LEVEL_GAMEMASTERS);
    }

    /**
     * Catches whatever getPlayerOrException throws, sends a "players only" failure and returns
     * null. Every caller must check for null and return 0.
     */
    private static ServerPlayer getPlayer(CommandSourceStack source) {
        try {
            return source.getPlayerOrException();
        } catch (Exception exception) {
            source.sendFailure(error("Tej komendy może użyć tylko gracz."));
            return null;
        }
    }

    /**
     * Package-visible so other classes can produce messages in the same style: gold prefix and
     * green text.
     */
    static Component success(String message) {
        return Component.literal("[Economy] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(message).withStyle(ChatFormatting.GREEN));
    }

    /**
     * Same prefix as success, with the message in red for failures.
     */
    static Component error(String message) {
        return Component.literal("[Economy] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(message).withStyle(ChatFormatting.RED));
    }

    /**
     * Same prefix, with yellow text for neutral notices such as an unchanged HUD state.
     */
    static Component info(String message) {
        return Component.literal("[Economy] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(message).withStyle(ChatFormatting.YELLOW));
    }
}

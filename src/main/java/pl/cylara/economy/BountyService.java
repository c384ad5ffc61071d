/*
 * Manages player bounties held in BountyData, moving money through EconomyData bank accounts.
 * create checks the request, takes the reward plus a fee from the creator's bank account and then
 * stores the contract. cancel refunds only the reward, and handleDeath pays each contract on the
 * victim to the killer. Each successful money change writes a TransactionHistoryData entry and
 * refreshes the scoreboard of an affected player who is online. page and openMenu split the
 * summary list into fixed-size pages for BountyMenu, while describeTarget and showOwnContracts
 * print contract lists to chat.
 */
package pl.cylara.economy;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/** Bounty creation, cancellation, menu operations and payout on a player's death. */
public final class BountyService {
    /**
     * page() divides the summary list by this size, so 100 summaries give 3 pages of 45, 45 and
     * 10.
     */
    static final int TARGETS_PER_PAGE = 45;

    private BountyService() {
    }

    /**
     * All four checks run before any money moves, so any rejection leaves balances untouched. The
     * active limit counts contracts this player has already created, and reaching bountyMaxActive
     * rejects the new one.
     */
    public static OperationResult create(ServerPlayer creator, GameProfile target, long reward) {
        if (creator.getUUID().equals(target.getId())) {
            return OperationResult.failure("Nie możesz wystawić zlecenia na samego siebie.");
        }
        if (reward < EconomyConfig.bountyMinimumReward()) {
            return OperationResult.failure("Minimalna nagroda to "
                    + EconomyScoreboard.formatMoney(EconomyConfig.bountyMinimumReward()) + '.');
        }
        if (reward > EconomyConfig.bountyMaximumReward()) {
            return OperationResult.failure("Maksymalna nagroda jednego zlecenia to "
                    + EconomyScoreboard.formatMoney(EconomyConfig.bountyMaximumReward()) + '.');
        }
        if (BountyData.get(creator.server).contractsByCreator(creator.getUUID()).size()
                >= EconomyConfig.bountyMaxActive()) {
            return OperationResult.failure("Osiągnąłeś limit aktywnych zleceń.");
        }

        // The fee comes from the configured percentage and minimum fee. addExact turns an
        // overflowing reward plus fee into a failure instead of a wrapped value.
        long fee = EconomyMath.percentageFee(reward, EconomyConfig.bountyCreationFeePercent(),
                EconomyConfig.bountyMinimumCreationFee());
        final long total;
        try {
            total = Math.addExact(reward, fee);
        } catch (ArithmeticException exception) {
            return OperationResult.failure("Kwota zlecenia jest zbyt duża.");
        }

        EconomyData economy = EconomyData.get(creator.server);
        // The whole total is debited from the BANK account before the contract exists, so a failed
        // debit creates nothing.
        EconomyData.BalanceResult debit = economy.changeBalance(
                creator.getUUID(), EconomyData.AccountType.BANK, EconomyData.BalanceOperation.REMOVE, total);
        if (debit != EconomyData.BalanceResult.SUCCESS) {
            return OperationResult.failure("Potrzebujesz na koncie " + EconomyScoreboard.formatMoney(total)
                    + " (nagroda i opłata).");
        }

        BountyData.BountyContract contract = BountyData.get(creator.server).create(
                creator.getUUID(), creator.getGameProfile().getName(), target.getId(), target.getName(), reward);
        EconomyScoreboard.sync(creator);
        // The history amount is the full negative total, with the deposit and fee split out in the
        // text.
        TransactionHistoryData.record(
                creator.server, creator.getUUID(), "ZLECENIE", 0L, -total,
                "Zlecenie #" + contract.id() + " na " + target.getName() + ", depozyt "
                        + EconomyScoreboard.formatMoney(reward) + ", opłata " + EconomyScoreboard.formatMoney(fee));
        return OperationResult.success("Utworzono zlecenie #" + contract.id() + " na gracza "
                + target.getName() + ". Nagroda: " + EconomyScoreboard.formatMoney(reward)
                + ", opłata: " + EconomyScoreboard.formatMoney(fee) + '.');
    }

    /**
     * Only the creator or a player with gamemaster permission may cancel. Only the reward is
     * refunded; the creation fee is kept.
     */
    public static OperationResult cancel(ServerPlayer player, long contractId) {
        BountyData data = BountyData.get(player.server);
        BountyData.BountyContract contract = data.get(contractId);
        if (contract == null) {
            return OperationResult.failure("Nie znaleziono zlecenia #" + contractId + '.');
        }
        if (!contract.creatorId().equals(player.getUUID()) && !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            return OperationResult.failure("Możesz anulować tylko własne zlecenie.");
        }
        // The refund runs before removal, so if crediting fails the contract stays active and the
        // deposit is not lost.
        EconomyData.BalanceResult refund = EconomyData.get(player.server).changeBalance(
                contract.creatorId(), EconomyData.AccountType.BANK, EconomyData.BalanceOperation.ADD, contract.reward());
        if (refund != EconomyData.BalanceResult.SUCCESS) {
            return OperationResult.failure("Nie można zwrócić depozytu — konto zleceniodawcy osiągnęłoby limit.");
        }
        data.remove(contract.id());
        TransactionHistoryData.record(
                player.server, contract.creatorId(), "ZLECENIE", 0L, contract.reward(),
                "Zwrot depozytu zlecenia #" + contract.id());
        // The creator may be offline; the balance is changed either way, and only the scoreboard
        // refresh needs them online.
        ServerPlayer creator = player.server.getPlayerList().getPlayer(contract.creatorId());
        if (creator != null) {
            EconomyScoreboard.sync(creator);
        }
        return OperationResult.success("Anulowano zlecenie #" + contract.id()
                + " i zwrócono nagrodę na konto zleceniodawcy. Opłata nie podlega zwrotowi.");
    }

    /**
     * A null killer or a self-kill ends the method with nothing paid. Otherwise every active
     * contract on the victim is claimed one by one.
     */
    public static void handleDeath(ServerPlayer victim, ServerPlayer killer) {
        if (killer == null || killer.getUUID().equals(victim.getUUID())) {
            return;
        }
        BountyData data = BountyData.get(victim.server);
        List<BountyData.BountyContract> contracts = data.contractsForTarget(victim.getUUID());
        if (contracts.isEmpty()) {
            return;
        }

        EconomyData economy = EconomyData.get(victim.server);
        long paid = 0L;
        long refunded = 0L;
        int claimedContracts = 0;
        for (BountyData.BountyContract contract : contracts) {
            // Each contract is credited separately. If a credit fails, that contract is skipped
            // and stays active, while earlier ones stay paid. For three 100 contracts where the
            // third would exceed the killer's limit, two are removed, 200 is reported, and the
            // third remains.
            EconomyData.BalanceResult result = economy.changeBalance(
                    killer.getUUID(), EconomyData.AccountType.BANK, EconomyData.BalanceOperation.ADD, contract.reward());
            if (result != EconomyData.BalanceResult.SUCCESS) {
                continue;
            }
            data.remove(contract.id());
            claimedContracts++;
            // When the killer created the contract, the credit is counted as a refund of their own
            // deposit rather than a reward, and is reported separately.
            if (contract.creatorId().equals(killer.getUUID())) {
                refunded = EconomyMath.safeAdd(refunded, contract.reward());
                TransactionHistoryData.record(
                        victim.server, contract.creatorId(), "ZLECENIE", 0L, contract.reward(),
                        "Zwrot własnego depozytu po pokonaniu " + victim.getGameProfile().getName());
            } else {
                // safeAdd keeps the running totals from overflowing; they feed only the messages
                // below.
                paid = EconomyMath.safeAdd(paid, contract.reward());
                TransactionHistoryData.record(
                        victim.server, killer.getUUID(), "ZLECENIE", 0L, contract.reward(),
                        "Nagroda za pokonanie " + victim.getGameProfile().getName()
                                + " ze zlecenia #" + contract.id());
                // The creator gets a zero-amount entry so their history shows who completed the
                // contract.
                TransactionHistoryData.record(
                        victim.server, contract.creatorId(), "ZLECENIE", 0L, 0L,
                        "Zlecenie #" + contract.id() + " wykonał " + killer.getGameProfile().getName());
            }
        }
        // Nothing was claimed, so the victim is not told and the killer only gets the limit error.
        if (claimedContracts == 0) {
            killer.sendSystemMessage(EconomyCommands.error(
                    "Nie można wypłacić nagrody za zlecenie, ponieważ konto osiągnęłoby limit."));
            return;
        }
        EconomyScoreboard.sync(killer);
        if (paid > 0L) {
            killer.sendSystemMessage(EconomyCommands.success("Otrzymałeś "
                    + EconomyScoreboard.formatMoney(paid) + " za wykonanie zleceń na gracza "
                    + victim.getGameProfile().getName() + '.'));
        }
        if (refunded > 0L) {
            killer.sendSystemMessage(EconomyCommands.info("Twój własny depozyt "
                    + EconomyScoreboard.formatMoney(refunded) + " został zwrócony; nie można odebrać własnej nagrody."));
        }
        victim.sendSystemMessage(EconomyCommands.error("Gracz " + killer.getGameProfile().getName()
                + " wykonał aktywne zlecenia na Ciebie."));
    }

    /**
     * The page index is clamped by page() before the lambda captures it, so BountyMenu always
     * receives a valid page.
     */
    public static void openMenu(ServerPlayer player, int requestedPage) {
        int page = page(player, requestedPage).page();
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new BountyMenu(containerId, inventory, page),
                Component.literal("Zlecenia na graczy").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
    }

    /**
     * totalPages is at least 1, so an empty list yields page 0 with no summaries. For 46
     * summaries, totalPages is (46+44)/45 = 2; a request for page 5 clamps to 1, giving from 45
     * and to 46, so one summary. Negative requests clamp to 0.
     */
    static BountyPage page(ServerPlayer player, int requestedPage) {
        List<BountyData.BountySummary> all = BountyData.get(player.server).summaries();
        int totalPages = Math.max(1, (all.size() + TARGETS_PER_PAGE - 1) / TARGETS_PER_PAGE);
        int page = Math.max(0, Math.min(totalPages - 1, requestedPage));
        int from = page * TARGETS_PER_PAGE;
        int to = Math.min(all.size(), from + TARGETS_PER_PAGE);
        // from can reach the size only when the list is empty. List.copyOf detaches the returned
        // page from the subList view of the full list.
        List<BountyData.BountySummary> summaries = from >= all.size() ? List.of() : all.subList(from, to);
        // The count is for the viewing player, not for the targets on the page.
        int ownContracts = BountyData.get(player.server).contractsByCreator(player.getUUID()).size();
        return new BountyPage(List.copyOf(summaries), page, totalPages, ownContracts);
    }

    /**
     * Contracts are read fresh, so a target whose contracts were removed since the caller got its
     * id receives the error instead. The target name is taken from the first contract.
     */
    static void describeTarget(ServerPlayer viewer, UUID targetId) {
        List<BountyData.BountyContract> contracts = BountyData.get(viewer.server).contractsForTarget(targetId);
        if (contracts.isEmpty()) {
            viewer.sendSystemMessage(EconomyCommands.error("Te zlecenia nie są już aktywne."));
            return;
        }
        viewer.sendSystemMessage(EconomyCommands.info("Aktywne wpłaty na "
                + contracts.getFirst().targetName() + ':'));
        for (BountyData.BountyContract contract : contracts) {
            viewer.sendSystemMessage(Component.literal("  #" + contract.id()
                    + " • " + contract.creatorName()
                    + " • " + EconomyScoreboard.formatMoney(contract.reward()))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Each line ends with the cancel command for that contract's id.
     */
    public static void showOwnContracts(ServerPlayer player) {
        List<BountyData.BountyContract> contracts =
                BountyData.get(player.server).contractsByCreator(player.getUUID());
        if (contracts.isEmpty()) {
            player.sendSystemMessage(EconomyCommands.info("Nie masz aktywnych zleceń."));
            return;
        }
        player.sendSystemMessage(EconomyCommands.info("Twoje aktywne zlecenia:"));
        for (BountyData.BountyContract contract : contracts) {
            player.sendSystemMessage(Component.literal("  #" + contract.id()
                    + " • " + contract.targetName()
                    + " • " + EconomyScoreboard.formatMoney(contract.reward())
                    + " • anuluj: /zlecenie anuluj " + contract.id()).withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Result of create and cancel: a success flag plus a message meant for the player.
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
     * page is the clamped zero-based index, totalPages is at least 1, and ownContracts counts the
     * viewer's own active contracts.
     */
    record BountyPage(List<BountyData.BountySummary> summaries, int page, int totalPages, int ownContracts) {
    }
}

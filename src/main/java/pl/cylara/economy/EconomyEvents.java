/*
 * Routes NeoForge game events to the economy services: command registration, login setup, respawn
 * refresh, entity and block interactions, entity ticks and player deaths. The handlers keep no
 * state of their own and reach shared per-server storage through EconomyData.get and
 * TransactionHistoryData.record. On login the starting package is granted only when
 * initializePlayer returns true, and then the sidebar and auction state are restored. On a player
 * death the cash loss is computed and recorded, bounties are handled, and sidebars and chat
 * messages follow only when cash was actually lost.
 */
package pl.cylara.economy;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Instance-based event subscriber registered on the NeoForge event bus.
 */
public final class EconomyEvents {
    /**
     * Package-private, so the subscriber is created from this package; EconomyMod builds the
     * instance it registers.
     */
    EconomyEvents() {
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        EconomyCommands.register(event);
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EconomyData data = EconomyData.get(player.server);
            // The START history entry and the chat message happen only when this returns true.
            // Both use the same config getters, so the recorded amounts match the amounts passed
            // in.
            if (data.initializePlayer(player.getUUID(), EconomyConfig.startingCash(), EconomyConfig.startingBankBalance())) {
                TransactionHistoryData.record(player.server, player.getUUID(), "START",
                        EconomyConfig.startingCash(), EconomyConfig.startingBankBalance(), "Pakiet startowy gospodarki");
                player.sendSystemMessage(EconomyCommands.success(
                        "Otrzymałeś pakiet startowy: " + EconomyScoreboard.formatMoney(EconomyConfig.startingCash()) + " gotówki i "
                                + EconomyScoreboard.formatMoney(EconomyConfig.startingBankBalance()) + " w banku."));
            }
            // The sidebar exists only as packets sent to a connection, so it is sent again on
            // every login, not just the first.
            EconomyScoreboard.restoreForLogin(player);
            AuctionService.handleLogin(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only the score lines are resent here; sync returns early when the player's sidebar
            // is turned off.
            EconomyScoreboard.sync(player);
        }
    }

    /**
     * Handled at the highest priority, including events already canceled by other handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onBankerInteraction(PlayerInteractEvent.EntityInteract event) {
        // Runs even for interactions another handler has already canceled, so the banker still
        // gets to see them.
        BankerService.handleInteraction(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onShopkeeperInteraction(PlayerInteractEvent.EntityInteract event) {
        ShopkeeperService.handleInteraction(event);
    }

    // EntityInteractSpecific is fired separately from EntityInteract.
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onBankerSpecificInteraction(PlayerInteractEvent.EntityInteractSpecific event) {
        // Covers the targeted interaction variant so a click is handled whichever of the two
        // events carries it.
        BankerService.handleInteraction(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onShopkeeperSpecificInteraction(PlayerInteractEvent.EntityInteractSpecific event) {
        ShopkeeperService.handleInteraction(event);
    }

    @SubscribeEvent
    public void onShopBlockInteraction(PlayerInteractEvent.RightClickBlock event) {
        // Uses default priority without receiveCanceled, so right-clicks canceled by an earlier
        // handler never reach the shop service.
        PlayerShopService.handleBlockInteraction(event);
    }

    @SubscribeEvent
    public void onShopBlockBreak(BlockEvent.BreakEvent event) {
        PlayerShopService.handleBlockBreak(event);
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        // Called after every entity's tick on the bus, not only for NPCs, so handleTick runs very
        // often.
        NpcRoleService.handleTick(event.getEntity());
    }

    /**
     * Runs at the lowest priority and skips deaths that another handler has canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void handlePlayerDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // Credit goes to a killer only when the kill credit is a server player other than the
        // victim. Self-kills and non-player kills leave killer null.
        ServerPlayer killer = victim.getKillCredit() instanceof ServerPlayer player
                && !player.getUUID().equals(victim.getUUID())
                ? player
                : null;
        EconomyData data = EconomyData.get(victim.server);
        EconomyData.DeathResult result = data.processDeath(victim.getUUID(), killer == null ? null : killer.getUUID(),
                EconomyConfig.deathCashLossPercent(), EconomyConfig.killerReceivesCash());
        if (result.lostCash() > 0L) {
            // The victim's loss is stored as negative cash with no bank change. A separate
            // positive entry is written for the killer only when processDeath reports credited
            // cash.
            TransactionHistoryData.record(victim.server, victim.getUUID(), "ŚMIERĆ", -result.lostCash(), 0L,
                    killer == null ? "Utrata gotówki po śmierci" : "Gotówkę przejął " + killer.getGameProfile().getName());
            if (killer != null && result.creditedCash() > 0L) {
                TransactionHistoryData.record(victim.server, killer.getUUID(), "ŚMIERĆ", result.creditedCash(), 0L,
                        "Gotówka gracza " + victim.getGameProfile().getName());
            }
        }
        // Bounties are handled for every non-canceled player death, before the early return, so
        // they settle even when no cash was lost.
        BountyService.handleDeath(victim, killer);
        if (result.lostCash() <= 0L) {
            return;
        }
        EconomyScoreboard.sync(victim);
        victim.sendSystemMessage(EconomyCommands.error("Po śmierci straciłeś " + EconomyScoreboard.formatMoney(result.lostCash()) + " gotówki."));
        if (killer != null && result.creditedCash() > 0L) {
            // The killer's sidebar and message are refreshed only when cash was actually moved to
            // them.
            EconomyScoreboard.sync(killer);
            killer.sendSystemMessage(EconomyCommands.success("Przejąłeś " + EconomyScoreboard.formatMoney(result.creditedCash()) + " gotówki gracza " + victim.getGameProfile().getName() + "."));
        }
    }
}

/*
 * Draws a private two-line money sidebar by sending scoreboard packets straight to one player,
 * leaving the server's scoreboard untouched. One objective, built on a detached Scoreboard, is
 * reused in every packet. show adds the objective, places it in the sidebar and sends the lines.
 * hide puts back the server's own sidebar and removes the objective. sync refreshes the lines only
 * while the player's stored flag is on. It also formats amounts with Polish digit grouping and the
 * configured currency symbol.
 */
package pl.cylara.economy;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.FixedFormat;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Per-player sidebar with account balances, sent only as packets to that player.
 * Its visibility is stored per player in {@link EconomyData}.
 */
public final class EconomyScoreboard {
    private static final String OBJECTIVE_NAME = "economy_wallet";
    private static final String CASH_ENTRY = "economy_cash";
    private static final String BANK_ENTRY = "economy_bank";
    private static final Locale POLISH_LOCALE = Locale.forLanguageTag("pl-PL");

    /**
     * Built on a throwaway Scoreboard, so packets can carry it without it being registered on the
     * server scoreboard.
     */
    private static final Objective DISPLAY_OBJECTIVE = createDisplayObjective();

    private EconomyScoreboard() {
    }

    public static void restoreForLogin(ServerPlayer player) {
        if (EconomyData.get(player.server).isHudEnabled(player.getUUID())) {
            show(player);
        }
    }

    public static void setEnabled(ServerPlayer player, boolean enabled) {
        // The flag is stored before any packets are sent, so later sync calls follow the new
        // setting and stop sending lines once it is disabled.
        EconomyData.get(player.server).setHudEnabled(player.getUUID(), enabled);
        if (enabled) {
            show(player);
        } else {
            hide(player);
        }
    }

    public static void show(ServerPlayer player) {
        // The objective must exist on the client before it is shown in a slot and before any
        // scores that name it arrive.
        player.connection.send(new ClientboundSetObjectivePacket(DISPLAY_OBJECTIVE, ClientboundSetObjectivePacket.METHOD_ADD));
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, DISPLAY_OBJECTIVE));
        sync(player);
    }

    public static void hide(ServerPlayer player) {
        // Gives the sidebar slot back to whatever objective the server shows there, or clears it
        // when that is null, and only then removes the economy objective.
        Objective serverSidebar = player.server.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, serverSidebar));
        player.connection.send(new ClientboundSetObjectivePacket(DISPLAY_OBJECTIVE, ClientboundSetObjectivePacket.METHOD_REMOVE));
    }

    public static void sync(ServerPlayer player) {
        EconomyData data = EconomyData.get(player.server);
        if (!data.isHudEnabled(player.getUUID())) {
            return;
        }

        // Scores 1 and 0 only set the order: the sidebar sorts higher scores first, so cash is
        // listed above the bank balance.
        sendLine(player, CASH_ENTRY, 1, "Gotówka", data.getCash(player.getUUID()), ChatFormatting.GOLD);
        sendLine(player, BANK_ENTRY, 0, "Konto bankowe", data.getBankBalance(player.getUUID()), ChatFormatting.AQUA);
    }

    public static String formatBalance(long balance) {
        return NumberFormat.getIntegerInstance(POLISH_LOCALE).format(balance);
    }

    private static void sendLine(ServerPlayer player, String entry, int order, String label, long balance, ChatFormatting color) {
        Component formattedBalance = Component.literal(formatMoney(balance)).withStyle(color, ChatFormatting.BOLD);
        // FixedFormat replaces the visible score number with the formatted balance, and the label
        // replaces the raw entry name.
        player.connection.send(new ClientboundSetScorePacket(
                entry,
                OBJECTIVE_NAME,
                order,
                Optional.of(Component.literal(label).withStyle(ChatFormatting.WHITE)),
                Optional.of(new FixedFormat(formattedBalance))));
    }

    public static String formatMoney(long balance) {
        // For example, 1500 becomes "1 500" in Polish grouping, followed by a space and the
        // configured symbol.
        return formatBalance(balance) + " " + EconomyConfig.currencySymbol();
    }

    private static Objective createDisplayObjective() {
        Scoreboard scoreboard = new Scoreboard();
        // DUMMY criteria means the game never changes the score itself. Its values come only from
        // the score packets sent here.
        return scoreboard.addObjective(
                OBJECTIVE_NAME,
                ObjectiveCriteria.DUMMY,
                Component.literal("EKONOMIA").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                ObjectiveCriteria.RenderType.INTEGER,
                false,
                null);
    }
}

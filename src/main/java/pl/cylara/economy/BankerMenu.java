/*
 * Builds a 3-row chest screen whose top 27 slots hold emerald buttons instead of items, and turns
 * clicks on them into moves between a player's cash and bank balance in EconomyData. At most the
 * first two configured amounts are read once per menu, and the same list drives both the button
 * layout and the click handler. On the server, a successful move refreshes the scoreboard, records
 * a history entry and confirms in chat. Any other result becomes an error message, and item
 * movement into or out of the button slots is blocked.
 */
package pl.cylara.economy;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public final class BankerMenu extends ChestMenu {
  private static final int MENU_SIZE = 27;
  /**
   * In the 9-wide grid, slots 2, 4 and 6 are in the top row and 20, 22 and 24 are in the bottom
   * row, so each deposit button sits directly above its withdraw partner.
   */
  private static final int DEPOSIT_FIRST = 2;
  private static final int DEPOSIT_SECOND = 4;
  private static final int DEPOSIT_ALL = 6;
  private static final int WITHDRAW_FIRST = 20;
  private static final int WITHDRAW_SECOND = 22;
  private static final int WITHDRAW_ALL = 24;

  /**
   * Holds zero, one or two amounts, so a fixed-amount slot only acts if its button was created
   * from this same list.
   */
  private final List<Long> amounts;

  /**
   * The super call needs the button container before any field can be set, so the amounts are read
   * here and passed through.
   */
  public BankerMenu(int containerId, Inventory playerInventory) {
    this(containerId, playerInventory, safeAmounts());
  }

  private BankerMenu(int containerId, Inventory playerInventory, List<Long> amounts) {
    super(MenuType.GENERIC_9x3, containerId, playerInventory, createButtons(amounts), 3);
    this.amounts = amounts;
  }

  @Override
  public void clicked(int slotId, int button, ClickType clickType, Player player) {
    // Slots 0 to 26 are the button container. Every click type on them returns before super, so
    // buttons can never be taken, swapped or dragged. Only a plain pickup click on the server side
    // starts an operation.
    if (slotId >= 0 && slotId < MENU_SIZE) {
      if (clickType == ClickType.PICKUP && player instanceof ServerPlayer serverPlayer) {
        handleButton(serverPlayer, slotId);
      }
      return;
    }
    // Player-inventory clicks work normally except shift-click, which is dropped so nothing can be
    // pushed into the button slots.
    if (clickType != ClickType.QUICK_MOVE) {
      super.clicked(slotId, button, clickType, player);
    }
  }

  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    return ItemStack.EMPTY;
  }

  /**
   * Chooses the direction and amount from the slot, then makes exactly one deposit or withdraw
   * call. Empty slots, and slots whose configured amount is missing, return without touching
   * EconomyData.
   */
  private void handleButton(ServerPlayer player, int slotId) {
    EconomyData data = EconomyData.get(player.server);
    boolean deposit;
    long amount;
    switch (slotId) {
      case DEPOSIT_FIRST -> {
        if (amounts.isEmpty()) return;
        deposit = true;
        amount = amounts.getFirst();
      }
      case DEPOSIT_SECOND -> {
        if (amounts.size() < 2) return;
        deposit = true;
        amount = amounts.get(1);
      }
      // The "all" buttons use the balance at click time, so a zero balance is still passed on, and
      // the returned result picks the message.
      case DEPOSIT_ALL -> {
        deposit = true;
        amount = data.getCash(player.getUUID());
      }
      case WITHDRAW_FIRST -> {
        if (amounts.isEmpty()) return;
        deposit = false;
        amount = amounts.getFirst();
      }
      case WITHDRAW_SECOND -> {
        if (amounts.size() < 2) return;
        deposit = false;
        amount = amounts.get(1);
      }
      case WITHDRAW_ALL -> {
        deposit = false;
        amount = data.getBankBalance(player.getUUID());
      }
      default -> {
        return;
      }
    }

    EconomyData.BankResult result =
        deposit ? data.deposit(player.getUUID(), amount) : data.withdraw(player.getUUID(), amount);
    if (result == EconomyData.BankResult.SUCCESS) {
      EconomyScoreboard.sync(player);
      // History gets signed changes. Depositing 100 passes -100 then +100; withdrawing 100 passes
      // +100 then -100.
      TransactionHistoryData.record(
          player.server,
          player.getUUID(),
          "BANKIER",
          deposit ? -amount : amount,
          deposit ? amount : -amount,
          deposit ? "Wpłata gotówki do banku" : "Wypłata z banku do gotówki");
      player.sendSystemMessage(
          EconomyCommands.success(
              (deposit ? "Wpłacono " : "Wypłacono ")
                  + EconomyScoreboard.formatMoney(amount)
                  + "."));
      return;
    }

    String message =
        switch (result) {
          case INVALID_AMOUNT ->
              deposit ? "Nie masz gotówki do wpłacenia." : "Nie masz pieniędzy do wypłacenia.";
          case NOT_ENOUGH_CASH -> "Nie masz wystarczającej ilości gotówki.";
          case NOT_ENOUGH_BANK_MONEY -> "Nie masz wystarczającej ilości pieniędzy na koncie.";
          case BALANCE_LIMIT -> "Saldo docelowe jest zbyt duże, aby wykonać operację.";
          // The switch expression must cover every constant, and SUCCESS has already returned
          // above.
          case SUCCESS -> throw new IllegalStateException("Obsłużony wcześniej sukces operacji bankowej");
        };
    player.sendSystemMessage(EconomyCommands.error(message));
  }

  /**
   * Runs inside the constructor's super call, before the menu exists, so it works only from the
   * passed list.
   */
  private static SimpleContainer createButtons(List<Long> amounts) {
    SimpleContainer container = new SimpleContainer(MENU_SIZE);
    if (!amounts.isEmpty()) {
      addAmountButtons(container, DEPOSIT_FIRST, WITHDRAW_FIRST, amounts.getFirst());
    }
    if (amounts.size() >= 2) {
      addAmountButtons(container, DEPOSIT_SECOND, WITHDRAW_SECOND, amounts.get(1));
    }
    container.setItem(
        DEPOSIT_ALL,
        button(
            "Wpłać całą gotówkę",
            ChatFormatting.GREEN,
            "Gotówka → konto bankowe"));
    container.setItem(
        WITHDRAW_ALL,
        button(
            "Wypłać całe konto",
            ChatFormatting.RED,
            "Konto bankowe → gotówka"));
    return container;
  }

  private static void addAmountButtons(
      SimpleContainer container, int depositSlot, int withdrawSlot, long amount) {
    container.setItem(
        depositSlot,
        button(
            "Wpłać " + EconomyScoreboard.formatMoney(amount),
            ChatFormatting.GREEN,
            "Gotówka → konto bankowe"));
    container.setItem(
        withdrawSlot,
        button(
            "Wypłać " + EconomyScoreboard.formatMoney(amount),
            ChatFormatting.RED,
            "Konto bankowe → gotówka"));
  }

  /**
   * Keeps at most two configured amounts. If reading the config throws any RuntimeException, the
   * menu falls back to 100 and 1000 instead of failing to open.
   */
  private static List<Long> safeAmounts() {
    try {
      return EconomyConfig.bankerAmounts().stream().limit(2).toList();
    } catch (RuntimeException exception) {
      return List.of(100L, 1_000L);
    }
  }

  static ItemStack button(String name, ChatFormatting color, String description) {
    ItemStack stack = new ItemStack(Items.EMERALD);
    // Italic is turned off because custom item names and lore otherwise render italic.
    stack.set(
        DataComponents.CUSTOM_NAME,
        Component.literal(name).withStyle(style -> style.withColor(color).withItalic(false)));
    stack.set(
        DataComponents.LORE,
        new ItemLore(
            List.of(
                Component.literal(description)
                    .withStyle(style -> style.withColor(ChatFormatting.GRAY).withItalic(false)),
                Component.literal("Kliknij, aby wykonać operację")
                    .withStyle(
                        style -> style.withColor(ChatFormatting.YELLOW).withItalic(false)))));
    return stack;
  }
}

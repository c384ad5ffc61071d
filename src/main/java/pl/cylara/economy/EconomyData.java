/*
 * Keeps each player's cash balance, bank balance and HUD flag in one map, held as saved data on
 * the overworld and reached through get. Most money methods follow one pattern: reject bad
 * amounts, fetch or create the accounts involved, and check funds and the configured ceiling. Only
 * then do they change balances and call setDirty so the game writes the new state. A failed check
 * returns an enum result, and the balances end up unchanged. save writes the map as a compound
 * keyed by UUID strings, and load reads it back, falling back to an older cash-only layout.
 */
package pl.cylara.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Economic state stored in the overworld's saved data.
 *
 * <p>Each player has two separate balances: cash and a bank account,
 * plus the visibility setting of the balance HUD.
 */
public final class EconomyData extends SavedData {
    /**
     * Storage key for the data file. Changing it makes existing worlds start with empty accounts,
     * because get would look under the new name.
     */
    private static final String DATA_FILE_NAME = "economy_balances";
    private static final String ACCOUNTS_TAG = "accounts";
    /**
     * Used only by load, to read the older layout. save never writes it.
     */
    private static final String LEGACY_BALANCES_TAG = "balances";
    private static final String CASH_TAG = "cash";
    private static final String BANK_TAG = "bank";
    private static final String HUD_TAG = "hudEnabled";

    /**
     * Keyed by player UUID. A missing entry reads as zero cash, zero bank and HUD off, matching
     * the defaults getOrCreate uses.
     */
    private final Map<UUID, Account> accounts = new HashMap<>();

    /**
     * computeIfAbsent returns the instance already held by the overworld's storage. On first use
     * it loads the file through load, or builds an empty instance, so all callers share one
     * object.
     */
    public static EconomyData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(EconomyData::new, EconomyData::load), DATA_FILE_NAME);
    }

    /**
     * Read-only lookups like this one do not create an account, so querying unknown players leaves
     * the map and dirty flag untouched.
     */
    public long getCash(UUID playerId) {
        Account account = accounts.get(playerId);
        return account == null ? 0L : account.cash;
    }

    public long getBankBalance(UUID playerId) {
        Account account = accounts.get(playerId);
        return account == null ? 0L : account.bank;
    }

    public long getBalance(UUID playerId, AccountType accountType) {
        // Any type other than CASH is read as the bank balance.
        return accountType == AccountType.CASH ? getCash(playerId) : getBankBalance(playerId);
    }

    public boolean isHudEnabled(UUID playerId) {
        Account account = accounts.get(playerId);
        return account != null && account.hudEnabled;
    }

    public void setHudEnabled(UUID playerId, boolean enabled) {
        Account account = getOrCreate(playerId);
        // setDirty runs only when the flag actually changes. A newly created account with enabled
        // false is therefore not marked for saving.
        if (account.hudEnabled != enabled) {
            account.hudEnabled = enabled;
            setDirty();
        }
    }

    /**
     * Creates the account with the starting package, once per player.
     *
     * @return true if the account has just been created
     */
    public boolean initializePlayer(UUID playerId, long startingCash, long startingBankBalance) {
        if (accounts.containsKey(playerId)) {
            return false;
        }

        // Both starting amounts are clamped into 0..maximum. For example, with a maximum of 1000,
        // startingCash -5 becomes 0 and 5000 becomes 1000.
        final long maximum = EconomyConfig.maximumBalance();
        accounts.put(playerId, new Account(
                Math.max(0L, Math.min(maximum, startingCash)),
                Math.max(0L, Math.min(maximum, startingBankBalance)),
                false));
        setDirty();
        return true;
    }

    public AddResult addCash(UUID playerId, long amount) {
        if (amount <= 0L) {
            return AddResult.INVALID_AMOUNT;
        }

        Account account = getOrCreate(playerId);
        try {
            // addExact turns long overflow into BALANCE_LIMIT instead of wrapping to a negative
            // balance.
            account.cash = Math.addExact(account.cash, amount);
        } catch (ArithmeticException exception) {
            return AddResult.BALANCE_LIMIT;
        }
        // The sum has already been stored, so exceeding the ceiling subtracts the amount again.
        // This leaves cash as it was before the call.
        if (account.cash > EconomyConfig.maximumBalance()) {
            account.cash -= amount;
            return AddResult.BALANCE_LIMIT;
        }
        setDirty();
        return AddResult.SUCCESS;
    }
    public BalanceResult changeBalance(UUID playerId, AccountType accountType, BalanceOperation operation, long amount) {
        // Reads as amount < 0 || (operation != SET && amount == 0). Only SET accepts zero, which
        // lets an admin clear a balance.
        if (amount < 0L || operation != BalanceOperation.SET && amount == 0L) {
            return BalanceResult.INVALID_AMOUNT;
        }

        Account account = getOrCreate(playerId);
        long currentBalance = accountType == AccountType.CASH ? account.cash : account.bank;
        long newBalance;
        switch (operation) {
            case ADD -> {
                try {
                    newBalance = Math.addExact(currentBalance, amount);
                } catch (ArithmeticException exception) {
                    return BalanceResult.BALANCE_LIMIT;
                }
            }
            // SET ignores the current balance. Only the ceiling check below limits it.
            case SET -> newBalance = amount;
            case REMOVE -> {
                if (currentBalance < amount) {
                    return BalanceResult.NOT_ENOUGH_MONEY;
                }
                newBalance = currentBalance - amount;
            }
            default -> throw new IllegalStateException("Nieznana operacja salda: " + operation);
        }
        // REMOVE is exempt because it can only lower the balance. An account left above a reduced
        // ceiling can therefore still be reduced.
        if (newBalance > EconomyConfig.maximumBalance() && operation != BalanceOperation.REMOVE) {
            return BalanceResult.BALANCE_LIMIT;
        }
        if (accountType == AccountType.CASH) {
            account.cash = newBalance;
        } else {
            account.bank = newBalance;
        }
        setDirty();
        return BalanceResult.SUCCESS;
    }

    public TransferResult transferCashMoney(UUID senderId, UUID receiverId, long amount) {
        return transferMoney(senderId, receiverId, amount, AccountType.CASH);
    }

    public TransferResult transferBankMoney(UUID senderId, UUID receiverId, long amount) {
        return transferMoney(senderId, receiverId, amount, AccountType.BANK);
    }

    public TransferResult transferBankPayment(UUID senderId, UUID receiverId, long debitedAmount, long creditedAmount) {
        // The receiver may get less than is debited, and the difference is credited to no one. For
        // example, debiting 105 and crediting 100 removes 5 from circulation.
        if (debitedAmount <= 0L || creditedAmount < 0L || creditedAmount > debitedAmount || senderId.equals(receiverId)) {
            return TransferResult.INVALID_TRANSFER;
        }
        Account sender = getOrCreate(senderId);
        if (sender.bank < debitedAmount) {
            return TransferResult.NOT_ENOUGH_MONEY;
        }
        // The receiver account is created only after the sender has shown enough bank money.
        Account receiver = getOrCreate(receiverId);
        final long newReceiverBalance;
        try {
            newReceiverBalance = Math.addExact(receiver.bank, creditedAmount);
        } catch (ArithmeticException exception) {
            return TransferResult.RECEIVER_BALANCE_LIMIT;
        }
        if (newReceiverBalance > EconomyConfig.maximumBalance()) {
            return TransferResult.RECEIVER_BALANCE_LIMIT;
        }
        // Balances change only after every check has passed, so an early return never leaves a
        // half-done transfer.
        sender.bank -= debitedAmount;
        receiver.bank = newReceiverBalance;
        setDirty();
        return TransferResult.SUCCESS;
    }

    private TransferResult transferMoney(UUID senderId, UUID receiverId, long amount, AccountType accountType) {
        // Transfers to oneself are rejected before any account is created.
        if (amount <= 0L || senderId.equals(receiverId)) {
            return TransferResult.INVALID_TRANSFER;
        }

        Account sender = getOrCreate(senderId);
        // Cash and bank transfers share this logic. accountType chooses which field is read here
        // and which is written below.
        long senderBalance = accountType == AccountType.CASH ? sender.cash : sender.bank;
        if (senderBalance < amount) {
            return TransferResult.NOT_ENOUGH_MONEY;
        }

        Account receiver = getOrCreate(receiverId);
        long receiverBalance = accountType == AccountType.CASH ? receiver.cash : receiver.bank;
        final long newReceiverBalance;
        try {
            newReceiverBalance = Math.addExact(receiverBalance, amount);
        } catch (ArithmeticException exception) {
            return TransferResult.RECEIVER_BALANCE_LIMIT;
        }
        if (newReceiverBalance > EconomyConfig.maximumBalance()) {
            return TransferResult.RECEIVER_BALANCE_LIMIT;
        }

        if (accountType == AccountType.CASH) {
            sender.cash -= amount;
            receiver.cash = newReceiverBalance;
        } else {
            sender.bank -= amount;
            receiver.bank = newReceiverBalance;
        }
        setDirty();
        return TransferResult.SUCCESS;
    }

    public BankResult deposit(UUID playerId, long amount) {
        if (amount <= 0L) {
            return BankResult.INVALID_AMOUNT;
        }

        Account account = getOrCreate(playerId);
        if (account.cash < amount) {
            return BankResult.NOT_ENOUGH_CASH;
        }

        final long newBankBalance;
        try {
            newBankBalance = Math.addExact(account.bank, amount);
        } catch (ArithmeticException exception) {
            return BankResult.BALANCE_LIMIT;
        }
        if (newBankBalance > EconomyConfig.maximumBalance()) {
            return BankResult.BALANCE_LIMIT;
        }

        account.cash -= amount;
        account.bank = newBankBalance;
        setDirty();
        return BankResult.SUCCESS;
    }

    public BankResult withdraw(UUID playerId, long amount) {
        if (amount <= 0L) {
            return BankResult.INVALID_AMOUNT;
        }

        Account account = getOrCreate(playerId);
        if (account.bank < amount) {
            return BankResult.NOT_ENOUGH_BANK_MONEY;
        }

        final long newCashBalance;
        try {
            newCashBalance = Math.addExact(account.cash, amount);
        } catch (ArithmeticException exception) {
            return BankResult.BALANCE_LIMIT;
        }
        if (newCashBalance > EconomyConfig.maximumBalance()) {
            return BankResult.BALANCE_LIMIT;
        }

        account.bank -= amount;
        account.cash = newCashBalance;
        setDirty();
        return BankResult.SUCCESS;
    }

    /**
     * Applies the cash loss on a player's death. The killer receives
     * only as much of the lost cash as fits under the balance ceiling;
     * the part above the ceiling is not created.
     */
    public DeathResult processDeath(UUID victimId, @Nullable UUID killerId, int cashLossPercent, boolean killerReceivesCash) {
        Account victim = getOrCreate(victimId);
        int safePercentage = Math.max(0, Math.min(100, cashLossPercent));
        // This splits cash into hundreds and a remainder so the multiplication cannot overflow,
        // and it rounds down. For example, cash 250 at 10% gives 2*10 + (50*10)/100 = 25. The
        // percent was already clamped to 0..100.
        long lostCash = victim.cash / 100L * safePercentage + (victim.cash % 100L * safePercentage) / 100L;
        boolean killedByPlayer = killerId != null && !victimId.equals(killerId);
        // A small balance such as 9 at 10% loses 0. The method then returns without changing
        // anything or calling setDirty.
        if (lostCash == 0L) {
            return new DeathResult(0L, 0L, killedByPlayer);
        }

        victim.cash -= lostCash;
        long creditedCash = 0L;
        if (killerReceivesCash && killedByPlayer) {
            Account killer = getOrCreate(killerId);
            // The killer's cash is capped at the ceiling. For example, with a maximum of 1000,
            // killer cash 950 and 100 lost, the killer is credited 50. If the killer is already
            // above the ceiling, the free space is 0.
            long freeSpace = Math.max(0L, EconomyConfig.maximumBalance() - killer.cash);
            creditedCash = Math.min(lostCash, freeSpace);
            killer.cash += creditedCash;
        }

        setDirty();
        return new DeathResult(lostCash, creditedCash, killedByPlayer);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag accountsTag = new CompoundTag();
        // Each account becomes a compound under its UUID string. Zero balances are written too.
        accounts.forEach((playerId, account) -> {
            CompoundTag accountTag = new CompoundTag();
            accountTag.putLong(CASH_TAG, account.cash);
            accountTag.putLong(BANK_TAG, account.bank);
            accountTag.putBoolean(HUD_TAG, account.hudEnabled);
            accountsTag.put(playerId.toString(), accountTag);
        });
        tag.put(ACCOUNTS_TAG, accountsTag);
        return tag;
    }

    private static EconomyData load(CompoundTag tag, HolderLookup.Provider registries) {
        EconomyData data = new EconomyData();
        // The newer accounts layout takes precedence. The legacy balances tag is read only when no
        // accounts compound exists.
        if (tag.contains(ACCOUNTS_TAG, Tag.TAG_COMPOUND)) {
            CompoundTag accountsTag = tag.getCompound(ACCOUNTS_TAG);
            for (String playerId : accountsTag.getAllKeys()) {
                try {
                    CompoundTag accountTag = accountsTag.getCompound(playerId);
                    // Negative stored values are raised to 0. Values above the configured ceiling
                    // are kept as stored.
                    long cash = Math.max(0L, accountTag.getLong(CASH_TAG));
                    long bank = Math.max(0L, accountTag.getLong(BANK_TAG));
                    boolean hudEnabled = accountTag.getBoolean(HUD_TAG);
                    // An invalid UUID key throws IllegalArgumentException, which the catch turns
                    // into a skipped entry without aborting the load.
                    data.accounts.put(UUID.fromString(playerId), new Account(cash, bank, hudEnabled));
                } catch (IllegalArgumentException ignored) {
                    // Entries whose key is not a valid UUID are skipped.
                }
            }
            return data;
        }

        // Legacy format stored only cash balances.
        CompoundTag legacyBalances = tag.getCompound(LEGACY_BALANCES_TAG);
        for (String playerId : legacyBalances.getAllKeys()) {
            try {
                long balance = legacyBalances.getLong(playerId);
                // Negative legacy balances are dropped rather than clamped. Imported accounts get
                // a zero bank balance and the HUD off.
                if (balance >= 0L) {
                    data.accounts.put(UUID.fromString(playerId), new Account(balance, 0L, false));
                }
            } catch (IllegalArgumentException ignored) {
                // Entries whose key is not a valid UUID are skipped.
            }
        }
        return data;
    }

    private Account getOrCreate(UUID playerId) {
        // Used by every mutating method, so any operation on an unknown player first gives that
        // player an empty account.
        return accounts.computeIfAbsent(playerId, ignored -> new Account(0L, 0L, false));
    }

    /**
     * Mutable holder changed in place through the map. Changes are persisted only because each
     * mutating method calls setDirty afterwards.
     */
    private static final class Account {
        private long cash;
        private long bank;
        private boolean hudEnabled;

        private Account(long cash, long bank, boolean hudEnabled) {
            this.cash = cash;
            this.bank = bank;
            this.hudEnabled = hudEnabled;
        }
    }

    public enum AddResult {
        SUCCESS,
        INVALID_AMOUNT,
        BALANCE_LIMIT
    }

    public enum TransferResult {
        SUCCESS,
        INVALID_TRANSFER,
        NOT_ENOUGH_MONEY,
        RECEIVER_BALANCE_LIMIT
    }

    public enum BankResult {
        SUCCESS,
        INVALID_AMOUNT,
        NOT_ENOUGH_CASH,
        NOT_ENOUGH_BANK_MONEY,
        BALANCE_LIMIT
    }

    public enum AccountType {
        CASH,
        BANK
    }

    public enum BalanceOperation {
        ADD,
        SET,
        REMOVE
    }

    public enum BalanceResult {
        SUCCESS,
        INVALID_AMOUNT,
        NOT_ENOUGH_MONEY,
        BALANCE_LIMIT
    }

    /**
     * lostCash is what the victim lost, and creditedCash is the part given to the killer, which
     * can be smaller because of the ceiling. killedByPlayer is true only for a non-null killer
     * other than the victim.
     */
    public record DeathResult(long lostCash, long creditedCash, boolean killedByPlayer) {
    }
}

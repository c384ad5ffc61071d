package pl.cylara.economy;

/**
 * Shared money arithmetic helpers.
 */
public final class EconomyMath {
    private EconomyMath() {
    }

    /**
     * Calculates a percentage fee without overflow, rounding the fractional part up,
     * so any positive amount with a positive percentage costs at least 1.
     * The result is never lower than the given minimum.
     */
    public static long percentageFee(long amount, int percent, long minimum) {
        if (amount <= 0L || percent <= 0) {
            return 0L;
        }
        int safePercent = Math.max(0, Math.min(100, percent));
        long whole = (amount / 100L) * safePercent;
        long remainder = ((amount % 100L) * safePercent + 99L) / 100L;
        long calculated;
        try {
            calculated = Math.addExact(whole, remainder);
        } catch (ArithmeticException exception) {
            calculated = Long.MAX_VALUE;
        }
        return Math.max(Math.max(0L, minimum), calculated);
    }

    /**
     * Addition saturated at {@link Long#MAX_VALUE}.
     */
    public static long safeAdd(long first, long second) {
        try {
            return Math.addExact(first, second);
        } catch (ArithmeticException exception) {
            return Long.MAX_VALUE;
        }
    }
}

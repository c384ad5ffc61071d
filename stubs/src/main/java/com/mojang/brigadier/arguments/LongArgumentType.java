// Stand-in for Brigadier's LongArgumentType: a whole-number argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Brigadier also has longArg() and longArg(min, max); this stub offers only the lower-bound
     * form, so maximum is always Long.MAX_VALUE.
     */
    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected long");
        }
        long value;
        try {
            value = Long.parseLong(word);
        } catch (NumberFormatException exception) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid long '" + word + "'");
        }
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must not be less than " + minimum + ", found " + value);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}

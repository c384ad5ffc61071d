// Stand-in for NeoForge's ModConfigSpec: typed config values kept in a TOML file that is read, corrected and rewritten with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    @Nullable
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // Values missing from the file, of the wrong type, out of range or refused by their validator get their defaults;
    // the file is then written back with every value and its comment, dropping unknown keys.
    @Override
    public synchronized void load(Path file) {
        // NeoForge's spec has no such method: its files are read and corrected by FML's config
        // tracker, not by the spec itself.
        try (CommentedFileConfig config = open(file)) {
            try {
                config.load();
            } catch (ParsingException exception) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                System.err.println("Config file " + file + " is not valid TOML (" + exception.getMessage()
                        + "); keeping a copy in " + backup + " and resetting it to defaults");
                Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
                config.clear();
            }
            for (ConfigValue<?> value : values) {
                value.accept(config.get(value.path));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        this.file = file;
        save();
    }

    private synchronized void save() {
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        try (CommentedFileConfig config = open(file)) {
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.get());
                if (!value.comment.isEmpty()) {
                    config.setComment(value.path, value.comment);
                }
            }
            config.save();
        }
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.READ_NOTHING)
                .writingMode(WritingMode.REPLACE_ATOMIC)
                .build();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        // Applies to the next define call only.
        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, takeComment(), defaultValue,
                    raw -> defaultValue.getClass().isInstance(raw) ? raw : null));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, takeComment(), defaultValue, raw -> validator.test(raw) ? raw : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, takeComment(), defaultValue));
        }

        // A list with any refused element reverts to the default as a whole. The element supplier is only used by
        // NeoForge's config screen and is ignored here. Numbers in the list stay as night-config reads them.
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, takeComment(), defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator) ? List.copyOf(list) : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, takeComment(range(min, max, Integer.MIN_VALUE, Integer.MAX_VALUE)),
                    defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path, takeComment(range(min, max, Long.MIN_VALUE, Long.MAX_VALUE)),
                    defaultValue, min, max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String takeComment(String... extraLines) {
            List<String> lines = new ArrayList<>(Arrays.asList(comment));
            lines.addAll(Arrays.asList(extraLines));
            comment = new String[0];
            return String.join("\n", lines);
        }

        private static String range(long min, long max, long lowest, long highest) {
            return "Range: " + (max == highest ? "> " + min : min == lowest ? "< " + max : min + " ~ " + max);
        }
    }

    // A TOML integer that night-config hands back as Integer or Long, inside [min, max], or null.
    @Nullable
    private static Long integer(Object raw, long min, long max) {
        if (raw instanceof Integer || raw instanceof Long) {
            long value = ((Number) raw).longValue();
            return value >= min && value <= max ? value : null;
        }
        return null;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        // Returns the value to keep for what the file holds, or null when the default must be used instead.
        private final Function<Object, Object> reader;
        @Nullable
        private volatile T value;
        @Nullable
        private ModConfigSpec spec;

        private ConfigValue(String path, String comment, T defaultValue, Function<Object, Object> reader) {
            this.path = List.of(path.split("\\."));
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        // The default until the spec is loaded from a file.
        @Override
        public T get() {
            // NeoForge throws here when the config has not been loaded, instead of falling back to
            // the default.
            T current = value;
            return current != null ? current : defaultValue;
        }

        public void set(T value) {
            // Accepted before any load, where NeoForge throws when no loaded config is present.
            this.value = value;
        }

        // Writes the whole file again if the spec was loaded from one.
        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        @SuppressWarnings("unchecked")
        private void accept(@Nullable Object raw) {
            Object read = raw == null ? null : reader.apply(raw);
            value = read != null ? (T) read : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        private BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean ? raw : null);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, raw -> {
                Long read = integer(raw, min, max);
                return read == null ? null : (Object) read.intValue();
            });
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        private LongValue(String path, String comment, long defaultValue, long min, long max) {
            super(path, comment, defaultValue, raw -> integer(raw, min, max));
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }
}

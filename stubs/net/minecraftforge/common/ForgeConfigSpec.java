// Stand-in for Forge 1.20.1's config spec, written from the callers in src/ (see README).
// The file itself is read and written by night-config's TOML module.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Loads every value from the file, first writing it with each section, key, default and comment
     * when it is missing. A missing or invalid entry reads as its default.
     */
    public void load(Path file) {
        // Unlike Forge, which corrects a file with missing or invalid entries and writes it back,
        // this stub only reads an existing file and never updates it.
        try {
            if (!Files.exists(file)) {
                CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
                for (ConfigValue<?> v : values) {
                    out.set(v.path, v.def);
                    if (v.comment != null) out.setComment(v.path, v.comment);
                }
                Files.createDirectories(file.getParent());
                try (Writer w = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(out, w);
                }
            }
            try (Reader r = Files.newBufferedReader(file)) {
                CommentedConfig in = new TomlParser().parse(r);
                for (ConfigValue<?> v : values) v.load(in.get(v.path));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /**
         * Unlike Forge, the stub does not split the name on dots, and it does not give a pending
         * comment to the section; the comment carries on to the next value defined.
         */
        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        /**
         * Unlike Forge, a dotted key stays one path element here.
         */
        private List<String> path(String key) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            return path;
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path(key), def, comment));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String key, T def) {
            return add(new ConfigValue<>(path(key), def, comment, o -> def.getClass().isInstance(o) ? (T) o : null));
        }

        /**
         * Unlike Forge, the range is not added to the comment written to the file.
         */
        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path(key), def, comment, min, max));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(path(key), def, comment, min, max));
        }

        /** A list that must hold at least one element, each passing the validator. */
        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> def, Predicate<Object> element) {
            return add(list(key, def, element, false));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> def,
                Predicate<Object> element) {
            return add(list(key, def, element, true));
        }

        @SuppressWarnings("unchecked")
        private <T> ConfigValue<List<? extends T>> list(String key, List<? extends T> def, Predicate<Object> element,
                boolean allowEmpty) {
            return new ConfigValue<>(path(key), def, comment, o -> o instanceof List<?> l
                    && (allowEmpty || !l.isEmpty()) && l.stream().allMatch(element) ? (List<? extends T>) l : null);
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T def;
        final String comment;
        /** The value read from the file, or null when it is not a valid one. */
        private final Function<Object, T> read;
        private T value;

        ConfigValue(List<String> path, T def, String comment, Function<Object, T> read) {
            this.path = path;
            this.def = def;
            this.comment = comment;
            this.read = read;
        }

        void load(Object raw) {
            T v = raw == null ? null : read.apply(raw);
            value = v == null ? def : v;
        }

        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) {
            super(path, def, comment, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, String comment, int min, int max) {
            super(path, def, comment, o -> o instanceof Integer i && i >= min && i <= max ? i : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, String comment, double min, double max) {
            super(path, def, comment, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null);
        }
    }
}

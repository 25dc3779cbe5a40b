// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (not NeoForge): a tree of
// typed, validated config entries, loaded from and written to a TOML file with night-config. A
// missing entry gets its default; a value of the wrong type, out of range or failing its validator
// is reset to its default and the file is rewritten with every entry and its comment.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Loads the file (writing it when missing or corrected) and returns one line per correction. */
    public List<String> load(Path file) {
        Config.setInsertionOrderPreserved(true);
        List<String> notes = new ArrayList<>();
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                read = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (RuntimeException e) {
                throw new IllegalStateException(file + " is not valid TOML: " + e.getMessage(), e);
            }
        }
        boolean rewrite = read == null;
        Set<List<String>> known = new HashSet<>();
        for (ConfigValue<?> value : values) {
            known.add(value.path);
            Object raw = read == null ? null : read.get(value.path);
            Object v = value.normalize(raw);
            if (raw == null) {
                rewrite = true;
                v = value.defaultValue;
                if (read != null) notes.add("Missing entry " + value.key() + " set to its default, " + value.defaultValue);
            } else if (!value.validator.test(v)) {
                rewrite = true;
                // An out-of-range integer is reset to its default in this stub; NeoForge clamps it
                // to the nearest bound of its range.
                notes.add("Incorrect entry " + value.key() + " was corrected from " + raw + " to its default, " + value.defaultValue);
                v = value.defaultValue;
            }
            value.value = v;
        }
        if (read != null) {
            for (List<String> leaf : leaves(read, new ArrayList<>())) {
                if (!known.contains(leaf)) {
                    rewrite = true;
                    notes.add("Unknown entry " + String.join(".", leaf) + " removed");
                }
            }
        }
        loaded = true;
        if (rewrite) write(file);
        return notes;
    }

    private static List<List<String>> leaves(UnmodifiableConfig config, List<String> prefix) {
        List<List<String>> out = new ArrayList<>();
        for (UnmodifiableConfig.Entry e : config.entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(e.getKey());
            if (e.getValue() instanceof UnmodifiableConfig sub) out.addAll(leaves(sub, path));
            else out.add(path);
        }
        return out;
    }

    private void write(Path file) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            for (int i = 1; i < value.path.size(); i++) {
                List<String> section = value.path.subList(0, i);
                if (!out.contains(section)) {
                    out.set(section, out.createSubConfig());
                    if (sectionComments.containsKey(section)) out.setComment(section, " " + sectionComments.get(section));
                }
            }
            out.set(value.path, value.value);
            out.setComment(value.path, value.fileComment());
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                TomlFormat.instance().createWriter().write(out, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        final String rangeNote;
        final boolean worldRestart;
        final Predicate<Object> validator;
        ModConfigSpec spec;
        Object value;

        ConfigValue(List<String> path, T defaultValue, String comment, String rangeNote, boolean worldRestart, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.rangeNote = rangeNote;
            this.worldRestart = worldRestart;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value " + key() + " before the config is loaded");
            return (T) value;
        }

        public String key() {
            return String.join(".", path);
        }

        public boolean needsWorldRestart() {
            return worldRestart;
        }

        Object normalize(Object raw) {
            return raw;
        }

        String fileComment() {
            StringBuilder sb = new StringBuilder();
            if (comment != null) sb.append(' ').append(comment).append('\n');
            if (rangeNote != null) sb.append(' ').append(rangeNote).append('\n');
            sb.append(" Default: ").append(defaultValue instanceof List<?> list
                    ? list.stream().map(e -> "\"" + e + "\"").toList() : defaultValue);
            return sb.toString();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment, boolean worldRestart) {
            super(path, defaultValue, comment, null, worldRestart, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, boolean worldRestart, int min, int max) {
            super(path, defaultValue, comment, "Range: " + min + " ~ " + max, worldRestart, o -> o instanceof Integer i && i >= min && i <= max);
        }

        Object normalize(Object raw) {
            return raw instanceof Long l && l == l.intValue() ? Integer.valueOf(l.intValue()) : raw;
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;
        private boolean worldRestart;

        public Builder comment(String comment) {
            this.comment = this.comment == null ? comment : this.comment + "\n " + comment;
            return this;
        }

        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder push(String name) {
            current.add(name);
            if (comment != null) sectionComments.put(List.copyOf(current), comment);
            comment = null;
            worldRestart = false;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(current);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            worldRestart = false;
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment, worldRestart));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, comment, worldRestart, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Supplier<T> newElementSupplier,
                                                                      Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path(name), defaultValue, comment, null, worldRestart,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Unbalanced push/pop in config spec: " + current);
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }
}

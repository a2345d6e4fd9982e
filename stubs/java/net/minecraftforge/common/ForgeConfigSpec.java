// Stand-in for net.minecraftforge.common.ForgeConfigSpec: a built list of typed values kept in a night-config toml
// file; loading fills in missing keys with defaults, replaces wrong or out-of-range values by the default, drops
// unknown keys, rewrites comments and saves the file when anything changed. get() gives the default until loaded.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Unlike Forge's class, this one is not itself a readable config. Its builder has no push/pop
 * sections and no string, enum, double or list values. Sections come only from dotted paths.
 */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger("ForgeConfigSpec");

    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    // Stand-in only (Forge does this in ConfigTracker/ConfigFileTypeHandler): read, correct and save the file.
    public synchronized void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig fileConfig = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        boolean changed = !Files.exists(file);
        try {
            fileConfig.load();
        } catch (ParsingException e) {
            LOGGER.warn("Config file {} could not be read, using defaults: {}", file, e.getMessage());
            fileConfig.clear();
            changed = true;
        }
        changed |= correct(fileConfig);
        this.config = fileConfig;
        if (changed) {
            LOGGER.info("Config file {} corrected and saved", file);
            fileConfig.save();
        }
    }

    public synchronized void save() {
        if (this.config != null) {
            this.config.save();
        }
    }

    private boolean correct(CommentedConfig target) {
        boolean changed = false;
        Set<List<String>> known = new HashSet<>();
        for (ConfigValue<?> value : this.values) {
            Object raw = target.get(value.path);
            Object fixed = value.valid(raw) ? raw : value.defaultValue;
            if (raw != fixed) {
                if (raw != null) {
                    LOGGER.warn("Incorrect config key {} was corrected from {} to its default, {}", String.join(".", value.path), raw, fixed);
                }
                target.set(value.path, fixed);
                changed = true;
            }
            changed |= setComment(target, value.path, value.comment);
            for (int i = 1; i <= value.path.size(); i++) {
                known.add(value.path.subList(0, i));
            }
        }
        return removeUnknown(target, new ArrayList<>(), known) | changed;
    }

    private static boolean setComment(CommentedConfig target, List<String> path, String comment) {
        if (Objects.equals(target.getComment(path), comment)) {
            return false;
        }
        if (comment == null) {
            target.removeComment(path);
        } else {
            target.setComment(path, comment);
        }
        return true;
    }

    private static boolean removeUnknown(CommentedConfig section, List<String> prefix, Set<List<String>> known) {
        boolean changed = false;
        for (String key : new ArrayList<>(section.valueMap().keySet())) {
            List<String> path = new ArrayList<>(prefix);
            path.add(key);
            if (!known.contains(path)) {
                LOGGER.warn("Removing unknown config key {}", String.join(".", path));
                section.remove(List.of(key));
                changed = true;
            } else if (section.valueMap().get(key) instanceof CommentedConfig child) {
                changed |= removeUnknown(child, path, known);
            }
        }
        return changed;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... comment) {
            this.pendingComment = String.join("\n", comment);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String comment = takeComment();
            String range = "Range: " + min + " ~ " + max;
            return add(new IntValue(fullPath(path), defaultValue, min, max, comment == null ? range : comment + "\n" + range));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(this.values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> existing : this.values) {
                if (existing.path.equals(value.path)) {
                    throw new IllegalArgumentException("Config key " + String.join(".", value.path) + " defined twice");
                }
            }
            this.values.add(value);
            return value;
        }

        private String takeComment() {
            String comment = this.pendingComment;
            this.pendingComment = null;
            return comment;
        }

        // A dotted path names nested tables: "gura.flag" is key flag in table [gura].
        private static List<String> fullPath(String path) {
            return List.of(path.split("\\."));
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private final Predicate<Object> validator;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        boolean valid(Object raw) {
            return raw != null && this.validator.test(raw);
        }

        /**
         * This reads the loaded file on every call, whereas Forge caches the value until the
         * config reloads.
         */
        public T get() {
            CommentedFileConfig config = this.spec == null ? null : this.spec.config;
            if (config == null) {
                return this.defaultValue;
            }
            Object raw = config.get(this.path);
            return raw == null ? this.defaultValue : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public void set(T value) {
            if (this.spec == null || this.spec.config == null) {
                throw new IllegalStateException("Cannot set config value " + String.join(".", this.path) + " before its config is loaded");
            }
            this.spec.config.set(this.path, value);
        }

        public void save() {
            if (this.spec != null) {
                this.spec.save();
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, o -> o instanceof Boolean, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max, comment);
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " outside range " + min + " ~ " + max);
            }
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }
}

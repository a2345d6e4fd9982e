// Stand-in host: Forge's mod loading for the mods on the class path: reads each META-INF/mods.toml, starts the MMNM stand-in,
// constructs the @Mod classes, registers their @Mod.EventBusSubscriber classes (read from the class files, so nothing else
// is loaded) and loads the COMMON configs from the game's config folder.
package stubhost;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import xyz.pixelatedw.mineminenomi.ModMain;

public final class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger("ModLoader");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    // Stand-in mods present on the class path count as loaded: mod id -> a package of theirs.
    private static final Map<String, String> STAND_IN_MODS = Map.of(
            "mineminenomi", "xyz/pixelatedw/mineminenomi",
            "cartaddon", "net/mrmagicalcart/cartaddon");

    private static boolean loaded;
    private static final List<Object> modInstances = new ArrayList<>();

    private ModLoader() {
    }

    // A class found by its annotations (read from the class file, so nothing is loaded that should not be).
    private record Found(String className, String modValue, boolean subscriber, String subscriberModId) {
    }

    /** Loads the mods once per process (Forge constructs mods once per game); later calls only reload the configs. */
    public static synchronized List<Object> load(Path configDir) {
        if (!loaded) {
            loaded = true;
            // The distribution is always the client here, unlike Forge, which takes it from the
            // launch.
            FMLEnvironment.dist = Dist.CLIENT;
            construct();
        }
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only COMMON and CLIENT configs load here. Forge loads SERVER configs from the world's
        // serverconfig folder when a server starts, and this method never loads them.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
        return List.copyOf(modInstances);
    }

    private static void construct() {
        Set<String> modIds = new LinkedHashSet<>();
        Set<Path> roots = new LinkedHashSet<>();
        ClassLoader loader = StubMixinService.loader();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Config toml = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                    List<Config> mods = toml.get("mods");
                    if (mods != null) {
                        for (Config mod : mods) {
                            modIds.add(mod.get("modId"));
                        }
                    }
                }
                roots.add(rootOf(url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // In development mods.toml and the classes sit in different folders: scan every class folder of the class path.
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) {
                roots.add(path);
            }
        }
        Map<String, Found> byName = new LinkedHashMap<>();
        for (Path root : roots) {
            scan(root, byName);
        }
        List<Found> found = new ArrayList<>(byName.values());

        Set<String> all = new LinkedHashSet<>(modIds);
        all.add("forge");
        all.add("minecraft");
        STAND_IN_MODS.forEach((id, pkg) -> {
            if (loader.getResource(pkg) != null) {
                all.add(id);
            }
        });
        // The loaded-mod list gets no version or dependency checks, which Forge runs before any
        // mod is constructed.
        ModList.get().setLoadedMods(all);
        // MMNM (a dependency, loaded before its add-ons): its stand-in has no @Mod class, only this entry point.
        ModMain.register();
        // The cartaddon stand-in (no mods.toml of its own) is started the same way: its abilities join MMNM's registry.
        if (all.contains("cartaddon")) {
            net.mrmagicalcart.cartaddon.CartAddonMod.register();
        }

        // Mods are constructed in the order their mods.toml files are found on the class path,
        // whereas Forge first sorts them by their declared dependencies.
        for (String modId : modIds) {
            ModLoadingContext.get().setActiveNamespace(modId);
            for (Found f : found) {
                if (modId.equals(f.modValue())) {
                    modInstances.add(newInstance(f.className()));
                    LOGGER.info("Constructed mod {} ({})", modId, f.className());
                }
            }
            for (Found f : found) {
                // A subscriber without a modid belongs to the mod of its file; with one mod on the class path, that one.
                boolean ours = modId.equals(f.subscriberModId()) || "".equals(f.subscriberModId()) && modIds.size() == 1;
                if (f.subscriber() && ours) {
                    if (AutomaticEventSubscriber.inject(classFor(f.className()))) {
                        LOGGER.debug("Registered event subscriber {}", f.className());
                    }
                }
            }
        }
        ModLoadingContext.get().setActiveNamespace("minecraft");
    }

    private static Path rootOf(URL url) {
        try {
            if (url.getProtocol().equals("jar")) {
                String spec = url.getPath();
                return Path.of(new URL(spec.substring(0, spec.indexOf("!/"))).toURI());
            }
            return Path.of(url.toURI()).getParent().getParent();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot locate " + url, e);
        }
    }

    private static void scan(Path root, Map<String, Found> found) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        read(Files.readAllBytes(file), found);
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(in.readAllBytes(), found);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void read(byte[] bytes, Map<String, Found> found) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        String[] modValue = new String[1];
        String[] subscriberModId = new String[1];
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) {
                    return null;
                }
                boolean mod = descriptor.equals(MOD);
                if (!mod) {
                    subscriberModId[0] = "";
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (mod && name.equals("value")) {
                            modValue[0] = (String) value;
                        } else if (!mod && name.equals("modid")) {
                            subscriberModId[0] = (String) value;
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (modValue[0] != null || subscriberModId[0] != null) {
            // A subscriber without a modid in a @Mod class belongs to that mod.
            String owner = "".equals(subscriberModId[0]) && modValue[0] != null ? modValue[0] : subscriberModId[0];
            found.putIfAbsent(className, new Found(className, modValue[0], subscriberModId[0] != null, owner));
        }
    }

    private static Class<?> classFor(String name) {
        try {
            return Class.forName(name, true, StubMixinService.loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(String name) {
        try {
            return classFor(name).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("mod constructor failed: " + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct mod " + name, e);
        }
    }
}

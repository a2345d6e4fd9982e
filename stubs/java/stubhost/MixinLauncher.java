// Stand-in host: applies the mod's mixins with the Mixin library, as Forge's launcher does, through an in-process Instrumentation.
package stubhost;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bytebuddy.agent.ByteBuddyAgent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinLauncher {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "org/apache/", "com/google/", "it/unimi/", "com/electronwill/", "net/bytebuddy/",
            "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/slf4j/", "stubhost/"};
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private static boolean booted;
    private static Throwable bootFailure;
    private static IMixinTransformer transformer;
    private static final List<String> failures = Collections.synchronizedList(new ArrayList<>());

    private MixinLauncher() {
    }

    /** Starts Mixin and hooks class loading; must run before any mixin target class is loaded. Idempotent. */
    public static synchronized void boot() {
        if (bootFailure != null) {
            throw new IllegalStateException("the mixin setup failed earlier", bootFailure);
        }
        if (booted) {
            return;
        }
        try {
            setUp();
            booted = true;
        } catch (RuntimeException | Error e) {
            bootFailure = e;
            throw e;
        }
    }

    private static void setUp() {
        Instrumentation instrumentation = ByteBuddyAgent.install();
        MixinBootstrap.init();
        // The side is always CLIENT here, whereas Forge's launcher sets it from the running
        // distribution; so mixins listed only for the server side never apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : findConfigs()) {
            Mixins.addConfiguration(config);
        }
        // Both phases are entered at once through the private method, before any game class loads,
        // whereas Forge's launch reaches them in turn as it starts up.
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        if (StubMixinService.transformerFactory == null) {
            throw new IllegalStateException("Mixin did not offer a transformer factory to " + StubMixinService.class.getName());
        }
        transformer = StubMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new Hook());
        checkTargetsNotLoaded(instrumentation);
    }

    // A target loaded before now stays unmixed, silently; say so instead. A first transformation makes Mixin
    // prepare its configs (and so know their targets).
    private static void checkTargetsNotLoaded(Instrumentation instrumentation) {
        List<Config> pending = new ArrayList<>(Mixins.getConfigs());
        String probe = MixinLauncher.class.getName();
        try (InputStream in = StubMixinService.loader().getResourceAsStream(probe.replace('.', '/') + ".class")) {
            transformer.transformClassBytes(probe, probe, in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Set<String> targets = new HashSet<>();
        for (Config config : pending) {
            for (String target : config.getConfig().getTargets()) {
                targets.add(target.replace('/', '.'));
            }
        }
        List<String> early = new ArrayList<>();
        for (Class<?> loaded : instrumentation.getAllLoadedClasses()) {
            if (targets.contains(loaded.getName())) {
                early.add(loaded.getName());
            }
        }
        if (!early.isEmpty()) {
            throw new IllegalStateException("mixin targets loaded before the mixins were set up (left unmixed): " + early);
        }
    }

    /** Classes whose mixins failed to apply (each of them then fails to load). */
    public static List<String> failures() {
        return List.copyOf(failures);
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot switch the Mixin phase to " + phase, e);
        }
    }

    // The MixinConfigs of the jar manifests on the class path; in development (no jar) <modId>.mixins.json for each mods.toml.
    private static Set<String> findConfigs() {
        Set<String> names = new LinkedHashSet<>();
        ClassLoader loader = StubMixinService.loader();
        try {
            for (URL url : list(loader.getResources("META-INF/MANIFEST.MF"))) {
                try (InputStream in = url.openStream()) {
                    String value = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (value != null) {
                        for (String name : value.split(",")) {
                            if (!name.isBlank()) {
                                names.add(name.trim());
                            }
                        }
                    }
                }
            }
            if (names.isEmpty()) {
                for (URL url : list(loader.getResources("META-INF/mods.toml"))) {
                    try (InputStream in = url.openStream()) {
                        Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (matcher.find()) {
                            String name = matcher.group(1) + ".mixins.json";
                            if (loader.getResource(name) != null) {
                                names.add(name);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the mixin configs", e);
        }
        return names;
    }

    private static List<URL> list(Enumeration<URL> urls) {
        return Collections.list(urls);
    }

    private static final class Hook implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || redefined != null || name == null || name.contains("$$Lambda")) {
                return null;
            }
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) {
                    return null;
                }
            }
            String dotted = name.replace('/', '.');
            try {
                byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM ignores a transformer's exception (and an empty result) and loads the class unmixed;
                // bytes that are no class file make the load fail instead (ClassFormatError).
                failures.add(dotted);
                System.err.println("[stubhost] mixins failed on " + dotted + ": " + t);
                t.printStackTrace();
                return new byte[] {0, 0, 0, 0};
            }
        }
    }
}

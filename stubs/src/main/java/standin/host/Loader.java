// Stand-in host (not FML/NeoForge): the one-time boot of the mods on the class path, as FML and
// NeoForge do it for an integrated (client + server) game. A mod is a class-path root holding
// META-INF/neoforge.mods.toml; its compiled classes are scanned for @Mod and @EventBusSubscriber.
package standin.host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

final class Loader {
    /** The stand-in's own packages, which share the class path root with the mod when built together. */
    private static final List<String> NOT_MOD = List.of("standin.", "net.minecraft.", "net.neoforged.", "com.mojang.", "software.bernie.");
    static final List<ModContainer> MODS = new ArrayList<>();
    static final List<Path> ROOTS = new ArrayList<>();

    /** Steps 1-3 of the boot: mods constructed, subscribers registered, registries filled. */
    static void construct() throws IOException {
        standin.world.Vanilla.bootstrap();
        Map<String, ModContainer> byId = new LinkedHashMap<>();
        Map<Path, List<Class<?>>> classesByRoot = new LinkedHashMap<>();
        for (URL url : Collections.list(Loader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Path root = rootOf(url);
            ROOTS.add(root);
            List<String> ids = new ArrayList<>();
            try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/neoforge.mods.toml"))) {
                for (Config mod : TomlFormat.instance().createParser().parse(reader).<List<Config>>get("mods")) {
                    String id = mod.get("modId");
                    byId.put(id, new ModContainer(id, mod.getOrElse("displayName", id), BusBuilder.builder().build()));
                    ids.add(id);
                    Lang.load(id);
                }
            }
            classesByRoot.put(root, scan(root));
            for (Class<?> c : classesByRoot.get(root)) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
                String id = sub.modid().isEmpty() ? ids.get(0) : sub.modid();
                (sub.bus() == EventBusSubscriber.Bus.MOD ? container(byId, id).getEventBus() : NeoForge.EVENT_BUS).register(c);
            }
        }
        MODS.addAll(byId.values());
        for (List<Class<?>> classes : classesByRoot.values()) {
            // The common entry point first, then the dist-specific ones, as FML orders them.
            classes.stream().filter(c -> c.isAnnotationPresent(Mod.class))
                    .filter(c -> Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT))
                    .sorted((a, b) -> b.getAnnotation(Mod.class).dist().length - a.getAnnotation(Mod.class).dist().length)
                    .forEach(c -> instantiate(c, container(byId, c.getAnnotation(Mod.class).value())));
        }
        // RegisterEvent is posted here only for these five registries, in this order, whereas
        // NeoForge fires it once for every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB, NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS))
            postModBus(new RegisterEvent(registry));
    }

    /** Step 5 of the boot, after the configs are loaded. */
    static void setup() {
        // No FMLClientSetupEvent is posted, although FML fires one on a client after common setup,
        // so client-setup listeners never run here.
        postModBus(new FMLCommonSetupEvent());
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        postModBus(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::put);
        postModBus(new RegisterSpawnPlacementsEvent());
        postModBus(new EntityRenderersEvent.RegisterRenderers(standin.client.EntityRenderers.providers()));
    }

    private static void postModBus(Event event) {
        // Each event reaches the mods one after another in declaration order on this thread,
        // whereas FML dispatches parallel lifecycle events such as common setup to the mods on
        // worker threads.
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    private static ModContainer container(Map<String, ModContainer> byId, String id) {
        ModContainer container = byId.get(id);
        if (container == null) throw new IllegalStateException("Mod id " + id + " is not declared in any META-INF/neoforge.mods.toml");
        return container;
    }

    private static void instantiate(Class<?> modClass, ModContainer container) {
        Map<Class<?>, Object> available = Map.of(IEventBus.class, container.getEventBus(), ModContainer.class, container, Dist.class, Dist.CLIENT);
        for (Constructor<?> ctor : modClass.getConstructors()) {
            if (!available.keySet().containsAll(Arrays.asList(ctor.getParameterTypes()))) continue;
            try {
                ctor.newInstance(Arrays.stream(ctor.getParameterTypes()).map(available::get).toArray());
                return;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer, Dist) arguments");
    }

    private static Path rootOf(URL url) {
        try {
            if (url.getProtocol().equals("jar")) {
                String jar = url.getPath().substring(0, url.getPath().indexOf("!/"));
                return FileSystems.newFileSystem(Path.of(new URL(jar).toURI())).getPath("/");
            }
            return Path.of(url.toURI()).getParent().getParent();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Class<?>> scan(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String rel = root.relativize(file).toString().replace('\\', '/');
                String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                if (name.endsWith("module-info") || name.endsWith("package-info") || NOT_MOD.stream().anyMatch(name::startsWith)) continue;
                try {
                    classes.add(Class.forName(name, false, Loader.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    throw new IllegalStateException("Cannot load mod class " + name, e);
                }
            }
        }
        return classes;
    }

    private Loader() {}
}

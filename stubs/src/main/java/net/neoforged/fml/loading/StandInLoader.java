// The stand-in's mod loader, not a host class: it does for the mod what NeoForge's loader (FML) does.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaClientRegistration;
import snownee.jade.impl.WailaCommonRegistration;

/**
 * The stand-in's mod loader (what FML does at game start): finds the mod through META-INF/neoforge.mods.toml, builds
 * its mod bus, constructs the @Mod class, registers the @EventBusSubscriber classes and the Jade plugins, then posts
 * the mod-bus events in the game's order. {@link #load()} runs once and returns the mod bus.
 */
public final class StandInLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<String> ALWAYS_LOADED = List.of("minecraft", "neoforge", "curios", "geckolib", "jade");
    private static IEventBus modBus;

    private StandInLoader() {
    }

    public static synchronized IEventBus load() {
        if (modBus != null) return modBus;
        Bootstrap.bootStrap();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<String> modIds = new LinkedHashSet<>();
        List<Class<?>> classes = scan(loader, modIds);

        Set<String> loaded = new LinkedHashSet<>(modIds);
        loaded.addAll(ALWAYS_LOADED);
        for (String id : System.getProperty("standin.mods", "").split(",")) {
            if (!id.isBlank()) loaded.add(id.trim());
        }
        ModList.get().setLoaded(loaded);
        registerOtherModItems(loaded);
        // MCA listed as loaded: its villager entity types exist as plain villagers, with the villager's attributes.
        if (loaded.contains("mca")) {
            for (String name : List.of("male_villager", "female_villager")) {
                EntityType<Villager> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("mca", name),
                        EntityType.Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F).build(name));
                DefaultAttributes.put(type, DefaultAttributes.getSupplier(EntityType.VILLAGER));
            }
        }

        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null || !modIds.contains(mod.value())) continue;
            try {
                // Only a public constructor taking exactly (IEventBus, ModContainer) is looked up
                // here, while NeoForge's mod container also accepts other parameter lists built
                // from its allowed types, such as one that adds Dist; any other constructor fails
                // with IllegalStateException.
                c.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, new ModContainer(mod.value()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.value(), unwrap(e));
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || modIds.contains(sub.modid()))) continue;
            if (Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) subscribe(c, bus);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
            bus.post(new RegisterEvent(registry.key(), registry));
        }
        bus.post(new DataPackRegistryEvent.NewRegistry());
        bus.post(new EntityAttributeCreationEvent());
        bus.post(new EntityAttributeModificationEvent());
        bus.post(new RegisterSpawnPlacementsEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            for (Item item : BuiltInRegistries.ITEM) {
                // Each item's client extensions go to a consumer that drops them, whereas NeoForge
                // keeps what initializeClient hands over for the item's rendering.
                item.initializeClient(ext -> { });
            }
            bus.post(new EntityRenderersEvent.RegisterRenderers());
            bus.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            bus.post(new RegisterMenuScreensEvent());
        }
        // Jade loads its plugins at setup, once the registries are filled.
        List<IWailaPlugin> plugins = new ArrayList<>();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(WailaPlugin.class) && IWailaPlugin.class.isAssignableFrom(c)) {
                try {
                    plugins.add((IWailaPlugin) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct Jade plugin " + c.getName(), unwrap(e));
                }
            }
        }
        for (IWailaPlugin p : plugins) p.register(WailaCommonRegistration.INSTANCE);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            for (IWailaPlugin p : plugins) p.registerClient(WailaClientRegistration.INSTANCE);
        }
        modBus = bus;
        return bus;
    }

    // The items of other mods that the mod looks up by id, as plain items, for each of those mods listed as loaded.
    private static final java.util.Map<String, List<String>> OTHER_MOD_ITEMS = java.util.Map.of(
            "kaleidoscope_cookery", List.of("rice_panicle", "tomato", "lettuce", "green_chili", "red_chili", "borscht", "samsa"),
            "kaleidoscope_orchard", List.of("lemon", "blueberry", "orange", "kiwi", "strawberry"),
            "kaleidoscope_nether", List.of("crimson_fruit"),
            "shipping_box", List.of("copper_creeper_coin", "iron_creeper_coin", "gold_creeper_coin", "diamond_creeper_coin"));

    private static void registerOtherModItems(Set<String> loaded) {
        OTHER_MOD_ITEMS.forEach((mod, items) -> {
            if (!loaded.contains(mod)) return;
            for (String path : items) {
                Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(mod, path),
                        new Item(new Item.Properties()));
            }
        });
    }

    /** Routes each static @SubscribeEvent method by its event type: mod-bus events to the mod bus, the rest to the game bus. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> c, IEventBus bus) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
            if (se == null) continue;
            Class<?>[] params = m.getParameterTypes();
            if (!Modifier.isStatic(m.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + c.getName() + "." + m.getName()
                        + " of an @EventBusSubscriber class must be static and take one event");
            }
            MethodHandle handle;
            try {
                m.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(m);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Class<Event> type = (Class<Event>) params[0];
            Consumer<Event> listener = event -> {
                try {
                    handle.invoke(event);
                } catch (Throwable t) {
                    throw StandInLoader.<RuntimeException>sneaky(t);
                }
            };
            IEventBus target = IModBusEvent.class.isAssignableFrom(type) ? bus : NeoForge.EVENT_BUS;
            target.addListener(se.priority(), se.receiveCanceled(), type, listener);
        }
    }

    /** Lists the classes of the mod: those of the classpath entry that holds the mods.toml (else every directory entry). */
    private static List<Class<?>> scan(ClassLoader loader, Set<String> modIds) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(loader.getResources(MODS_TOML))) {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    boolean inMods = false;
                    for (String line; (line = r.readLine()) != null; ) {
                        String t = line.trim();
                        if (t.startsWith("[")) inMods = t.equals("[[mods]]");
                        // Only a modId written as a double-quoted string at the start of a line,
                        // inside a [[mods]] table, is read here; FML parses the whole file as
                        // TOML, so it also sees forms such as a single-quoted modId.
                        Matcher m = MOD_ID.matcher(line);
                        if (inMods && m.find()) modIds.add(m.group(1));
                    }
                }
                roots.add(rootOf(url));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        List<Class<?>> classes = classesIn(roots, loader);
        if (classes.stream().noneMatch(c -> c.isAnnotationPresent(Mod.class))) {
            // No mods.toml (or one apart from the classes): look at every directory of the classpath.
            roots.clear();
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                Path p = Path.of(entry);
                if (Files.isDirectory(p)) roots.add(p);
            }
            classes = classesIn(roots, loader);
        }
        if (modIds.isEmpty()) {
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null) modIds.add(mod.value());
            }
        }
        return classes;
    }

    private static Path rootOf(URL url) {
        try {
            String s = url.toString();
            if (s.startsWith("jar:")) return Path.of(java.net.URI.create(s.substring(4, s.indexOf("!/"))));
            return Path.of(url.toURI()).getParent().getParent();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot locate " + url, e);
        }
    }

    private static List<Class<?>> classesIn(List<Path> roots, ClassLoader loader) {
        List<String> names = new ArrayList<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(f -> f.toString().endsWith(".class"))
                                .forEach(f -> names.add(root.relativize(f).toString().replace(java.io.File.separatorChar, '/')));
                    }
                } else if (Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        jar.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class")).forEach(names::add);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith("module-info.class") || n.endsWith("package-info.class")) continue;
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class whose dependencies are absent cannot be a subscriber here; skip it.
            }
        }
        return classes;
    }

    private static Throwable unwrap(ReflectiveOperationException e) {
        return e instanceof java.lang.reflect.InvocationTargetException ite ? ite.getCause() : e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}

// Stand-in for the host class net.minecraft.server.packs.resources.ResourceManager, not the real one.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

// Every classpath root (directory or jar) that holds a <type>/ folder ("data" or "assets") is one pack.
// Files are indexed as ns:path from <type>/<ns>/<path>; when several packs hold one file, the last wins.
public class ResourceManager {
    private static final Comparator<ResourceLocation> BY_ID = Comparator.comparing(ResourceLocation::toString);
    private final Map<ResourceLocation, List<Resource>> files = new TreeMap<>(BY_ID);

    public ResourceManager(String type) {
        for (Path root : roots(type)) {
            try {
                if (Files.isDirectory(root)) indexDirectory(root.resolve(type), root.toString());
                else indexJar(root, type);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Set<Path> roots(String type) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = ResourceManager.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources(type);
            for (URL url : Collections.list(urls)) {
                String s = url.toString();
                if (s.startsWith("jar:")) roots.add(Paths.get(URI.create(s.substring(4, s.indexOf("!/")))));
                else if (s.startsWith("file:")) roots.add(Paths.get(url.toURI()).getParent());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list classpath resources", e);
        }
        // Jars without directory entries are not found by getResources; look at the class path too.
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Paths.get(entry).toAbsolutePath();
            if (Files.isDirectory(p.resolve(type)) || entry.endsWith(".jar") && Files.isRegularFile(p)) roots.add(p);
        }
        return roots;
    }

    private void indexDirectory(Path dir, String packId) throws IOException {
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                String rel = dir.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                add(rel, packId, file.toUri().toURL());
            }
        }
    }

    private void indexJar(Path jar, String type) throws IOException {
        try (JarFile jf = new JarFile(jar.toFile())) {
            for (JarEntry e : Collections.list(jf.entries())) {
                String name = e.getName();
                if (e.isDirectory() || !name.startsWith(type + "/")) continue;
                add(name.substring(type.length() + 1), jar.toString(), URI.create("jar:" + jar.toUri() + "!/" + name).toURL());
            }
        }
    }

    private void add(String rel, String packId, URL url) {
        int slash = rel.indexOf('/');
        if (slash <= 0) return;
        ResourceLocation id;
        try {
            id = ResourceLocation.fromNamespaceAndPath(rel.substring(0, slash), rel.substring(slash + 1));
        } catch (RuntimeException invalid) {
            return; // not a valid id (the game skips such files too)
        }
        List<Resource> stack = files.computeIfAbsent(id, k -> new ArrayList<>());
        // The same root can be reached twice (getResources and class path); keep one copy.
        if (stack.stream().noneMatch(r -> r.sourcePackId().equals(packId))) stack.add(new Resource(packId, url));
    }

    // Files under <type>/<ns>/<path>/ whose id passes the filter, keyed ns:path/rest (top pack only).
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>(BY_ID);
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    // Same, with every pack's copy (bottom to top), as tags need.
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>(BY_ID);
        String prefix = path.endsWith("/") ? path : path + "/";
        files.forEach((id, stack) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, List.copyOf(stack));
        });
        return out;
    }
}

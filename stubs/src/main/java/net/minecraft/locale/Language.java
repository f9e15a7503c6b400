// Stand-in for the host class net.minecraft.locale.Language, not the real one.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

// en_us table read once from every assets/<ns>/lang/en_us.json on the class path (folders and jars).
public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private void load() {
        Set<File> entries = new LinkedHashSet<>();
        for (String p : System.getProperty("java.class.path", "").split(File.pathSeparator)) if (!p.isEmpty()) entries.add(new File(p));
        List<File> todo = new ArrayList<>(entries);
        for (int i = 0; i < todo.size(); i++) {
            File f = todo.get(i);
            try {
                if (f.isDirectory()) {
                    File[] nss = new File(f, "assets").listFiles();
                    if (nss != null) for (File ns : nss) {
                        File lang = new File(ns, "lang/en_us.json");
                        if (lang.isFile()) try (InputStream in = new java.io.FileInputStream(lang)) { read(in); }
                    }
                } else if (f.isFile() && f.getName().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String n = e.nextElement().getName();
                            if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json") && n.split("/").length == 4)
                                try (InputStream in = jar.getInputStream(jar.getJarEntry(n))) { read(in); }
                        }
                        // a manifest-only jar (test runners) names the real class path
                        String cp = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Class-Path");
                        if (cp != null) for (String u : cp.trim().split("\\s+")) {
                            File c = u.startsWith("file:") ? new File(java.net.URI.create(u)) : new File(f.getParentFile(), u);
                            if (entries.add(c)) todo.add(c);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void read(InputStream in) {
        JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        json.getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
    }
}

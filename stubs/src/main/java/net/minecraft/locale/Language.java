// Stand-in for the host class net.minecraft.locale.Language, not the real one.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.packs.resources.ResourceManager;

// en_us table read once from every assets/<ns>/lang/en_us.json on the class path.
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

    /**
     * Unlike the game, which by default reads only its own en_us file, this merges the en_us file
     * of every namespace on the class path and silently skips any that fail.
     */
    private void load() {
        new ResourceManager("assets").listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values().forEach(r -> {
            try (InputStream in = r.open()) {
                read(in);
            } catch (Exception ignored) {
            }
        });
    }

    private void read(InputStream in) {
        JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        json.getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
    }
}

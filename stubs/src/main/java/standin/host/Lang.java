// Stand-in host (not the game): the en_us language table, filled from each mod's
// assets/<modid>/lang/en_us.json at boot; an unknown key reads as itself, as in the game.
package standin.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Lang {
    private static final Map<String, String> TABLE = new HashMap<>();

    static void load(String namespace) {
        // Only en_us is read, whereas the game loads the selected language's files over en_us.
        try (InputStream in = Lang.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> TABLE.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String get(String key) {
        return TABLE.getOrDefault(key, key);
    }

    private Lang() {}
}

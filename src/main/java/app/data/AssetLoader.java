package app.data;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Font cache: load reads every font file under assets/fonts once, and each typeface is then found
 * by its file name without the extension (for example "Anton-Regular").
 */
public class AssetLoader {

    private static final String FONT_DIR = "fonts";
    private static AssetLoader instance;

    private final Map<String, Typeface> typefaces = new HashMap<>();
    private final List<String> fontNames = new ArrayList<>();

    /**
     * The instance is created on the first call.
     */
    public static AssetLoader getInstance() {
        if (instance == null) {
            instance = new AssetLoader();
        }
        return instance;
    }

    /**
     * Loads the fonts the first time; later calls keep the cache.
     */
    public void load(AssetManager assets) {
        // A non-empty cache means fonts were loaded. If the folder holds no fonts, every call
        // lists it again.
        if (!typefaces.isEmpty()) {
            return;
        }
        try {
            String[] files = assets.list(FONT_DIR);
            if (files == null) {
                return;
            }
            for (String file : files) {
                int dot = file.lastIndexOf('.');
                // The name is cut at the last dot: "Anton-Regular.ttf" gives "Anton-Regular".
                // Names without a dot, or with only a leading one, stay whole.
                String name = dot > 0 ? file.substring(0, dot) : file;
                // Two files with the same base name leave the later typeface in the map, but the
                // name appears twice in fontNames.
                typefaces.put(name, Typeface.createFromAsset(assets, FONT_DIR + "/" + file));
                fontNames.add(name);
            }
        } catch (IOException e) {
            // Only listing throws IOException, so a failure leaves the cache empty and the next
            // load tries again.
            Log.e("AssetLoader", "cannot list " + FONT_DIR, e);
        }
    }

    /**
     * Null when no font of that name was loaded; Paint.setTypeface(null) then keeps the default.
     */
    public Typeface getTypeface(String name) {
        return typefaces.get(name);
    }

    /**
     * Names of the loaded fonts, in the order of the asset folder.
     */
    public List<String> getFontNames() {
        // This returns the cache's own list, so any change a caller makes alters it.
        return fontNames;
    }
}

package appcontext;

import android.content.Context;

/**
 * Holds the application context of the context it is given.
 */
public class AppContextHolder {
    private final Context context;

    public AppContextHolder(Context context) {
        // The application context, so holding it keeps no activity alive.
        this.context = context.getApplicationContext();
    }
}

package window;

import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window set-up shared by the screens.
 */
public class WindowHelper {

    /**
     * Keeps the screen's content clear of the status and navigation bars when the window draws
     * behind them (edge to edge): with fitSystemBars, the bars' insets become the padding of the
     * content view. Where the window already fits the bars, the insets are 0 and nothing moves.
     */
    public static void configureWindow(Window window, boolean fitSystemBars) {
        if (!fitSystemBars) {
            return;
        }
        View content = window.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // This overwrites the content view's padding on every insets pass, so padding set
                // on that view elsewhere is lost.
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
        // Requests an insets pass now; without it, the padding waits until the system next sends
        // insets.
        ViewCompat.requestApplyInsets(content);
    }
}

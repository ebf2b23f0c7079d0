/*
 * Named int handles for a second set of layout resources, each the R.layout field of the same
 * name. It shares its simple name with res.LayoutIds but none of its entries, so code importing
 * both must qualify one.
 */
package resources;

import com.calbetia.kinetictypovid.R;

/** The app's layouts, each the R entry of the same name (compile-time constants). */
public final class LayoutIds {

    public static final int activitySignIn = R.layout.activitySignIn;
    public static final int fontEditPanel = R.layout.fontEditPanel;
    public static final int fontSizePanel = R.layout.fontSizePanel;
    public static final int formatPanel = R.layout.formatPanel;
    public static final int formatter = R.layout.formatter;
    public static final int fragmentCameraVideo = R.layout.fragmentCameraVideo;
    public static final int popupRecordAudio = R.layout.popupRecordAudio;
    public static final int timerStyleView = R.layout.timerStyleView;

    private LayoutIds() {
    }
}

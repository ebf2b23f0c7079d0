/*
 * Builds a popup for choosing a custom logo: a white vertical panel with a square preview, a
 * button that opens the system image chooser, and an OK button that closes the popup. The preview
 * starts from the URI already held by the shared TextLayerPlayer, or from the project's stored
 * logo bitmap when that URI is null. The chosen image never comes back to this class directly. The
 * hosting activity must match PICK_LOGO_REQUEST in its activity result and pass the URI to
 * setLogo, which updates the player and the preview together.
 */
package app.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;

import popup.PopupWindowBase;

/**
 * Popup of the export screen for a custom logo: shows the current logo, lets the user pick an image from the
 * gallery (the activity receives it as request 99 and hands it back through setLogo) and closes.
 */
public class LogoPicker extends PopupWindowBase {
    /**
     * The request code the hosting activity must check for in its activity result before it calls
     * setLogo.
     */
    public static final int PICK_LOGO_REQUEST = 99;

    private final Activity activity;
    private final ImageView preview;

    public LogoPicker(Activity activity) {
        super(activity);
        this.activity = activity;
        // Sizes are given in dp and scaled by the display density, then truncated to whole pixels.
        // For example, a density of 2.0 gives 32 px of padding and a 320 by 320 px preview.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        int side = (int) (160 * activity.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(Color.WHITE);

        preview = new ImageView(activity);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        content.addView(preview, new LinearLayout.LayoutParams(side, side));
        // A URI already set on the player takes precedence over the project's saved bitmap. If
        // either source yields null, the preview is left empty, because showBitmap skips null.
        Uri current = TextLayerPlayer.getInstance().logoUri;
        showBitmap(current != null ? VideoProjectManager.getInstance().loadBitmapFromUri(current) : VideoProjectManager.getInstance().getLogoBitmap());

        Button choose = new Button(activity);
        choose.setText("Choose logo image");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chooser is started from the activity, not from the popup, so the result is
                // delivered to that activity's activity-result callback.
                LogoPicker.this.activity.startActivityForResult(Intent.createChooser(intent, "Select logo"), PICK_LOGO_REQUEST);
            }
        });
        content.addView(choose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button close = new Button(activity);
        close.setText(android.R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background drawable, together with setOutsideTouchable and
        // setFocusable, lets a tap outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Centred on the screen, or just below the anchor.
     */
    public void showAtAnchor(View anchor, boolean onCenter) {
        if (onCenter) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            showAsDropDown(anchor);
        }
    }

    /**
     * Shows the picked image and rebuilds the player's logo from it, so the next render carries it.
     */
    public void setLogo(Uri uri) {
        // The URI is stored on the shared player before prepareLogo runs. If the URI yields no
        // bitmap, the preview keeps its previous image, but the player still holds the new URI.
        TextLayerPlayer.getInstance().logoUri = uri;
        showBitmap(VideoProjectManager.getInstance().loadBitmapFromUri(uri));
        TextLayerPlayer.getInstance().prepareLogo();
    }

    /**
     * Ignoring null means a failed load never clears an image that is already shown.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        }
    }
}

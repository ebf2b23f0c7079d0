package com.calbetia.autocapCommon.model.RenderModel;

import android.content.Context;
import android.os.Handler;

import androidx.media3.effect.g0_2;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;

import app.export.video.ExportCallback;
import app.export.video.TextLayerFrameSource;

import k0.w_2;

import m1.I_2;
import m1.J_2;
import m1.Y_2;
import m1.i_2;
import m1.n0_2;
import m1.x_2;
import m1.y_2;

import r0.g_2;

/**
 * Renders one video with a text overlay and reports progress, errors and completion to the
 * ExportCallback.
 */
public class TransformerRender {

    public enum HdrOption {
        Sdr,
        Hdr,
        HdrGL,

    }

    private n0_2 transformer;
    private final Context context;
    private ExportCallback source;


    public TransformerRender(Context context, ExportCallback source) {

        this.context = context;
        this.source = source;
    }


    public void renderVideo(String mediaUri, String outputPath, boolean clip) {
        AnalyticsModel.getInstance().logEventDeferred("transformer renderVideo start");


        n0_2.c_2 builder = new n0_2.c_2(context);


        // These defaults are used only when the project has no stored size; a zero dimension is
        // treated as unknown.
        int surfaceWidth = 1024;
        int surfaceHeight = 768;

        if (VideoProjectManager.getInstance().getProject().originalWidth != 0)
            surfaceWidth = VideoProjectManager.getInstance().getProject().originalWidth;

        if (VideoProjectManager.getInstance().getProject().originalHeight != 0)
            surfaceHeight = VideoProjectManager.getInstance().getProject().originalHeight;


        // A vertical project must have height at least width, so landscape-stored sizes are
        // swapped.
        if (VideoProjectManager.getInstance().getProject().isVertical()) {
            if (surfaceWidth > surfaceHeight) {
                int tmp = surfaceHeight;
                //swap
                surfaceHeight = surfaceWidth;
                surfaceWidth = tmp;
            }
        }

        // Identity bounds; they change only for non-regular export modes.
        g_2 transform = new g_2(-1, 1, -1, 1);

        if (VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
            // scale relative to the size before the export mode is applied
            int originalWidth = surfaceWidth;
            int originalHeight = surfaceHeight;
            switch (VideoProjectManager.getInstance().getProject().exportMode) {
                case Square: {
                    surfaceWidth = Math.max(surfaceHeight, surfaceWidth);
                    surfaceHeight = surfaceWidth;
                    break;
                }
                case Story: {
                    if (VideoProjectManager.getInstance().getProject().isVertical()) {
                        // Integer division runs before the multiply, so 1920 / 16 * 9 = 1080, but
                        // 1000 / 16 * 9 = 558, not 562.
                        surfaceWidth = surfaceHeight / 16 * 9;
                    } else {
                        surfaceHeight = surfaceWidth / 9 * 16;
                    }
                    break;
                }
                case Facebook: {
                    if (VideoProjectManager.getInstance().getProject().isVertical()) {
                        surfaceWidth = surfaceHeight / 5 * 4;
                    } else {
                        surfaceHeight = surfaceWidth / 4 * 5;
                    }
                    break;
                }
                case Twitter: {
                    if (VideoProjectManager.getInstance().getProject().isVertical()) {
                        surfaceWidth = surfaceHeight / 4 * 5;
                    } else {
                        surfaceHeight = surfaceWidth / 5 * 4;
                    }
                    break;
                }
            }
            // Scale factors relative to the pre-mode size; for example, Square on 1080x1920 gives
            // s_x = 1920/1080 ≈ 1.78 and s_y = 1.
            float s_x = (float) surfaceWidth / originalWidth;
            float s_y = (float) surfaceHeight / originalHeight;

            transform = new g_2(-s_x + VideoProjectManager.getInstance().getProject().transformX, s_x + VideoProjectManager.getInstance().getProject().transformX, -s_y + VideoProjectManager.getInstance().getProject().transformY, s_y + VideoProjectManager.getInstance().getProject().transformY);
        }

        // The text layout must see the final output size before frames are drawn.
        BasicTextLocationHelper.getInstance().setSufaceSize(surfaceWidth, surfaceHeight);

        w_2.c_2 mediaItemBuilder = new w_2.c_2().h(mediaUri);
        // Clipping limits the render to the first 4000 ms.
        if (clip) {
            w_2.d_2 clippingConfiguration =
                    new w_2.d_2.a_2()
                            .j(0L)
                            .h(4000L)
                            .f();

            mediaItemBuilder.b(clippingConfiguration);
        }


        w_2 mediaItem = mediaItemBuilder.a();

        g_2 finalTransform = transform;

        TextLayerFrameSource textLayerFrameSource = new TextLayerFrameSource();
        g0_2 textOverlay = new g0_2(com.google.common.collect.w_2.w(textLayerFrameSource));
        y_2 composition = new y_2(com.google.common.collect.w_2.v(), com.google.common.collect.w_2.x( textOverlay, finalTransform));

        m1.w_2 editedMediaItem = new m1.w_2.b_2(mediaItem).c(composition).a();

        // A clipped render drops the composition, so it has neither the text overlay nor the
        // transform.
        if (clip) {
            editedMediaItem = new m1.w_2.b_2(mediaItem).a();
        }

        x_2 playlist = new x_2(com.google.common.collect.w_2.w(editedMediaItem));

        i_2 edit = new i_2.b_2(playlist)
                .a();

        transformer = new n0_2.c_2(context).g("video/hevc").b(new n0_2.e_2() {
            @Override
            public void h(i_2 inputmediaItem, J_2 exportResult, I_2 exportException) {
                AnalyticsModel.getInstance().logError("transformer renderError", exportException);

                try {
                    source.onError(exportException);

                } catch (Exception e) {
                    // Exceptions from the callback are rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void g(i_2 inputmediaItem, J_2 exportResult) {
                AnalyticsModel.getInstance().logMessage("complete");
                AnalyticsModel.getInstance().logEventSimple("transformer renderVideo done");

                try {
                    source.onComplete(outputPath);

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).c();


        transformer.R(edit, outputPath);

        Y_2 progress = new Y_2();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms and stops once the returned state is 0; progress.a is passed
                // to the callback each time.
                if (transformer != null) {
                    if (transformer.D(progress) != 0) {
                        source.onProgress(progress.a);
                        handler.postDelayed(this, 500);
                    }
                }
            }
        });

    }

}

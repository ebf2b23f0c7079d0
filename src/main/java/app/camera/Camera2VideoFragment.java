/*
 * Shows a camera preview in a TextureView and records it, with microphone audio, to an MP4 file
 * through MediaRecorder. onResume starts a background camera thread and a 50 ms amplitude poll,
 * then opens the camera once the surface exists. openCamera picks video and preview sizes from the
 * aspect mode, creates the recorder and, once permissions are granted, opens the device. Its
 * onOpened callback prepares the recorder and builds one capture session that feeds both the
 * preview and recorder surfaces. A single-permit semaphore is held from open until a state
 * callback, and closeCamera takes it before it releases the device and recorder.
 */
package app.camera;

import app.fab.Analytics;
import app.permission.PermissionChecker;
import autocap.AnalyticsLogger;
import autocap.TeleprompterManager;

import logging.ErrorLogger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calbetia.teleprompterCommon.teleprompter.base.AutoFitTextureView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class Camera2VideoFragment extends Fragment implements View.OnClickListener {

    /**
     * Orders Sizes by pixel area, with the products computed in long so large resolutions cannot
     * overflow int and signum reducing the difference to -1, 0 or 1; for example 1920x1080 against
     * 1280x720 gives 1.
     */
    static class AreaComparator implements Comparator {
        public int compareArea(Size largest, Size siz) {
            return Long.signum((long) largest.getWidth() * largest.getHeight() - (long) siz.getWidth() * siz.getHeight());
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareArea((Size) obj, (Size) obj2);
        }
    }

    /**
     * Shown by openCamera when it catches a NullPointerException; its OK button finishes the
     * hosting activity.
     */
    public static class UnsupportedDeviceDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage("This device doesn't support Camera2 API.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i2) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Aspect mode used to choose the video size.
     */
    public static AspectMode aspectMode = AspectMode.STORY;
    /**
     * Maps a display rotation (Surface.ROTATION_*) to the orientation hint, in degrees, that
     * prepareMediaRecorder writes into the recorded file.
     */
    private static final SparseIntArray sensorOrientations = new SparseIntArray();

    private AutoFitTextureView textureView;
    private Button recordButton;
    private TextView timerText;

    private CameraCaptureSession captureSession;
    private CameraDevice cameraDevice;
    /**
     * Recorder output size, chosen in openCamera from the aspect mode and passed to the recorder
     * in prepareMediaRecorder.
     */
    private Size videoSize;
    /**
     * Preview buffer size; configureTransform and createCameraPreviewSession return early until it
     * is set.
     */
    private Size previewSize;
    private MediaRecorder mediaRecorder;
    private boolean isRecording;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CaptureRequest.Builder previewRequestBuilder;
    private File videoFile;
    /**
     * Created without a looper argument in startBackgroundThread, so it binds to the calling
     * thread's looper; it only schedules amplitudeTask and is nulled when the background thread
     * stops.
     */
    Handler pollHandler;
    boolean active = false;

    /**
     * Installed when the surface was not yet ready in onResume or setAspectMode: availability
     * opens the camera at the surface size, a size change only recomputes the transform, and
     * returning true lets the view release the SurfaceTexture itself.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
            openCamera(i, i2);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
            configureTransform(i, i2);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    /**
     * Single permit guarding open and close: openCamera takes it and holds it across the
     * asynchronous open, so closeCamera waits instead of closing a device that is still being set
     * up.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);
    /**
     * Each callback gives back the permit that openCamera took; on disconnect or error the device
     * is closed and the field cleared, and an error also finishes the activity.
     */
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2VideoFragment.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2VideoFragment.this.cameraDevice = null;
            Activity activity = Camera2VideoFragment.this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // Stored first because createCameraPreviewSession returns early while cameraDevice is
            // null.
            Camera2VideoFragment.this.cameraDevice = cameraDevice;
            if (Camera2VideoFragment.this.getActivity() != null) {

                // A new timestamped file is made on every open, so prepareMediaRecorder has an
                // output path before the session is built.
                Camera2VideoFragment.this.createVideoFile();
                Camera2VideoFragment.this.createCameraPreviewSession();

                // Released only after the session request has been issued, so a concurrent
                // closeCamera waits for this setup step.
                Camera2VideoFragment.this.cameraOpenCloseLock.release();
                if (Camera2VideoFragment.this.textureView != null) {
                    Camera2VideoFragment.this.configureTransform(textureView.getWidth(), textureView.getHeight());
                }
            } else {
                // The fragment detached while the camera was opening: the permit is returned and
                // the device closed and cleared.
                Camera2VideoFragment.this.cameraOpenCloseLock.release();
                cameraDevice.close();
                Camera2VideoFragment.this.cameraDevice = null;
            }
        }
    };
    AudioManager.AudioRecordingCallback recordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> list) {
            super.onRecordingConfigChanged(list);
        }
    };

    /**
     * Polls the recorder every 50 ms and keeps waiting while mediaRecorder is null or not configured
     * yet. It stops rescheduling when any other step throws, for example when getActivity() returns
     * null after detaching.
     */
    private Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) {
                pollHandler.postDelayed(this, 50);
                return;
            }
            try {
                // getMaxAmplitude returns the peak since its previous call, so each 50 ms tick
                // hands the teleprompter the peak of roughly that interval.
                int amplitude = mediaRecorder.getMaxAmplitude();
                TeleprompterManager.getInstance().onSample(amplitude);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (timerText != null)
                                timerText.setText("a" + amplitude);
                        } catch (Exception exception) {
                        }
                    }
                });
                pollHandler.postDelayed(this, 50);
            } catch (IllegalStateException exception) {
                // The recorder has no audio source yet; try again on the next tick.
                pollHandler.postDelayed(this, 50);
            } catch (Exception exception) {
                AnalyticsLogger.getInstance().logError("pollTask", exception);
            }
        }
    };

    // Mapping of the device rotation to the camera orientation
    static {
        // Each 90-degree step of display rotation lowers the hint by 90 degrees, wrapping around,
        // so ROTATION_0 records with 270.
        sensorOrientations.append(Surface.ROTATION_0, 270);
        sensorOrientations.append(Surface.ROTATION_90, 0);
        sensorOrientations.append(Surface.ROTATION_180, 90);
        sensorOrientations.append(Surface.ROTATION_270, 180);
    }

    /**
     * Returns the first supported size whose width equals height times the target ratio under
     * integer division and is at most 1920 wide, so the array order decides the winner. For STORY,
     * 1920x1080 matches (1080*16/9 = 1920) while 1440x1080 does not; for POST, 1440x1080 matches
     * (1080*4/3 = 1440). With no match the last element is returned; an empty array throws
     * ArrayIndexOutOfBoundsException, which openCamera's catch-all turns into a toast and finish.
     */
    private static Size chooseVideoSize(Size[] supportedVideoSize) {
        int targetWidth = 16;
        int targetHeight = 9;

        switch (aspectMode) {
            case SQUARE:
                targetWidth = 1;
                targetHeight = 1;
                break;

            case POST:
                targetWidth = 4;
                targetHeight = 3;
                break;

            case STORY:
            default:
                targetWidth = 16;
                targetHeight = 9;
                break;
        }

        int VIDEO_MAX_WIDTH = 1920;
        for (Size size : supportedVideoSize) {
            if (size.getWidth() == size.getHeight() * targetWidth / targetHeight &&
                    size.getWidth() <= VIDEO_MAX_WIDTH
            ) {
                return size;
            }
        }
        Log.e("Camera2VideoFragment", "Couldn't find any suitable video size");
        return supportedVideoSize[supportedVideoSize.length - 1];
    }

    /**
     * The recorder is prepared first because its surface is only valid after prepare(), and a
     * capture session's outputs are fixed when it is created.
     */
    private void createCameraPreviewSession() {
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null) {
            return;
        }

        try {
            // Prepare recording before creating the session
            if (!prepareMediaRecorder()) {
                // Failed to prepare recording - report error
                reportRecordingSetupFailure();
                return;
            }

            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Sizes the camera buffers to the chosen preview size rather than to the view size;
            // configureTransform then maps them onto the view.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            // One request built from the record template targets both surfaces, so the preview and
            // the file receive the same frames.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            List<Surface> surfaces = new ArrayList<Surface>();

            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            previewRequestBuilder.addTarget(previewSurface);

            // Try to add MediaRecorder surface
            try {
                Surface recorderSurface = mediaRecorder.getSurface();
                if (recorderSurface != null) {
                    surfaces.add(recorderSurface);
                    previewRequestBuilder.addTarget(recorderSurface);
                } else {
                    ErrorLogger.logMessage("MediaRecorder surface is null");
                    reportRecordingSetupFailure();
                }
            } catch (IllegalStateException | NullPointerException e) {
                ErrorLogger.logException(e);
                reportRecordingSetupFailure();
            }

            // Creation is asynchronous: onConfigured runs on backgroundHandler, stores the session
            // and starts the repeating request, while a failure only shows a toast.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    startRepeatingPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Activity activity = getActivity();
                    if (null != activity) {
                        Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            ErrorLogger.logException(e);
            reportRecordingSetupFailure();
        }
    }

    /**
     * Waits up to 500 ms for the permit and closes the device and recorder even without it (on
     * timeout or interrupt), releasing the permit only if it was taken so the count never goes
     * above one; the recorder is released, so the next openCamera builds a new one.
     */
    private void closeCamera() {
        boolean acquired = false;
        try {
            acquired = cameraOpenCloseLock.tryAcquire(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            ErrorLogger.logThrowable(e);
        }
        try {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } finally {
            if (acquired) {
                cameraOpenCloseLock.release();
            }
        }
    }

    /**
     * Only ROTATION_90 and ROTATION_270 build a matrix; other rotations apply the identity,
     * clearing any earlier transform. The preview rectangle uses swapped dimensions, and the scale
     * is the larger of the two ratios so the preview fills the view. Example: view 2000x1080 at
     * ROTATION_90 with a 1920x1080 preview gives scale max(1080/1080, 2000/1920) ≈ 1.042 and a
     * rotation of 90*(1-2) = -90 degrees; ROTATION_270 rotates by 90.
     */
    private void configureTransform(int visibleWidth, int visibleHeight) {
        Activity activity = getActivity();
        if (null == textureView || null == previewSize || null == activity) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix transformation = new Matrix();
        RectF rectView = new RectF(0, 0, visibleWidth, visibleHeight);
        RectF previewRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = rectView.centerX();
        float centerY = rectView.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            previewRect.offset(centerX - previewRect.centerX(), centerY - previewRect.centerY());
            transformation.setRectToRect(rectView, previewRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) visibleHeight / previewSize.getHeight(), (float) visibleWidth / previewSize.getWidth());
            transformation.postScale(scale, scale, centerX, centerY);
            transformation.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        textureView.setTransform(transformation);
    }

    /**
     * Permission dialog result: when granted, the camera opens and its state callback later
     * releases the permit; when refused, the permit held since openCamera is released here.
     */
    private void openCameraIfPermitted(CameraManager cameraManager, String cameraId, Activity activity, boolean granted, List<String> list, boolean neverAskAgain) {
        if (granted) {
            try {

                cameraManager.openCamera(cameraId, cameraStateCallback, null);
            } catch (SecurityException e) {
                Toast.makeText(activity, StringIds.cameraSecurityError, Toast.LENGTH_SHORT).show();
            } catch (CameraAccessException e) {
                Toast.makeText(activity, StringIds.cameraError, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        } else {
            Toast.makeText(activity, StringIds.permissionRequired, Toast.LENGTH_LONG).show();
            cameraOpenCloseLock.release();
        }
    }

    /**
     * setRetainInstance(true) keeps this instance across activity recreation such as a
     * configuration change.
     */
    public static Camera2VideoFragment newInstance() {
        Camera2VideoFragment camera2VideoFragment = new Camera2VideoFragment();
        camera2VideoFragment.setRetainInstance(true);
        return camera2VideoFragment;
    }

    private void openCamera(int width, int height) {
        final Activity activity = getActivity();
        if (null != activity && !activity.isFinishing()) {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            try {
                // The permit stays held until a camera state callback, or a refused permission, releases it.
                if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
                // Uses the second camera id; on a device with only one camera this throws
                // ArrayIndexOutOfBoundsException, which the catch-all below handles.
                final String cameraId = manager.getCameraIdList()[1];

                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                // The video size is chosen first because the preview size must match its ratio.
                videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
                previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                        width, height, videoSize);

                // Landscape uses the preview's width-to-height ratio; portrait swaps them so the
                // view is taller than it is wide.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                }

                configureTransform(width, height);
                // A fresh recorder for each open; until it exists, amplitudeTask keeps
                // rescheduling itself.
                mediaRecorder = new MediaRecorder();

                final List<String> permissions = new ArrayList<String>();
                // Check camera permission

                if (!PermissionChecker.isPermissionGranted(getContext(), Manifest.permission.CAMERA)) {
                    permissions.add(Manifest.permission.CAMERA);
                }

                if (!PermissionChecker.isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }

                // With every permission already granted, the camera opens directly; otherwise the
                // permit stays held while the dialog decides.
                if (permissions.isEmpty()) {
                    manager.openCamera(cameraId, cameraStateCallback, null);

                } else {
                    Analytics.showListDialog((AppCompatActivity) activity, permissions,
                            (granted, required, neverAskAgain) -> openCameraIfPermitted(manager, cameraId, activity, granted, required, neverAskAgain)
                    );
                }
            } catch (CameraAccessException e) {
                Toast.makeText(activity, StringIds.cameraError, Toast.LENGTH_SHORT).show();
                activity.finish();
            } catch (NullPointerException e) {
                // Currently an NPE is thrown when the Camera2API is used but not supported on the
                // device this code runs.
                new UnsupportedDeviceDialog().show(getFragmentManager(), "dialog");
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while trying to lock camera opening.");
            } catch (Exception exception) {
                AnalyticsLogger.getInstance().logError("openCamera ", exception);
                Toast.makeText(activity, StringIds.cameraError, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }

    /**
     * CONTROL_MODE_AUTO lets the device run its own auto-exposure, auto-focus and
     * auto-white-balance routines for each frame.
     */
    private void setControlMode(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }

    /**
     * MediaRecorder requires this order of calls: sources before the output format, the format
     * before the file, encoders and size, and prepare() last. A call out of order throws
     * IllegalStateException, which makes this return false. A null activity returns false without
     * a user report, while a null recorder is reported.
     */
    private boolean prepareMediaRecorder() {
        final Activity activity = getActivity();
        if (activity == null) {
            ErrorLogger.logMessage("Activity is null, cannot setup MediaRecorder");
            return false;
        }

        if (mediaRecorder == null) {
            ErrorLogger.logMessage("MediaRecorder is null, cannot setup");
            reportRecordingSetupFailure();
            return false;
        }

        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // getVideoFile can return null when the directory cannot be made; the resulting
            // NullPointerException is caught below and returns false.
            mediaRecorder.setOutputFile(getVideoFile().getAbsolutePath());
            mediaRecorder.setVideoEncodingBitRate(10000000);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(705600);
            mediaRecorder.setAudioSamplingRate(44100);

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Looks up the hint from sensorOrientations, for example ROTATION_90 gives 0.
            int orientation = sensorOrientations.get(rotation);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            ErrorLogger.logMessage("IllegalStateException preparing MediaRecorder: %s", e.getMessage());
            return false;
        } catch (IOException e) {
            ErrorLogger.logMessage("IOException preparing MediaRecorder: %s", e.getMessage());
            return false;
        } catch (Exception e) {
            ErrorLogger.logMessage("Unexpected exception preparing MediaRecorder: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Keeps supported sizes whose height is within 3 pixels of width times the video ratio (the
     * difference is truncated to int first) and that cover the view, with width at least the
     * larger view dimension and height at least the smaller one, then returns the smallest by
     * area. Example: video 1920x1080, view 1080x1920 gives minimums 1920 and 1080; 1920x1080
     * passes with difference 0, while 1280x720 is too small. With no candidate, the returned Size
     * is the video size itself.
     */
    private static Size chooseOptimalSize(Size[] supportedSizes, int screenWidth, int viewHeight, Size videoSize) {
        int minHeight = Math.max(screenWidth, viewHeight);
        int minWidth = Math.min(screenWidth, viewHeight);
        List<Size> options = new ArrayList<Size>();
        final int videoHeight = videoSize.getWidth();
        final int videoWidth = videoSize.getHeight();
        // Collect the supported resolutions that are at least as big as the preview Surface
        for (Size option : supportedSizes) {
            boolean sameRatio = Math.abs((int) (option.getHeight() - (double) option.getWidth() * videoWidth / videoHeight)) < 3;
            if (sameRatio && option.getWidth() >= minHeight && option.getHeight() >= minWidth) {
                options.add(option);
            }
        }
        // Pick the smallest of those, assuming we found any
        if (options.size() > 0) {
            return (Size) Collections.min(options, new AreaComparator());
        } else {
            Log.e("Camera2VideoFragment", "Couldn't find any suitable preview size");
            return new Size(videoHeight, videoWidth);
        }
    }

    /**
     * The record button toggles on isRecording; the info button shows a dialog only while the
     * fragment is attached.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.recordButton) {
            if (isRecording) {
                stopRecordingVideo();
                return;
            }
            startRecordingVideo();
        } else if (id == ViewIds.infoButton) {
            Activity activity = getActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity).setMessage("halo")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    /**
     * Builds a file named VID_ plus the current date and time to the second, inside a Teleprompter
     * folder under the app's external files directory, so two calls within the same second give
     * the same name. A failed mkdirs clears videoFile and returns null, whereas an exception, such
     * as a detached fragment, returns null and leaves videoFile unchanged.
     */
    private File createVideoFile() {
        try {
            File mediaPath = new File(getActivity().getExternalFilesDir(null), "Teleprompter");
            if (!mediaPath.exists()) {
                if (!mediaPath.mkdirs()) {
                    Log.d("Teleprompter", "failed to create directory");
                    videoFile = null;
                    return null;
                }
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            videoFile = new File(mediaPath.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            AnalyticsLogger.getInstance().logInfo("mediaFile: " + videoFile.getAbsolutePath());
            return videoFile;
        } catch (Exception exception) {
            AnalyticsLogger.getInstance().logError(" setVideoFile", exception);
        }
        return null;
    }

    /**
     * Records a non-fatal exception in Crashlytics and shows a toast when attached; callers decide
     * whether to continue.
     */
    private void reportRecordingSetupFailure() {
        // Log to Crashlytics
        com.google.firebase.crashlytics.FirebaseCrashlytics
                .getInstance()
                .recordException(new Exception("MediaRecorder setup failed - continuing in preview-only mode"));

        // Notify the user
        final Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity,
                    StringIds.recordingSetupFailed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isRecording is set before start(), so it stays true even when start() throws, and the next
     * click then goes to stopRecordingVideo.
     */
    public synchronized void startRecordingVideo() {
        try {
            AnalyticsLogger.getInstance().appendLog("record ");
            isRecording = true;
            mediaRecorder.start();
        } catch (Exception exception) {
            AnalyticsLogger.getInstance().logError("startRecordingVideo", exception);
        }
    }

    /**
     * stop() finalises the file, and reset() returns the recorder to its initial, unconfigured
     * state, so it has to be configured and prepared again before another start; any exception is
     * only logged.
     */
    public void stopRecordingVideo() {
        isRecording = false;
        AnalyticsLogger.getInstance().appendLog("stop record ");
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
        } catch (Exception exception) {
            AnalyticsLogger.getInstance().logError("stopRecordingVideo", exception);
        }
        final Activity activity = getActivity();
    }

    /**
     * The repeating request keeps frames flowing to every target of previewRequestBuilder, with
     * session work on backgroundHandler.
     */
    private void startRepeatingPreview() {
        if (cameraDevice == null) {
            return;
        }
        try {
            setControlMode(previewRequestBuilder);
            HandlerThread previewThread = new HandlerThread("CameraPreview");
            previewThread.start();
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before openCamera in onResume, so backgroundHandler exists by the time the capture
     * session is created; the first amplitude tick is 50 ms later.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        pollHandler = new Handler();
        pollHandler.postDelayed(amplitudeTask, 50);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragmentCameraVideo, viewGroup, false);
    }

    @Override
    public void onPause() {
        // Closing comes before stopping the threads, so the device and recorder are released while
        // the fragment is still fully set up.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThread();
        // textureView is set in onViewCreated, which runs before onResume; if the surface already
        // exists, the camera opens now, otherwise the listener waits for it.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        textureView = (AutoFitTextureView) view.findViewById(ViewIds.textureView);
        recordButton = view.findViewById(ViewIds.recordButton);
        timerText = view.findViewById(ViewIds.amplitudeText);
        recordButton.setOnClickListener(this);
        view.findViewById(ViewIds.infoButton).setOnClickListener(this);
    }

    private void stopBackgroundThread() {
        // The pending poll is removed first, so amplitudeTask cannot run after pollHandler is
        // nulled below.
        pollHandler.removeCallbacks(amplitudeTask);
        // quitSafely lets messages already due finish before the looper stops, and join waits for
        // that; the fields are cleared only if the join is not interrupted.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;

            pollHandler = null;

        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

    /**
     * Creates the file lazily and can still return null when createVideoFile fails.
     */
    public File getVideoFile() {
        if (videoFile == null) {
            createVideoFile();
        }
        return videoFile;
    }

    /**
     * The mode is static, so it applies to every instance; it needs textureView from
     * onViewCreated, and reopening the camera picks new sizes, a new recorder and a new output
     * file.
     */
    public void setAspectMode(AspectMode mode) {
        aspectMode = mode;
        if (textureView.isAvailable()) {
            closeCamera();
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }
}

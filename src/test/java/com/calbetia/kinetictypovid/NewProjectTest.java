/*
 * Tests that each source on the home screen's add menu ends with a new current project in the
 * VideoProjectManager singleton and PreAnalyzeActivity started, or else with a refusal dialog and
 * no activity started. Shared helpers from PreAnalyzeActivityTest create media files, deliver a
 * picked URI to the activity and wait for background work, and its ProbedRetriever shadow is
 * installed for every test here. Before each test, camera and audio recording are granted and a
 * fresh MainActivity is built. Some tests create their media with ffmpeg and ffprobe command lines
 * and describe the result to Robolectric's media shadows, which cannot parse real files.
 */
package com.calbetia.kinetictypovid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.views.PreAnalyzeActivity;
import com.calbetia.autocapCommon.visual.views.PreAnalyzeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

/** New projects from the home screen's sources: gallery video and audio, the camera app, an in-app recording. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreAnalyzeActivityTest.ProbedRetriever.class)
public class NewProjectTest {

    private Application app;
    private MainActivity main;

    @Before
    public void start() {
        PreAnalyzeActivityTest.offline();
        app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front lets the camera and recorder items go straight to
        // their work without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Checks both the activity started and that the current project points at exactly the given
     * path, meaning the file is used where it lies rather than copied.
     */
    private static void assertPreAnalyzeOpens(Intent started, String path) {
        assertEquals(PreAnalyzeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(path, VideoProjectManager.getInstance().getProject().originalMp4FilePath);
    }

    /** A documents provider as the system's picker gives: a name and a stream, no file path. */
    public static class Documents extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {uri.getLastPathSegment()});
            return c;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The stream is read from a file of that name in the cache directory, so the file has
            // to exist there before the app opens the URI, otherwise FileNotFoundException is
            // thrown.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Every URI is typed video/mp4, whatever it names.
         */
        public String getType(Uri uri) { return "video/mp4"; }
        /**
         * Writing is not supported: insert returns null, and delete and update report 0 rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryVideoIsCopiedAndOpensANewProjectBeforeAnalysis() throws Exception {
        File mp4 = PreAnalyzeActivityTest.media("gallery.mp4");
        // Registers the provider under the authority that the picked URI below uses.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        PreAnalyzeActivityTest.pick(main, R.id.add_gallery_video, Uri.parse("content://test.documents/gallery.mp4"));
        Intent started = PreAnalyzeActivityTest.nextStarted();
        assertEquals(PreAnalyzeActivity.class.getName(), started.getComponent().getClassName());
        VideoProject project = VideoProjectManager.getInstance().getProject();
        // A content URI has no file path, so the video is copied to a new file whose name ends in
        // "_" followed by the provider's display name.
        assertTrue(project.originalMp4FilePath.endsWith("_gallery.mp4"));
        // Equal lengths show that the whole stream was copied.
        assertEquals(mp4.length(), new File(project.originalMp4FilePath).length());
        // The duration is filled in after PreAnalyzeActivity opens, so it is waited for rather
        // than read at once.
        assertTrue(PreAnalyzeActivityTest.waitFor(() -> project.duration == 2000));
        assertEquals(320, project.originalWidth);
        assertEquals(240, project.originalHeight);
    }

    @Test
    public void galleryAudioIsTakenButNonMp4AndUnreadableVideosAreRefused() throws Exception {
        File m4a = PreAnalyzeActivityTest.media("speech.m4a");
        PreAnalyzeActivityTest.pick(main, R.id.add_gallery_audio, Uri.fromFile(m4a));
        assertPreAnalyzeOpens(PreAnalyzeActivityTest.nextStarted(), m4a.getPath());
        // An audio pick makes a project whose source is not a video.
        assertFalse(VideoProjectManager.getInstance().getProject().isVideoOrigin());
        assertEquals(1920, VideoProjectManager.getInstance().getProject().originalWidth);

        // A new MainActivity is built for the second part on top of the manager state the first
        // part left behind.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File mkv = new File(app.getCacheDir(), "clip.mkv");
        // ffmpeg writes a one-second 320x240 test pattern and picks the Matroska container from
        // the .mkv extension.
        PreAnalyzeActivityTest.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "1", mkv.getPath());
        PreAnalyzeActivityTest.pick(main, R.id.add_gallery_video, Uri.fromFile(mkv));
        ShadowLooper.idleMainLooper();
        // Nothing is started for the refused file, and the latest dialog carries the
        // unsupported-file title.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.unsupported_file_title), shadowOf(refused).getTitle());
        // A refused pick leaves the current project as it was, still the audio file from the first
        // part.
        assertEquals(m4a.getPath(), VideoProjectManager.getInstance().getProject().originalMp4FilePath);

        // A file no app here can read (a cloud file not downloaded) is refused with its own message.
        PreAnalyzeActivityTest.pick(main, R.id.add_gallery_video, Uri.parse("content://cloud.documents/clip.mp4"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The unreadable URI gets a different message from the unsupported-type dialog above.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Can not open cloud file"));
    }

    @Test
    public void cameraRecordingOpensANewProject() throws Exception {
        File mp4 = PreAnalyzeActivityTest.media("camera.mp4");
        main.findViewById(R.id.add_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_camera).performClick();
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers the capture request as a camera app would: RESULT_OK with the recorded file's
        // URI as the result data.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        ShadowLooper.idleMainLooper();
        assertPreAnalyzeOpens(shadowOf(app).getNextStartedActivity(), mp4.getPath());
    }

    /** MediaRecorder and MediaPlayer are Robolectric's shadows: no sound is recorded, the steps and the hand-on are real. */
    @Test
    public void audioRecordingIsPlayedBackAndOpensANewProject() throws Exception {
        // Any source given to the shadow MediaPlayer reports a 2000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        main.findViewById(R.id.add_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_record_audio).performClick();
        ShadowLooper.idleMainLooper();
        // The recorder opens in its own popup, which is now the latest popup.
        View recorder = shadowOf(app).getLatestPopupWindow().getContentView();
        TextView status = recorder.findViewById(R.id.recordStatusText);

        recorder.findViewById(R.id.recordButton).performClick();
        assertEquals(main.getString(R.string.recording), status.getText().toString());
        // The Next button stays hidden while a recording is in progress.
        assertEquals(View.INVISIBLE, recorder.findViewById(R.id.nextButton).getVisibility());
        recorder.findViewById(R.id.stopRecordButton).performClick();
        // Playback is only tried after recording has stopped.
        recorder.findViewById(R.id.playButton).performClick();
        assertEquals(main.getString(R.string.playing), status.getText().toString());
        recorder.findViewById(R.id.stopPlayButton).performClick();
        assertEquals(main.getString(R.string.playbackStopped), status.getText().toString());

        recorder.findViewById(R.id.nextButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PreAnalyzeActivity.class.getName(), started.getComponent().getClassName());
        String path = VideoProjectManager.getInstance().getProject().originalMp4FilePath;
        // The recording is saved as an .m4a under the external files directory and becomes the
        // project's source.
        assertTrue(path.startsWith(app.getExternalFilesDir(null).getPath()) && path.endsWith(".m4a"));
        // Pressing Next closes the recorder popup.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /**
     * A phone's HDR video (10-bit PQ HEVC) from the gallery: once the editor has the project open, the home screen's HDR
     * check answers true and the conversion shows its progress on the editor and starts media3's Transformer, which
     * can't run here. Robolectric's extractor is told the track as ffprobe reads it, and the device lists an HEVC decoder.
     */
    @Test
    public void hdrVideoStartsItsConversionToSdrInTheEditor() throws Exception {
        File mp4 = new File(app.getCacheDir(), "hdr.mp4");
        // ffmpeg encodes one second of test pattern as 10-bit HEVC with the PQ (smpte2084)
        // transfer and BT.2020 primaries and matrix, which is what the app's HDR check looks for.
        PreAnalyzeActivityTest.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "1",
                "-c:v", "libx265", "-x265-params", "log-level=error", "-pix_fmt", "yuv420p10le",
                "-color_trc", "smpte2084", "-colorspace", "bt2020nc", "-color_primaries", "bt2020", mp4.getPath());
        // ffprobe prints one value per line in the requested order, so splitting on whitespace
        // gives for example ["hevc", "320", "240", "smpte2084"]: codec, width, height and
        // transfer.
        String[] probe = PreAnalyzeActivityTest.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height,color_transfer", "-of", "default=nw=1:nk=1", mp4.getPath()).split("\\s+");
        // From that example the format is video/hevc at 320 by 240.
        MediaFormat format = MediaFormat.createVideoFormat("video/" + probe[0], Integer.parseInt(probe[1]), Integer.parseInt(probe[2]));
        // A PQ transfer is reported as ST2084, any other as SDR.
        format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, probe[3].equals("smpte2084") ? MediaFormat.COLOR_TRANSFER_ST2084 : MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
        // Registers this track for the file's path with empty sample data, since the shadow
        // extractor only returns what it has been told.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp4.getPath()), format, new byte[0]);
        // The listed decoder supports HEVC Main10 at Main tier level 4.1, enough for a 10-bit
        // stream.
        MediaCodecInfo.CodecProfileLevel main10 = new MediaCodecInfo.CodecProfileLevel();
        main10.profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10;
        main10.level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.hevc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/hevc", 320, 240)).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {main10})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());

        PreAnalyzeActivityTest.pick(main, R.id.add_gallery_video, Uri.fromFile(mp4));
        assertPreAnalyzeOpens(PreAnalyzeActivityTest.nextStarted(), mp4.getPath());
        // Transcription ends in the editor (AnalizeProgressActivity.onProjectLoaded); the system creates its surfaces.
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Robolectric does not create surfaces, so surfaceCreated is called by hand for each
        // SurfaceView in the editor's video container.
        ViewGroup video = editor.findViewById(R.id.videoContainer);
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof SurfaceView) {
                editor.surfaceCreated(((SurfaceView) video.getChildAt(i)).getHolder());
            }
        }
        // Idling with 300 ms of looper time lets work the editor posted with a delay run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals(View.VISIBLE, editor.findViewById(R.id.progressBar).getVisibility());
        // Transformer logs under the tag TransformerInternal; an entry beginning with "Init" shows
        // the conversion was started.
        assertTrue(ShadowLog.getLogsForTag("TransformerInternal").stream().anyMatch(log -> log.msg.startsWith("Init")));
    }
}

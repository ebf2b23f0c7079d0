/*
 * Rewrites an MP4's video rotation tag with an external ffmpeg binary, copying the streams
 * unchanged into a sibling file whose path is returned. rotateMp4 reads the input with
 * MediaMetadataRetriever, derives the output path, clears any old copy and then starts ffmpeg. A
 * StreamDrainer thread reads ffmpeg's stderr while the calling thread waits for the process to
 * exit.
 */
package app.analysis;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import appcontext.AppContextHolder;

import com.calbetia.autocapCommon.model.AnalyticsModel;

import storage.ExportPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Mp4Rotator {
    /**
     * Reads a stream line by line to its end, appending each line to output with no separators;
     * used on ffmpeg's stderr so the process is not held up on a full pipe.
     */
    private class StreamDrainer extends Thread {
        private final InputStream stream;
        private final StringBuilder output;

        private StreamDrainer(InputStream stream) {
            this.stream = stream;
            output = new StringBuilder();
        }

        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until ffmpeg exits. The last four characters of inFile are replaced, so /v/clip.mp4
     * gives /v/clip_rot.mp4; a rotate of 0 writes rotate=0 and 90 writes rotate=270.
     */
    public String rotateMp4(Context context, String inFile, int rotate) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        m.setDataSource(inFile);

        Integer rotI = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        AppContextHolder appContext = new AppContextHolder(context);
        String output = inFile.substring(0, inFile.length() - 4) + "_rot.mp4";
        File check = new File(output);
        // ffmpeg gets no -y flag, so a leftover output file would otherwise stop it at its
        // overwrite prompt.
        if (check.exists()) {
            check.delete();
        }
        String ffmpegPath = ExportPaths.getFfmpegFile().getAbsolutePath();
        try {
            m.release();
        } catch (Exception ex) {

        }
        // Arguments are passed directly, without a shell, so file names are not interpreted.
        // Debian's ffmpeg (5.1) writes the rotate tag as a counter-clockwise turn, while the app's
        // degrees are clockwise (as MediaMetadataRetriever reports them), so the tag gets 360 - rotate.
        ProcessBuilder pb = new ProcessBuilder(ffmpegPath, "-i", inFile, "-map_metadata", "0",
                "-metadata:s:v", "rotate=" + (360 - rotate) % 360, "-codec", "copy", output);
        // An interrupt while waiting is only logged and the path is still returned; a failure to
        // start ffmpeg returns an empty string instead.
        try {
            final Process process = pb.start();

            new StreamDrainer(process.getErrorStream()).start();
            // Runs on the calling thread, so the file is ready when this method returns
            Thread decodingThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        int status = process.waitFor();
                        AnalyticsModel.getInstance().logLongMessage("file ready");
                    } catch (InterruptedException e) {
                        AnalyticsModel.getInstance().logError("RotateMp4MetaDataFfmpeg Thread rotate", e);
                    }
                }
            }, "Decoding Pipe");
            decodingThread.run();
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("RotateMp4MetaDataFfmpeg rotate", ex);
            output = "";
        }
        return output;
    }
}

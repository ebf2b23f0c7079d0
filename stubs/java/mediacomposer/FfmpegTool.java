// Stand-in for Intel's media-for-mobile (not served here): runs Debian's ffprobe and ffmpeg for the reader and the composer.
package mediacomposer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Probes a media file by running ffprobe with JSON output, keeping the duration, whether the
 * container is an image format, and the first video and first audio stream, with h264 named
 * video/avc and aac named audio/mp4a-latm. run closes the child's input, reads its output to the
 * end, and sends its errors to a temporary log. A non-zero exit throws an IOException carrying the
 * last 500 characters of that log.
 */
final class FfmpegTool {

    /** What ffprobe tells about a source: its first video and first audio stream (null when absent). */
    static final class Probe {
        long durationUs;
        boolean isImage;
        VideoFormatInfo video;
        AudioFormatInfo audio;
    }

    private FfmpegTool() {
    }

    static int known(Integer value, String what) {
        if (value == null) {
            throw new IllegalStateException(what + " not reported by the source");
        }
        return value;
    }

    static Probe probe(String path) throws IOException {
        byte[] out = run("ffprobe", "-v", "error", "-show_format", "-show_streams", "-of", "json", path);
        try {
            JSONObject root = new JSONObject(new String(out, StandardCharsets.UTF_8));
            Probe probe = new Probe();
            JSONObject format = root.optJSONObject("format");
            if (format != null) {
                probe.durationUs = (long) (format.optDouble("duration", 0) * 1e6);
                String name = format.optString("format_name");
                probe.isImage = name.startsWith("image2") || name.endsWith("_pipe");
            }
            JSONArray streams = root.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                String type = s.optString("codec_type");
                String codec = s.optString("codec_name");
                if (type.equals("video") && probe.video == null) {
                    probe.video = new VideoFormatInfo(codec.equals("h264") ? "video/avc" : "video/" + codec, s.optInt("width"), s.optInt("height"));
                    if (s.has("bit_rate")) {
                        probe.video.bitRate = (int) (s.optLong("bit_rate") / 1000);
                    }
                    String[] rate = s.optString("avg_frame_rate", "0/0").split("/");
                    if (rate.length == 2 && !rate[1].equals("0") && !rate[0].equals("0")) {
                        probe.video.frameRate = (int) Math.round(Double.parseDouble(rate[0]) / Double.parseDouble(rate[1]));
                    }
                } else if (type.equals("audio") && probe.audio == null) {
                    probe.audio = new AudioFormatInfo(codec.equals("aac") ? "audio/mp4a-latm" : "audio/" + codec,
                            s.has("sample_rate") ? Integer.valueOf(s.optString("sample_rate")) : null,
                            s.has("channels") ? Integer.valueOf(s.optInt("channels")) : null);
                    if (s.has("bit_rate")) {
                        probe.audio.bitRate = (int) s.optLong("bit_rate");
                    }
                }
            }
            return probe;
        } catch (JSONException e) {
            throw new IOException("ffprobe output not understood for " + path, e);
        }
    }

    /** Runs a command to its end and returns its standard output; a non-zero exit throws with the end of its log. */
    static byte[] run(String... command) throws IOException {
        File log = File.createTempFile("ffmpeg", ".log");
        try {
            Process process = new ProcessBuilder(command).redirectError(log).start();
            process.getOutputStream().close();
            byte[] out = readAll(process.getInputStream());
            int code = waitFor(process);
            if (code != 0) {
                throw new IOException(command[0] + " failed (" + code + "): " + tail(log));
            }
            return out;
        } finally {
            log.delete();
        }
    }

    static int waitFor(Process process) throws IOException {
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The last lines of a log file, for error messages. */
    static String tail(File log) {
        try {
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim();
            return text.length() > 500 ? text.substring(text.length() - 500) : text;
        } catch (IOException e) {
            return "";
        }
    }
}

package analysis;

import android.content.Context;

import app.analysis.AudioDecoder;
import app.analysis.FrameData;
import app.audio.AudioPacket;
import audiostream.FrameReader;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import dispatch.AudioBuffer;
import dispatch.AudioPipeline;
import dispatch.AudioProcessor;
import storage.ExportPaths;

/**
 * Reads a video's (or audio file's) sound from a start position as 16 kHz mono PCM, cuts it into
 * packets and feeds them to AudioAnalyzer, then ends the engine's input. AudioDecoder (MediaCodec)
 * does the decoding; where it cannot open the source, Debian's ffmpeg decodes it instead (its path
 * comes from ExportPaths.getFfmpegFile).
 */
public class AudioGetter {

    static final int SAMPLE_RATE = 16000;
    /**
     * Two bytes per 16-bit mono sample, so 16000 * 2 = 32000 bytes per second of audio.
     */
    static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    // A packet is cut at the first quiet buffer after PACKET_MIN_SEC, and at PACKET_MAX_SEC at the latest.
    static final double PACKET_MIN_SEC = 30.0;
    static final double PACKET_MAX_SEC = 45.0;
    // RMS under which a buffer counts as quiet (about -40 dBFS).
    static final double SILENCE_RMS = 0.01;

    Context context;
    AudioDecoder decoder;
    AudioPipeline pipeline;
    Process ffmpeg;
    volatile boolean stopped = false;

    AudioPacket packet;
    int packetCount = 0;
    long bytesRead = 0;
    long skipBytes = 0;

    public AudioGetter(Context context) {
        this.context = context;
    }

    /**
     * Blocks until the whole audio from startPosition (ms) was read and fed, or until stop().
     */
    public void read(String videoFile, double startPosition) throws Exception {
        decoder = new AudioDecoder();
        try {
            pipeline = decoder.startDecoding(videoFile);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("AudioDecoder", e);
            pipeline = null;
        }
        if (pipeline == null) {
            pipeline = startFfmpeg(videoFile);
        }
        // A stop() during decoder setup returns here, so nothing is fed and the engine's input is
        // not ended.
        if (stopped) return;

        // The start is floored to a whole sample before doubling, so the skip always ends on a
        // sample boundary. For example, 1500 ms gives 24000 samples, which is 48000 bytes. A
        // negative start counts as 0.
        skipBytes = (long) (Math.max(0, startPosition) / 1000.0 * SAMPLE_RATE) * 2;
        bytesRead = 0;
        // The first packet is stamped with the start position, so its transcript times map back to
        // source time.
        packet = newPacket(skipBytes);
        pipeline.addProcessor(new AudioProcessor() {
            @Override
            public boolean process(AudioBuffer audioBuffer) {
                // After stop() no more bytes reach the packet.
                if (stopped) return false;
                addBytes(audioBuffer.getBytes(), audioBuffer.getFloatBuffer());
                return true;
            }

            @Override
            public void processingFinished() {
            }
        });
        pipeline.run();

        // After stop() the tail is dropped and cancel() is not called.
        if (stopped) return;
        // The last partial packet is sent. If no packet was sent at all, an empty one is still
        // fed, so the engine always gets at least one packet.
        if (packet.audio.size() > 0 || packetCount == 0) {
            sendPacket();
        }
        // End of input: the engine may now finish once every packet has its transcript.
        AudioAnalyzer.getInstance().cancel();
    }

    void addBytes(byte[] bytes, float[] samples) {
        int offset = 0;
        if (bytesRead < skipBytes) {
            // This is the part of the buffer that still lies before the start position, capped at
            // the buffer length.
            offset = (int) Math.min(bytes.length, skipBytes - bytesRead);
        }
        // bytesRead counts every source byte, including skipped ones, so it stays a source
        // position for newPacket.
        bytesRead += bytes.length;
        if (offset >= bytes.length) return;
        packet.audio.write(bytes, offset, bytes.length - offset);

        double seconds = packet.getDuration();
        // Quietness is measured over the whole buffer's samples, including any part that was
        // skipped.
        if (seconds >= PACKET_MAX_SEC || (seconds >= PACKET_MIN_SEC && rms(samples) < SILENCE_RMS)) {
            sendPacket();
            // The next packet starts at the source byte right after this buffer.
            packet = newPacket(bytesRead);
        }
    }

    void sendPacket() {
        FrameData frameData = new FrameData();
        frameData.channels = 1;
        frameData.sampleRate = SAMPLE_RATE;
        AudioAnalyzer.getInstance().countChunk(frameData);
        packetCount++;
        AudioAnalyzer.getInstance().feed(packet);
    }

    /**
     * A packet's one time range maps its second 0 to the source second it starts at.
     */
    AudioPacket newPacket(long sourceByte) {
        AudioPacket p = new AudioPacket();
        p.addTimestamp(sourceByte / (double) BYTES_PER_SECOND);
        return p;
    }

    /**
     * Null or empty samples give 0, which counts as quiet.
     */
    static double rms(float[] samples) {
        if (samples == null || samples.length == 0) return 0;
        double sum = 0;
        for (float s : samples) sum += s * s;
        return Math.sqrt(sum / samples.length);
    }

    /**
     * Decodes with ffmpeg to 16-bit mono PCM at 16 kHz on its standard output, read through the
     * decoder's frame reader. The free-user length limit applies here as in AudioDecoder.
     */
    AudioPipeline startFfmpeg(String videoFile) throws Exception {
        // maxFreeDuration is in ms, and ffmpeg's -t takes seconds.
        String limitSec = String.valueOf(VideoProjectManager.getInstance().maxFreeDuration / 1000.0);
        ProcessBuilder pb = new ProcessBuilder(ExportPaths.getFfmpegFile().getPath(),
                "-nostdin", "-v", "error", "-i", videoFile, "-vn", "-t", limitSec,
                "-f", "s16le", "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-");
        // Error output is discarded rather than piped, so an unread stderr pipe cannot fill up and
        // stall ffmpeg.
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        ffmpeg = pb.start();
        // ffmpeg gets no input from this side, matching -nostdin.
        ffmpeg.getOutputStream().close();
        FrameReader reader = decoder.createFrameReader(SAMPLE_RATE, 1, ffmpeg.getInputStream());
        return new AudioPipeline(reader, 2056, 0);
    }

    public void stop() {
        stopped = true;
        if (pipeline != null) {
            pipeline.stop();
        }
        if (decoder != null) {
            try {
                decoder.requestStop();
                decoder.release();
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("AudioGetter stop", e);
            }
        }
        if (ffmpeg != null) {
            ffmpeg.destroy();
        }
    }
}

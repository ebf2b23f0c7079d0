/*
 * Decodes a media source's audio track with MediaCodec into 16 kHz mono 16-bit little-endian PCM
 * written to a PcmSink, whose input side feeds frame readers for an AudioPipeline. startDecoding
 * must run first: it selects the track, records its rate and channel count, and configures and
 * starts a codec with asynchronous callbacks. Each decoded buffer is turned into floats, mixed to
 * mono, brought to 16 kHz and turned back into bytes for the sink. End of stream, or passing the
 * project's duration limit, closes the sink's output and releases the codec and extractor.
 * runDecodeLoop does the same conversion by polling, and playPcm plays the sink through an
 * AudioTrack.
 */
package app.analysis;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import audiostream.AudioConfig;
import audiostream.FrameReader;
import audiostream.StreamFrameReader;
import capture.PcmSink;
import app.audio.AudioUploader;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import com.calbetia.autocapCommon.visual.DisplayModel;
import dispatch.AudioBuffer;
import dispatch.AudioPipeline;
import dispatch.AudioProcessor;
import dsp.Resampler;
import encoding.AudioEncoderConfig;
import encoding.CodecBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioDecoder {

    int targetSampleRate = 16000;
    /**
     * Collects a mono copy of the decoded audio while DisplayModel reports shuffling;
     * uploadCapture hands its bytes to AudioUploader at the end of decoding.
     */
    ByteArrayOutputStream captureBuffer;
    /**
     * Converted PCM is written to this sink's output stream, and its input stream is what the
     * frame readers built in startDecoding and playPcm consume.
     */
    PcmSink recorder;
    OutputStream pcmOutput;
    private MediaExtractor extractor;
    /**
     * Sample rate of the decoded PCM, first taken from the selected track and then replaced when
     * the codec reports a new output format, so the conversion follows what the decoder actually
     * emits.
     */
    private int inputSampleRate = 0;
    /**
     * Channel count of the selected track; it drives downmix, so a value of zero would make the
     * division there throw.
     */
    private int channelCount = 0;
    public int decodedBytes = 0;
    String mimeType;
    /**
     * Running sum of the decoded output buffer sizes, counted before conversion, so it measures
     * codec output rather than bytes written to the sink.
     */
    int totalBytes = 0;

    String logTag = "AudioDecoderAsync";

    /**
     * These wrappers let runDecodeLoop and playPcm be handed to a thread or executor; playPcm
     * reads the recorder, so it needs startDecoding to have run first.
     */
    Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            runDecodeLoop();
        }
    };

    Runnable playbackTask = new Runnable() {
        @Override
        public void run() {
            playPcm();
        }
    };

    /**
     * Checked at the top of each runDecodeLoop iteration; requestStop sets it, and startDecoding
     * clears it.
     */
    private boolean stopRequested;
    private MediaCodec codec;

    /**
     * Describes the sink's PCM to the frame reader: 16-bit samples at the given rate and channel
     * count.
     */
    private AudioConfig buildConfig(int sampleRate, int channels) {
        return new AudioConfig(sampleRate, 16, channels, true, false);
    }

    /**
     * Polling variant of the decode: each pass offers at most one extractor sample to the codec
     * and takes at most one output buffer, with 1000 microsecond timeouts. Unlike the callback
     * path, it resamples straight to 16 kHz. It uses the codec's buffer arrays, so it needs a
     * codec that is started but has no callback installed.
     */
    public void runDecodeLoop() {
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int inputChunk = 0;
        while (!stopRequested) {
            int inputIndex = codec.dequeueInputBuffer(1000);
            if (inputIndex >= 0) {
                // inputChunk turns to 1 once end of stream has been queued, so no more input is
                // read after that while the loop keeps draining output.
                if (inputChunk == 0) {
                    ByteBuffer buffer = codecInputBuffers[inputIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputChunk = 1;
                    } else {
                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                        extractor.advance();
                    }
                }
            }

            // Negative results are status codes handled by the first three cases; any other value
            // is a real buffer index.
            int outputIndex = codec.dequeueOutputBuffer(info, 1000);
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
                    // The cached array goes stale when the codec reports a change, and indexing
                    // the old array would hand back the wrong buffers.
                    codecOutputBuffers = codec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat outputFormat = codec.getOutputFormat();
                    // Later buffers are resampled from this rate, so a codec that emits a
                    // different rate than the container declares is still converted correctly.
                    inputSampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    Log.d("DecodeActivity", "New format " + outputFormat);
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.d("DecodeActivity", "dequeueOutputBuffer timed out!");
                    break;
                default:
                    ByteBuffer buffer = codecOutputBuffers[outputIndex];
                    Log.v("DecodeActivity", "We can't use this buffer but render it due to the API limit, " + buffer);

                    // The bytes are copied out so that the buffer can go back to the codec before
                    // the conversion work is done.
                    byte[] buff = new byte[info.size];
                    buffer.get(buff);
                    buffer.clear();


                    // Conversion chain, for example stereo 44100 Hz: 8820 shorts become 8820
                    // floats, then 4410 mono samples, then about 1600 samples at 16 kHz, then 3200
                    // bytes.
                    float[] fPcmAudio = bytesToFloats(buff, channelCount);
                    fPcmAudio = downmix(fPcmAudio, channelCount, true);

                    fPcmAudio = resample(fPcmAudio, inputSampleRate, 16000);
                    byte[] pcm = floatsToBytes(fPcmAudio);



                    try {
                        pcmOutput.write(pcm);
                    } catch (Exception e) {
                        AnalyticsModel.getInstance().logError("", e);
                    }

                    totalBytes+=info.size;

                    codec.releaseOutputBuffer(outputIndex, false);
                    break;
            }
            // Once the extractor is exhausted, getSampleTime returns -1, so only the end-of-stream
            // flag can end the loop then; before that, the microsecond timestamp is compared with
            // maxFreeDuration scaled by 1000.
            long presentationTimeUs = extractor.getSampleTime();

            // Stop at end of stream or once past the duration limit
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ||
                    presentationTimeUs > VideoProjectManager.getInstance().maxFreeDuration * 1000.0) {
                Log.d("DecodeActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM "+ " total byte size: " + totalBytes);
                requestStop();
                try {
                    pcmOutput.close();
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("", e);
                }
                break;
            }
        }

        // Codec and extractor are nulled after release so that a later call to release() skips
        // them.
        codec.stop();
        codec.release();
        codec = null;

        extractor.release();
        extractor = null;
    }

    /**
     * Reads little-endian signed 16-bit samples and divides them by 32768, giving values in [-1,
     * 1); for example, 16384 becomes 0.5. Interleaved channels stay interleaved.
     */
    public float[] bytesToFloats(byte[] bytes, int numberOfChannels) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();

        // With an odd byte count, the last byte is ignored.
        int sampleCount = (bytes.length) / 2;

        short[] dst = new short[sampleCount];

        shortBuffer.get(dst);

        float[] fsamples = new float[sampleCount];
        for (int i = 0; i < dst.length; i++) {
            fsamples[i] = dst[i] / 32768.f;
        }
        return fsamples;
    }

    /**
     * The null checks make repeated calls harmless; it is also called from the output callback
     * once decoding finishes.
     */
    public void release() {
        if (codec != null) {
            codec.flush();
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }


    /**
     * Keeps every n-th sample, where n is the third argument, starting at index 0, and drops the
     * remainder; for example, 4800 samples with a step of 3 give 1600 samples taken from indices
     * 0, 3, 6 and so on.
     */
    public float[] downsample(float[] data, int sampleRateTarget, int inputSampleRate) {
        int newLength = data.length / inputSampleRate;
        float[] result = new float[newLength];

        for (int i = 0; i < newLength; i++) {
            result[i] = data[i * inputSampleRate];
        }
        return result;
    }

    /**
     * Reduces interleaved audio to mono: with dropOriginal true each frame's channels are
     * averaged, and otherwise only the first channel of each frame is kept.
     */
    public float[] downmix(float[] data, int channels, boolean dropOriginal) {

        // One output sample per frame; for example, 8820 stereo floats give 4410 mono samples.
        float[] result = new float[data.length / channels];

        /*
        Average the samples of each group of channels to reduce to mono.
        */
        if (dropOriginal) {
            int idx = 0;
            while (idx < data.length) {
                if (channels == 2) {
                    // Stereo fast path; for example, left 0.2 and right 0.4 give 0.3.
                    float combinedSample = (data[idx] + data[idx + 1]) / 2.f;
                    result[idx / channels] = combinedSample;
                } else {
                    // For other channel counts, the sum is built in a double before dividing, so a
                    // single channel is copied through unchanged.
                    double combinedSample = 0;
                    for (int channel = 0; channel < channels; channel++) {
                        combinedSample += data[idx + channel];
                    }
                    result[idx / channels] = (float) (combinedSample / channels);
                }
                idx = idx + channels;
            }
        } else {
            /*
            Only take every first sample from every group of channels to reduce from stereo to mono
            */
            int inIdx = 0;
            int outIdx = 0;
            while (inIdx < data.length) {
                result[outIdx] = data[inIdx];
                inIdx = inIdx + channels;
                outIdx = outIdx + 1;
            }
        }

        return result;
    }

    /**
     * Inverse of bytesToFloats: each sample is scaled by 32768, rounded, narrowed to a short and
     * stored little-endian in two bytes.
     */
    public byte[] floatsToBytes(float[] floatArray) {
        byte[] byteArray = new byte[floatArray.length * 2];
        ByteBuffer myByteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < floatArray.length; i++) {
            // For example, 0.5 becomes 16384 (0x4000), written as the bytes 0x00 then 0x40.
            int ixi = (int) (Math.round(floatArray[i] * 32768.f));
            short sshort = (short) ixi;

            myByteBuffer.clear();
            byte[] audioBuffer = myByteBuffer.putShort(sshort).array();

            byteArray[2 * i] = audioBuffer[0];
            byteArray[(2 * i) + 1] = audioBuffer[1];
        }

        return byteArray;
    }

    /**
     * Discards the codec's pending buffers and resets the sink together, so no stale PCM stays
     * behind; it does nothing before a codec exists.
     */
    public void flush() {
        if (codec != null) {
            codec.flush();

            recorder.reset();
        }
    }

    /**
     * Wraps a PCM stream in a frame reader that uses the format from buildConfig.
     */
    public FrameReader createFrameReader(int sampleRate, int channels, InputStream inputStream) {
        return new StreamFrameReader(inputStream, buildConfig(sampleRate, channels));
    }

    /**
     * Builds an AAC decoder format whose csd-0 is the two-byte AudioSpecificConfig: a 5-bit object
     * type (profile), a 4-bit sampling-frequency index and a 4-bit channel configuration.
     */
    public MediaFormat createAacFormat(String mimeType, int profile, int samplingRate, int channelCount) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, samplingRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

        // The following code writes out the csd-0 from samplingFreq and channelCount
        int[] kSamplingFreq = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000 };
        int samplingFreqIndex = -1;

        // The index of the matching rate in this list is the standard sampling-frequency index;
        // for example, 44100 gives 4.
        for(int i = 0; i < 12; i++) {
            if(kSamplingFreq[i] == samplingRate) {
                Log.d("TAG", "kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                samplingFreqIndex = i;
            }
        }

        // A rate that is not in the list has no index, so null is returned, and startDecoding then
        // returns null.
        if (samplingFreqIndex == -1) {
            return null;
        }

        ByteBuffer csd = ByteBuffer.allocate(2);
        // The first byte holds the profile and the top three bits of the index; profile 2 with
        // index 4 gives (2 << 3) | 2 = 0x12.
        csd.put((byte) ((profile << 3) | (samplingFreqIndex >> 1)));

        csd.position(1);
        // The second byte holds the index's low bit and the channel count; index 4 with 2 channels
        // gives 0 | 16 = 0x10.
        csd.put((byte) ((byte) ((samplingFreqIndex << 7) & 0x80) | (channelCount << 3)));
        // Sets the limit to 2 and the position to 0, so the codec reads both bytes.
        csd.flip();
        format.setByteBuffer("csd-0", csd); // add csd-0

        for (int k = 0; k < csd.capacity(); ++k) {
            Log.e("TAG", "csd : " + csd.array()[k]);
        }

        return format;
    }

    /**
     * Converts the sample rate by the ratio target/input, and the output length is truncated; for
     * example, 4410 samples at 44100 Hz to 48000 Hz gives a factor of about 1.088 and 4800
     * samples. A new Resampler is made on every call, so no filter state carries over between
     * buffers.
     */
    public float[] resample(float[] samplesToResample, int inputSampleRate, int sampleRateTarget) {
        Resampler resr = new Resampler(true, 0.1d, 4.d);
        float factor = (float) sampleRateTarget / inputSampleRate;
        int outLength = (int) (samplesToResample.length * factor);
        float[] out = new float[outLength];
        resr.process(factor, samplesToResample, 0, samplesToResample.length,
                false, out, 0, outLength    );
        return out;
    }

    public void uploadCapture() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioUploader.getInstance().saveTestAudio(captureBuffer.toByteArray(), 16000, 1, AudioAnalyzer.getInstance().sampleRate);
            }
        }).start();
    }

    /**
     * Opens the source, configures and starts the codec, and returns a pipeline that reads 16 kHz
     * mono frames from the sink. Any exception is logged and turned into null, so callers must
     * check for null.
     */
    public AudioPipeline startDecoding(String source) {

        try {

            stopRequested = false;
            MediaFormat audioFormat = null;


            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(source);
                // Only the first track whose MIME type starts with audio/ is selected; its rate
                // and channel count seed the conversion. With no audio track, nothing is selected
                // and mimeType stays unset.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        audioFormat = format;
                        mimeType = mime;
                        extractor.selectTrack(i);
                        Log.d("TAG", "format : " + format);
                        ByteBuffer csdbb = format.getByteBuffer("csd-0");
                        if (csdbb != null) {
                            for (int k = 0; k < csdbb.capacity(); ++k) {
                                Log.e("TAG", "csd : " + csdbb.array()[k]);
                            }
                        }
                        inputSampleRate  = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                        break;
                    }
                }
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("set mExtractor ",e);
                throw e;
            }

            if (audioFormat != null) {
                try {
                    AudioAnalyzer.getInstance().sampleRate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                } catch (Exception ignored) {
                }
            }

            // Sources that are not of video origin use track 0's own format and an encoder-config
            // CodecBuilder; video-origin sources get an AAC LC (profile 2) format built from the
            // track's rate and channels.
            MediaFormat format = !VideoProjectManager.getInstance().getProject().isVideoOrigin() ?
                    extractor.getTrackFormat(0) :
                    createAacFormat(mimeType, 2, inputSampleRate, channelCount);


            if (format == null) return null;

            // The codec choice must match the format chosen just above.
            if (!VideoProjectManager.getInstance().getProject().isVideoOrigin()) {
                CodecBuilder cb = new CodecBuilder();

                cb.configure(new AudioEncoderConfig(format), null, 0);

                codec = cb.getCodec();

            } else {
                codec = MediaCodec.createDecoderByType(mimeType);
                codec.configure(format, null, null, 0);
            }


            // The sink and the capture buffer are created before the codec is checked, so the
            // callbacks always find them set.
            recorder = new PcmSink();
            recorder.active = true;
            pcmOutput = recorder.getOutputStream();
            captureBuffer = new ByteArrayOutputStream();

            if (codec == null) {
                Log.e("DecodeActivity", "Can't find video info!");
                throw new Exception("no decoder");
            }

            // Set the callback before start(); decoding then runs asynchronously.
            codec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onError(MediaCodec mc, MediaCodec.CodecException e) {
                    AnalyticsModel.getInstance().logError("", e);
                }

                @Override
                public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
                    try {
                        ByteBuffer buffer = mediaCodec.getInputBuffer(i);
                        // fill inputBuffer with valid data
                        int sampleSize = extractor.readSampleData(buffer, 0); //returns the sample size (or -1 if end of stream)
                        long presentationTimeUs = extractor.getSampleTime();
                        if (sampleSize < 0) {
                            mediaCodec.queueInputBuffer(i, 0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            mediaCodec.queueInputBuffer(i, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance(); //extractor is a MediaExtractor

                        }
                    } catch (Exception e) {
                        AnalyticsModel.getInstance().logError("onInputBufferAvailable",e);
                    }

                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                    try {
                        ByteBuffer buffer = codec.getOutputBuffer(index);

                        byte[] buff = new byte[info.size - info.offset];

                        int ps = buffer.position();
                        buffer.get(buff);
                        buffer.clear();

                        totalBytes += info.size;

                        // The buffer can go back early because its bytes were already copied into
                        // buff.
                        codec.releaseOutputBuffer(index, false);

                        float[] fPcmAudio = bytesToFloats(buff, channelCount);
                        fPcmAudio = downmix(fPcmAudio, channelCount, true);
                        float[] monoAudio = fPcmAudio;

                        // Rates that are multiples of 16000 are only decimated; for example, 48000
                        // keeps every third sample. Other rates above 32000 are resampled to 48000
                        // first: 44100 Hz, 4410 samples, becomes 4800 and then 1600.
                        if (inputSampleRate % 16000 == 0) {
                            int skipFactor = inputSampleRate / 16000;
                            fPcmAudio = downsample(fPcmAudio, inputSampleRate, skipFactor);
                        } else {
                            if (inputSampleRate > 32000) {
                                fPcmAudio = resample(fPcmAudio, inputSampleRate, 48000);
                                fPcmAudio = downsample(fPcmAudio, 48000, 3);
                            } else {
                                // Between 16000 and 32000, for example 22050 or 24000, the audio
                                // is resampled to 32000 and every second sample is kept; 16000 and
                                // below is resampled straight to 16000.
                                if (inputSampleRate > 16000) {
                                    fPcmAudio = resample(fPcmAudio, inputSampleRate, 32000);
                                    fPcmAudio = downsample(fPcmAudio, 32000, 2);
                                } else {
                                    fPcmAudio = resample(fPcmAudio, inputSampleRate, 16000);
                                }
                            }
                        }


                        byte[] pcm = floatsToBytes(fPcmAudio);
                        if (DisplayModel.getInstance().isShuffling) {
                            try {

                                // The capture copy keeps every third sample of the mono audio at
                                // the decoder's rate, before the 16 kHz conversion.
                                float[] captureSamples = downsample(monoAudio, inputSampleRate, 3);

                                byte[] captureBytes = floatsToBytes(captureSamples);

                                captureBuffer.write(captureBytes);

                            } catch (Exception ignored) {
                            }
                        }

                        try {
                            pcmOutput.write(pcm);
                        } catch (Exception ignored) {
                        }

                        // Same stop test as in runDecodeLoop: once the extractor is exhausted its
                        // time is -1, so only the end-of-stream flag can stop decoding.
                        long presentationTimeUs = extractor.getSampleTime();

                        // Stop at end of stream or once past the duration limit
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ||
                                presentationTimeUs > VideoProjectManager.getInstance().maxFreeDuration * 1000.0) {
                            if (DisplayModel.getInstance().isShuffling) {
                                uploadCapture();
                            }
                            Log.d("DecodeActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");

                            pcmOutput.close();
                            captureBuffer.close();

                            // Closing the streams and releasing the codec inside its own callback
                            // ends decoding; since release() nulls the fields, a second
                            // end-of-stream callback would only reach the catch.
                            release();
                        }
                    } catch (Exception ex) {
                        AnalyticsModel.getInstance().logError("", ex);
                    }
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    // Subsequent data will conform to new format.
                    MediaFormat format2 = codec.getOutputFormat();

                    Log.d(logTag, "New format " + format2);
                    inputSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            });

            // Buffers start arriving through the callbacks on the codec's thread once it is
            // started, while startDecoding returns the reading pipeline right away.
            codec.start();

        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("AudioDispatcher startPlay",e);
            return null;
        }

        // Reached only after setup succeeded, so recorder is set here.
        return new AudioPipeline(createFrameReader(16000, 1, recorder.getInputStream()),
                2056, 0);
    }

    /**
     * Only runDecodeLoop reads the flag; the callback path stops by itself at end of stream.
     */
    public void requestStop() {
        stopRequested = true;
    }


    /**
     * Plays the sink's 16 kHz mono PCM through a streaming AudioTrack; recorder must already
     * exist, so startDecoding has to be called first.
     */
    public void playPcm() {

        AudioPipeline audioPipeline = new AudioPipeline(createFrameReader(16000, 1, recorder.getInputStream()),
                2056, 0);

        Log.i(logTag, "getFrameSize " + audioPipeline.getFormat().getFrameSize());

        audioPipeline.addProcessor(new AudioProcessor() {
            // AudioTrack's smallest valid buffer for 16 kHz mono 16-bit output, used as the
            // track's buffer size.
            int minBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                    AudioTrack.MODE_STREAM);

            boolean fPlay = false;

            int byteCount = 0;
            int eventCount = 0;

            @Override
            public boolean process(AudioBuffer audioBuffer) {

                // The track starts on the first buffer, so nothing plays before data arrives.
                if (!fPlay) {
                    fPlay = true;

                    audioTrack.play();
                }

                // The length is getBufferSize() times 2, which treats the size as a count of
                // 16-bit samples.
                audioTrack.write(audioBuffer.getBytes(), 0, audioBuffer.getBufferSize() * 2);

                byteCount += audioBuffer.getBufferSize();

                Log.i(logTag, " AudioProcessor  audioTrack byte size: " + byteCount + " events: " + eventCount);

                eventCount++;

                return true;
            }

            @Override
            public void processingFinished() {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;

                Log.i(logTag, " AudioProcessor  audioTrack byte size: " + byteCount);

            }
        });
        audioPipeline.run();
    }
}

// Stand-in for Google's Cloud Speech-to-Text server (gRPC service google.cloud.speech.v1.Speech), which
// can't be had here. It answers Recognize, the call GoogleSpeechService makes: the request's 16-bit mono
// PCM is written to a WAV file, Debian's pocketsphinx_continuous (-time yes) transcribes it with its
// English model whatever the language code, and the answer is one result whose alternative holds the
// transcript and each word with its start and end time in the audio, as Google's does; audio with no
// words gets an answer with no results. The tests start it on a free port and point the app's
// speech.host / speech.port / speech.plaintext settings at it.
package speechserver;

import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.RecognizeRequest;
import com.google.cloud.speech.v1.RecognizeResponse;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.SpeechRecognitionResult;
import com.google.cloud.speech.v1.WordInfo;
import com.google.protobuf.Duration;

import io.grpc.InsecureServerCredentials;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class SpeechServer {

    static final String SERVICE = "google.cloud.speech.v1.Speech";
    static final MethodDescriptor<RecognizeRequest, RecognizeResponse> RECOGNIZE =
            MethodDescriptor.<RecognizeRequest, RecognizeResponse>newBuilder()
                    .setType(MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE, "Recognize"))
                    .setRequestMarshaller(ProtoUtils.marshaller(RecognizeRequest.getDefaultInstance()))
                    .setResponseMarshaller(ProtoUtils.marshaller(RecognizeResponse.getDefaultInstance()))
                    .build();

    /** Starts serving on the port (0 takes a free one, which the returned server's getPort() tells). */
    public static Server start(int port) throws IOException {
        ServerServiceDefinition speech = ServerServiceDefinition.builder(SERVICE)
                .addMethod(RECOGNIZE, ServerCalls.asyncUnaryCall(SpeechServer::recognize))
                .build();
        return OkHttpServerBuilder.forPort(port, InsecureServerCredentials.create()).addService(speech).build().start();
    }

    static void recognize(RecognizeRequest request, StreamObserver<RecognizeResponse> answer) {
        try {
            RecognitionConfig config = request.getConfig();
            File wav = File.createTempFile("recognize", ".wav");
            try {
                // The config's encoding and audio channel count are not read, so the content is
                // always taken as 16-bit mono PCM; Google's service decodes it by the encoding and
                // channel count the config gives.
                writeWav(wav, request.getAudio().getContent().toByteArray(), config.getSampleRateHertz());
                answer.onNext(transcribe(wav, config.getSampleRateHertz()));
            } finally {
                wav.delete();
            }
            answer.onCompleted();
        } catch (Exception e) {
            answer.onError(Status.INTERNAL.withDescription(String.valueOf(e.getMessage())).asException());
        }
    }

    static void writeWav(File wav, byte[] pcm, int sampleRate) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (OutputStream out = Files.newOutputStream(wav.toPath())) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    /** pocketsphinx's timed words ("word start end probability" lines), fillers and silences left out. */
    static RecognizeResponse transcribe(File wav, int sampleRate) throws Exception {
        Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(), "-time", "yes",
                "-samprate", String.valueOf(sampleRate)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        SpeechRecognitionAlternative.Builder alternative = SpeechRecognitionAlternative.newBuilder();
        StringBuilder transcript = new StringBuilder();
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = lines.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length != 4 || parts[0].startsWith("<") || parts[0].startsWith("[") || parts[0].startsWith("++")) {
                    continue;
                }
                double start, end;
                try {
                    start = Double.parseDouble(parts[1]);
                    end = Double.parseDouble(parts[2]);
                } catch (NumberFormatException e) {
                    continue;
                }
                // "word(2)" is the word's second pronunciation.
                String word = parts[0].replaceAll("\\(\\d+\\)$", "");
                // Word times are added for every request, whereas Google's service gives them only
                // when the config enables word time offsets.
                alternative.addWords(WordInfo.newBuilder().setWord(word).setStartTime(duration(start)).setEndTime(duration(end)));
                transcript.append(transcript.length() > 0 ? " " : "").append(word);
            }
        }
        p.waitFor();
        if (alternative.getWordsCount() == 0) {
            return RecognizeResponse.getDefaultInstance();
        }
        alternative.setTranscript(transcript.toString());
        return RecognizeResponse.newBuilder().addResults(SpeechRecognitionResult.newBuilder().addAlternatives(alternative)).build();
    }

    static Duration duration(double seconds) {
        long whole = (long) seconds;
        return Duration.newBuilder().setSeconds(whole).setNanos((int) Math.round((seconds - whole) * 1e9)).build();
    }
}

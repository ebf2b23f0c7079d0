/*
 * Writes raw PCM bytes out as WAV files and then either saves them under the Movies directory or
 * places them in the cache directory and hands them to AnalyticsModel for upload. A single shared
 * instance holds an Android Context, and setContext must be called before any method that reads
 * directories from it. The save methods build a folder path from ExportPaths plus the project's
 * created_time_id. Every public method catches exceptions and logs them through AnalyticsModel
 * instead of throwing them.
 */
package app.audio;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;

import storage.ExportPaths;
import com.google.cloud.speech.v1.WordInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class AudioUploader {

    private static AudioUploader main = null;
    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static AudioUploader getInstance() {
        if(main == null){
            main = new AudioUploader();
        }
        return main;
    }


    /**
     * Stays null until setContext is called; a save or temp-file method run before that fails
     * inside its try block and the failure is only logged.
     */
    Context context;


    /**
     * Writes a 44-byte header and then the data; sample rate, channel count, block align and bit
     * depth are fixed at 16000 Hz, mono, 2 and 16, and only ByteRate varies.
     */
    private void writeWavFile(byte[] data, File file) throws IOException {
        DataOutputStream output = null;
        try {
            output = new DataOutputStream(new FileOutputStream(file));

            // WAVE header

            writeFourCC(output, "RIFF"); // ChunkID
            // ChunkSize is the file length minus the 8 bytes of the RIFF id and size fields, so
            // 32000 data bytes give 32036.
            writeInt32(output, (36 + data.length)); // ChunkSize
            writeFourCC(output, "WAVE"); // Format
            writeFourCC(output, "fmt "); // Subchunk1ID
            writeInt32(output, 16); // Subchunk1Size
            writeInt16(output, (short) 1); // AudioFormat
            writeInt16(output, (short) 1); // NumChannels
            writeInt32(output, 16000); // SampleRate
            // ByteRate = 16000 * 1 * 2 = mono * 16 bit
            int bitrate =
                    AudioAnalyzer.getInstance().sampleRate > 0 ?
                            AudioAnalyzer.getInstance().sampleRate : 32000;
            writeInt32(output, bitrate); // ByteRate
            writeInt16(output, (short) 2); // BlockAlign
            writeInt16(output, (short) 16); // BitsPerSample
            writeFourCC(output, "data"); // Subchunk2ID
            writeInt32(output, data.length); // Subchunk2Size

            output.write(data);
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Uses the same header layout as writeWavFile, but the caller supplies the rate, channel count
     * and byte rate; block align and bits per sample stay at 2 and 16.
     */
    private void writeWavFileWithFormat(byte[] data, File file, int rate, int channels, int bitrate) throws IOException {
        DataOutputStream output = null;
        try {
            output = new DataOutputStream(new FileOutputStream(file));

            // WAVE header

            writeFourCC(output, "RIFF"); // ChunkID
            writeInt32(output, (36 + data.length)); // ChunkSize
            writeFourCC(output, "WAVE"); // Format
            writeFourCC(output, "fmt "); // Subchunk1ID
            writeInt32(output, 16); // Subchunk1Size
            writeInt16(output, (short) 1); // AudioFormat
            writeInt16(output, (short) channels); // NumChannels
            writeInt32(output, rate); // SampleRate
            writeInt32(output, bitrate); // ByteRate
            writeInt16(output, (short) 2); // BlockAlign
            writeInt16(output, (short) 16); // BitsPerSample
            writeFourCC(output, "data"); // Subchunk2ID
            writeInt32(output, data.length); // Subchunk2Size

            output.write(data);
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    // Little-endian 32-bit value
    private void writeInt32(DataOutputStream output, int value) throws IOException {
        // DataOutputStream.write(int) keeps only the low 8 bits, so writing the value shifted by
        // 0, 8, 16 and 24 gives little-endian bytes; 16000 (0x3E80) comes out as 0x80, 0x3E, 0x00,
        // 0x00.
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    // Little-endian 16-bit value
    private void writeInt16(DataOutputStream output, short value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
    }

    private void writeFourCC(DataOutputStream output, String fourCC) throws IOException {
        for (int i = 0; i < fourCC.length(); i++) {
            // Each char becomes one byte, so only ASCII tags come out intact.
            output.write(fourCC.charAt(i));
        }
    }


    /**
     * The file name records the format, so rate 44100, 2 channels and byte rate 176400 produce
     * audiotest__buff_44100_2_176400.wav.
     */
    public File saveTestAudio(byte[] data, int rate, int channels, int bitrate){
        try{

            String dateTime = "_buff_"+ rate + "_" + channels + "_" + bitrate;

            String dirPath;
            // On API levels above Q the folder goes under the app-specific external Movies
            // directory; on earlier levels it goes under the public Movies directory.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                AnalyticsModel.getInstance().logMessage("android 11 file name" );
                dirPath = ExportPaths.getDirectoryPath(new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), ExportPaths.getFolderName(context)));
            }
            else{
                dirPath = ExportPaths.getChildDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ExportPaths.getFolderName(context));
            }

            // Each project gets its own subfolder, named by its created_time_id.
            dirPath += "//" + VideoProjectManager.getInstance().getProject().created_time_id;

            final String uploadPath = ExportPaths.getDirectoryPath(new File(dirPath)) + "//audiotest_" + dateTime + ".wav";
            File file = new File(uploadPath);
            // Deletes any earlier file with the same name so the new write replaces it.
            if (file.exists()) {
                file.delete();
            }
            this.writeWavFileWithFormat(data, file, rate, channels, bitrate);
            return file;
        }
        catch (Exception e){
            // Every failure ends up here and the method returns null.
            AnalyticsModel.getInstance().logError("", e);
        }
        return null;
    }



    /**
     * Names the file by the packet's index alone, so saving two packets with the same index in one
     * project leaves only the later one.
     */
    public File saveAudioPack(AudioPacket audioPacket){
        try{

            String dateTime = VideoProjectManager.getInstance().getProject().created_time_id;
            int num = audioPacket.index;

            String dirPath;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                AnalyticsModel.getInstance().logMessage("android 11 file name" );
                dirPath = ExportPaths.getDirectoryPath(new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), ExportPaths.getFolderName(context)));
            }
            else{
                dirPath = ExportPaths.getChildDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ExportPaths.getFolderName(context));
            }

            dirPath += "//" + VideoProjectManager.getInstance().getProject().created_time_id;

            final String uploadPath = ExportPaths.getDirectoryPath(new File(dirPath)) + "//audiopack_" + audioPacket.index
                    + ".wav";
            File file = new File(uploadPath);
            if (file.exists()) {
                file.delete();
            }

            // Copies the audio bytes written so far; bytes added to the packet later do not reach
            // the file.
            byte[] data = audioPacket.audio.toByteArray();
            this.writeWavFile(data, file);
            return file;
        }
        catch (Exception e){
            AnalyticsModel.getInstance().logError("", e);
        }
        return null;
    }


    /**
     * createTempFile adds a unique suffix in the cache directory, and the file is marked for
     * deletion when the VM exits. If writing fails, the method returns whatever temp holds at that
     * point.
     */
    public File createTempWav(String name, AudioPacket audioPacket){
        File temp = null;
        try {
            temp = File.createTempFile(name, ".wav", context.getCacheDir());
            temp.deleteOnExit();
            byte[] data = audioPacket.audio.toByteArray();
            this.writeWavFile(data, temp);
            return temp;
        }
        catch (Exception e){
            AnalyticsModel.getInstance().logError("msg", e);
        }
        return temp;
    }

    public File createTempTextFile(String name, String text){
        File temp = null;
        try {
            temp = File.createTempFile(name, "txt", context.getCacheDir());
            temp.deleteOnExit();
            FileWriter writer = new FileWriter(temp);
            writer.write(text);
            writer.flush();
            writer.close();
            return temp;
        }
        catch (Exception e){
            AnalyticsModel.getInstance().logError("msg", e);
        }
        return temp;
    }

    /**
     * Builds one name from the project id, the packet duration in seconds, the end second of the
     * last recognised word (or "none") and the number of timestamp pairs, for example
     * <id>_2.5_3_1. It then uploads a WAV file and a text file under that same name so the two can
     * be matched.
     */
    public void logSegmentFiles(AudioPacket audioPacket, String lastText, List<WordInfo> txt){
        try {
            // getSeconds returns only whole seconds of the protobuf Duration, so an end time of
            // 3.7 s shows as 3.
            String time = txt != null && txt.size() > 0 ? String.valueOf(txt.get(txt.size() - 1).getEndTime().getSeconds()) : "none";
            String name = VideoProjectManager.getInstance().getProject().created_time_id + "_" + audioPacket.getDuration() + "_"
                    + time + "_" + String.valueOf(audioPacket.pairs.size());
            File wavFile = createTempWav(name, audioPacket);
            if(lastText == null){
                // A null transcript is uploaded as the literal text none.
                lastText = "none";
            }

            File textFile = createTempTextFile(name, lastText);
            AnalyticsModel.getInstance().uploadAudioWav(name, wavFile);
            AnalyticsModel.getInstance().uploadAudioText(name, textFile);
        }
        catch (Exception e){
            AnalyticsModel.getInstance().logError("", e);
        }
    }

    /**
     * Returns true as soon as the upload call has been issued, without waiting for its callback;
     * it returns false only when an exception is thrown before that.
     */
    public boolean logAudioFile(AudioPacket audioPacket, String code, String fileName) {

        try{
            String dateTime = VideoProjectManager.getInstance().getProject().created_time_id + "_" + audioPacket.index;
            File wavFile = createTempWav(dateTime, audioPacket);
            AnalyticsModel.getInstance().uploadFileWithCallback(audioPacket, code, wavFile, fileName);
            return true;
        }
        catch (Exception e){
            AnalyticsModel.getInstance().logError("", e);
        }
        return false;
    }


    public void setContext(Context context){
        this.context = context;
    }
}

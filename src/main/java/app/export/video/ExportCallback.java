/*
 * Receives an export's integer progress, its output path on completion, or its failure.
 */
package app.export.video;

public interface ExportCallback {
    void onProgress(int percent);
    void onComplete(String outputPath);
    void onError(Exception e);
}

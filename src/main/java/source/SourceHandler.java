package source;

/**
 * Where the media of a new project comes from (gallery, camera, recording, teleprompter); the
 * home screen keeps the pending one.
 */
public interface SourceHandler {
}

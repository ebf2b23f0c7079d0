// Stand-in for Intel's media-for-mobile (not served here): the type of an audio-only media source.
package mediasource;

/**
 * Callers only test a pending tag against this type; the composer here never hands one out.
 */
public class AudioMediaSource {
}

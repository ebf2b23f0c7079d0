package interpolation;

/**
 * Linear interpolation over time for word animations.
 */
public class Interpolator {

    /**
     * The value between from and to after elapsed of duration. Example: elapsed 50 of 100 from
     * 0.01 to 1 gives 0.505.
     */
    public static float interpolate(long elapsed, float from, float to, long duration) {
        return from + (to - from) * ((float) elapsed / duration);
    }
}

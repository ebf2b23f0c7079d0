// Stand-in for the TarsosDSP-like audio pipeline (not served here): sample-rate conversion of float samples.
package dsp;

public class Resampler {
    private final double minFactor;
    private final double maxFactor;

    /**
     * The factor given to process must lie between minFactor and maxFactor.
     */
    public Resampler(boolean highQuality, double minFactor, double maxFactor) {
        if (minFactor <= 0.0 || maxFactor <= 0.0 || minFactor > maxFactor) {
            throw new IllegalArgumentException("minFactor and maxFactor must be positive, minFactor <= maxFactor");
        }
        this.minFactor = minFactor;
        this.maxFactor = maxFactor;
    }

    /**
     * Writes up to outLen samples at factor (output rate / input rate) times the input's rate.
     * Upsampling interpolates linearly; downsampling averages the input span of each output
     * sample, which keeps most of the aliasing out. Returns true when all input was used.
     */
    public boolean process(double factor, float[] in, int inOff, int inLen, boolean lastBatch,
                           float[] out, int outOff, int outLen) {
        if (factor < minFactor || factor > maxFactor) {
            throw new IllegalArgumentException("factor " + factor + " is not between minFactor and maxFactor");
        }
        if (inLen == 0) {
            return true;
        }
        double step = 1.0 / factor;
        int produced = 0;
        for (int i = 0; i < outLen; i++) {
            double pos = i * step;
            if (pos > inLen - 1) {
                break;
            }
            float value;
            if (step > 1.0) {
                int from = (int) Math.floor(pos);
                int to = Math.min(inLen, (int) Math.floor(pos + step));
                double sum = 0;
                for (int k = from; k < to; k++) {
                    sum += in[inOff + k];
                }
                value = (float) (sum / Math.max(1, to - from));
            } else {
                int k = (int) Math.floor(pos);
                double frac = pos - k;
                float a = in[inOff + k];
                float b = k + 1 < inLen ? in[inOff + k + 1] : a;
                value = (float) (a + (b - a) * frac);
            }
            out[outOff + i] = value;
            produced++;
        }
        return produced * step >= inLen - 1;
    }
}

// Stand-in for Intel's media-for-mobile (not served here): turns the source video by a multiple of 90 degrees.
package effects;

import android.content.Context;

import com.calbetia.autocapCommon.m4m.domain.FileSegment;

public class RotationConfig {
    public final int degrees;
    public final Context renderContext;
    public FileSegment segment;

    public RotationConfig(int degrees, Context renderContext) {
        this.degrees = degrees;
        this.renderContext = renderContext;
    }

    public void setSegment(FileSegment segment) {
        this.segment = segment;
    }
}

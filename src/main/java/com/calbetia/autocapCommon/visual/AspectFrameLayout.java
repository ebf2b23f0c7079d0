package com.calbetia.autocapCommon.visual;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width-to-height ratio: it shrinks one side of the space it is given
 * so the ratio holds. A ratio of 0 or less (the default) measures like a plain FrameLayout.
 */
public class AspectFrameLayout extends FrameLayout {

    private double targetAspect = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        // Layout is requested only when the ratio actually changes.
        if (targetAspect != aspectRatio) {
            targetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetAspect > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
            int horizPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            // The ratio applies to the area inside the padding. The padding is added back before
            // the new specs are made.
            initialWidth -= horizPadding;
            initialHeight -= vertPadding;
            // Without positive space on both sides the given specs are kept, for example when the
            // size is unspecified (0).
            if (initialWidth > 0 && initialHeight > 0) {
                double viewAspectRatio = (double) initialWidth / initialHeight;
                // Worked example: target 16/9 ≈ 1.778, space 1080×1920, view ratio 0.5625. The
                // difference is 1.778 / 0.5625 − 1 ≈ 2.16 > 0, so the height becomes 1080 / 1.778
                // = 607.
                double aspectDiff = targetAspect / viewAspectRatio - 1;
                // Already close enough: keep the given size.
                if (Math.abs(aspectDiff) > 0.01) {
                    if (aspectDiff > 0) {
                        // Too tall for the ratio: narrow the height.
                        initialHeight = (int) (initialWidth / targetAspect);
                    } else {
                        // Too wide for the ratio: narrow the width.
                        initialWidth = (int) (initialHeight * targetAspect);
                    }
                    initialWidth += horizPadding;
                    initialHeight += vertPadding;
                    // Both sides become EXACTLY, whatever modes were given, so the children
                    // measure against the fixed box.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

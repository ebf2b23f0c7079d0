/*
 * Paints soft shadow gradients onto a Canvas: radial ones around an arc and linear ones along a
 * rectangle. Each fades one base color through three alpha levels down to transparent.
 * updateColors sets those shades, and each draw call builds a new gradient shader and draws under
 * the caller's matrix between save and restore. Both draw methods change the RectF they are given.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {

  private final Path path = new Path();
  private final Paint pathPaint = new Paint();
  private final Paint centerPaint = new Paint();
  private final Paint blurPaint;
  private final Paint linearPaint;
  private int startColor;
  private int midColor;
  private int endColor;

  /**
   * These stop arrays are static, so every instance shares them, and each draw call overwrites
   * them before using them.
   */
  private static final int[] threeStopColors = new int[3];
  private static final float[] threeStopPositions = new float[] { 0f, .5f, 1f };
  private static final int[] fourStopColors = new int[4];
  private static final float[] fourStopPositions = new float[] { 0f, 0f, .5f, 1f };

  public ShadowRenderer() {
    this(Color.BLACK);
  }

  public ShadowRenderer(int color) {
    updateColors(color);

    // A transparent paint lets drawPath draw the arc wedge without leaving anything visible.
    pathPaint.setColor(Color.TRANSPARENT);
    blurPaint = new Paint(Paint.DITHER_FLAG);
    blurPaint.setStyle(Paint.Style.FILL);
    linearPaint = new Paint(blurPaint);
  }

  /**
   * Draws a radial shadow around an arc of the given bounds; a negative sweep angle draws it inset.
   */
  public void drawRadialShadow(
    Canvas canvas,
    Matrix matrix,
    RectF bounds,
    int radius,
    float startAngle,
    float sweepAngle
  ) {
      // A negative sweep selects the inset case, which neither rebuilds the wedge path nor
      // enlarges the bounds.
      boolean inset = sweepAngle < 0 ? true : false;
      
      Path shadowPath = path;
      float shadowRadius;

      if (inset) {
        // The inset case reverses the color order so the darkest shade sits at the outer edge.
        fourStopColors[0] = 0;
        fourStopColors[1] = endColor;
        fourStopColors[2] = midColor;
        fourStopColors[3] = startColor;
      } 
      else
      {
        path.rewind();
        path.moveTo(bounds.centerX(), bounds.centerY());
        path.arcTo(bounds, startAngle, sweepAngle);
        path.close();

        // Grows the caller's bounds by radius on every side so the gradient covers the shadow band
        // outside the arc.
        bounds.inset(-radius, -radius);

        fourStopColors[0] = 0;
        fourStopColors[1] = startColor;
        fourStopColors[2] = midColor;
        fourStopColors[3] = endColor;
      }

      shadowRadius = bounds.width() / 2.0f;

      if (shadowRadius <= 0) {
        return;
      }

      // Sets where the shadow begins as a fraction of the outer radius. With bounds 20 wide after
      // growing by radius 4, shadowRadius is 10 and the ratio is 0.6, so the stops fall at 0, 0.6,
      // 0.8 and 1, and the area inside 0.6 stays transparent.
      float shadowRatio = 1 - radius / shadowRadius;
      fourStopPositions[1] = shadowRatio;
      fourStopPositions[2] = shadowRatio + ((1 - shadowRatio) / 2);
        
      RadialGradient radialGradient = new RadialGradient(
            bounds.centerX(),
            bounds.centerY(),
            shadowRadius,
            fourStopColors,
            fourStopPositions,
            Shader.TileMode.CLAMP
        );

        blurPaint.setShader(radialGradient);

        canvas.save();
        canvas.concat(matrix);
        // Scales the y axis by height over width so the circular gradient fills bounds that are
        // not square.
        canvas.scale(1, bounds.height() / bounds.width());
        
        if (!inset) {
            // Clips out the arc wedge so the shadow is drawn only outside the shape.
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawPath(shadowPath, pathPaint);
        }
        
        canvas.drawArc(bounds, startAngle, sweepAngle, true, blurPaint);
        canvas.restore();
    }

  public void drawLinearShadow(Canvas canvas, Matrix matrix, RectF bounds, int rightOffset) {
    // The net effect raises top by rightOffset and leaves bottom where it was; top 10 and bottom
    // 20 with an offset of 5 become top 5 and bottom 20.
    bounds.bottom += rightOffset;
    bounds.offset(0, -rightOffset);

    // The gradient runs vertically from transparent at the top to startColor at the bottom.
    threeStopColors[0] = endColor;
    threeStopColors[1] = midColor;
    threeStopColors[2] = startColor;

    LinearGradient linearGradient = new LinearGradient(
        bounds.left,
        bounds.top,
        bounds.left,
        bounds.bottom,
        threeStopColors,
        threeStopPositions,
        Shader.TileMode.CLAMP
    );

    linearPaint.setShader(linearGradient);

    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(bounds, linearPaint);
    canvas.restore();
  }

  public Paint getCenterPaint() {
    return centerPaint;
  }

  public void updateColors(int color) {
    // The same color at decreasing alpha levels
    startColor = ColorUtils.setAlphaComponent(color, 68);
    midColor = ColorUtils.setAlphaComponent(color, 20);
    endColor = ColorUtils.setAlphaComponent(color, 0);
    centerPaint.setColor(startColor);
  }
}

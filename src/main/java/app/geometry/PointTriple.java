/*
 * Holds three points; the setters change those PointF objects in place, so a point obtained from a
 * getter sees later changes.
 */
package app.geometry;

import android.graphics.PointF;

public class PointTriple {

    private final PointF first;
    private final PointF second;
    private final PointF third;

    public PointTriple() {
        first = new PointF();
        second = new PointF();
        third = new PointF();
    }

    /**
     * Keeps the given objects themselves, so later setter calls also change the caller's points.
     */
    public PointTriple(PointF first, PointF second, PointF third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public PointF getFirst() {
        return first;
    }

    public PointF getSecond() {
        return second;
    }

    public PointF getThird() {
        return third;
    }

    public void setFirst(float x, float y) {
        first.set(x, y);
    }

    public void setSecond(float x, float y) {
        second.set(x, y);
    }

    public void setThird(float x, float y) {
        third.set(x, y);
    }
}

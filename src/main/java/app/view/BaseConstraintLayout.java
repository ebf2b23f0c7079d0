/*
 * Abstract ConstraintLayout that also implements LayoutBehavior, with a static enabled flag shared
 * by every subclass.
 */
package app.view;

import app.core.LayoutBehavior;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements LayoutBehavior {
  public static boolean enabled;

  protected BaseConstraintLayout() {
    // Passes null for both the context and the attribute set.
    super(null, null);
  }
}

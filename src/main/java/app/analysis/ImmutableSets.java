/*
 * Builds an unmodifiable set that rejects null elements and duplicate elements.
 */
package app.analysis;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSets {

  public static Set of(Object... e) {
    HashSet s = new HashSet(e.length);

    for (Object ee : e) {
      Objects.requireNonNull(ee);
      // add returns false when an equal element is already present.
      if (!s.add(ee)) {
        throw new IllegalArgumentException("duplicate element: " + ee);
      }
    }

    return Collections.unmodifiableSet(s);
  }
}

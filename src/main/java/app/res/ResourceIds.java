/*
 * Holds a single resource identifier as an int constant, which the compiler can inline into
 * callers.
 */
package app.res;

public abstract class ResourceIds {

  public static final int resourceId = 2131363186;
}

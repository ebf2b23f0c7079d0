/*
 * Predicate that decides whether a given string matches.
 */
package app.filter;

public interface StringFilter {
  public boolean matches(String input);
}

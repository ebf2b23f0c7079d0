/*
 * Receives position, timestamp and visibility changes for display settings.
 */
package app.ui;

public interface DisplaySettingsListener {
  public void onPosition(int x, int y);

  public void onTimestamp(long provideTimeMiliseconds);

  public void onToggle(boolean show);
}

package app.ui;

/**
 * Marks a headless fragment that receives a result on behalf of its activity.
 */
public interface FragmentResultHost {
}

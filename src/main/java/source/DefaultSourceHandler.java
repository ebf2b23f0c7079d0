package source;

/**
 * The source the home screen starts with, before the user picks one from the "+" menu.
 */
public class DefaultSourceHandler implements SourceHandler {
}

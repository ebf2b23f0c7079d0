package ui.access;

import android.view.View;

/**
 * Performs an action on a view.
 */
public interface ClickActionDelegate {
    /**
     * Performs an action on the specified view.
     *
     * @param host          the host view
     * @param clickableSpan the arguments for the action
     */
    boolean performAction(View host, Arguments clickableSpan);

    /**
     * Base type of the arguments passed to {@link #performAction}.
     */
    public abstract class Arguments {

    }


    /**
     * These subclasses add no members and differ only by type. Classes nested in an interface are
     * implicitly public and static, so they need no enclosing instance.
     */
    public abstract class BasicArguments extends Arguments {

    }


    public abstract class CustomArguments extends Arguments {

    }


    public abstract class DefaultArguments extends Arguments {

    }


    public abstract class ExtendedArguments extends Arguments {

    }


    public abstract class FixedArguments extends Arguments {

    }


    public abstract class GeneralArguments extends Arguments {

    }


    public abstract class HostArguments extends Arguments {

    }
}

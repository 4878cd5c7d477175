package unnamed;

/**
 * A piece of work handed to a dialog or a background task and run when it is done.
 */
public interface Callback {
    void onAction();
}

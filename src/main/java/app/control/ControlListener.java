package app.control;

/**
 * Application Control listener interface.
 */
public interface ControlListener {
    /**
     * Called on a change; syncNeeded is decided by the caller.
     */
    void onChanged(boolean syncNeeded);
}

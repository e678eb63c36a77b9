/*
 * Holds one process-wide subscription status behind a lazily created singleton. Reads and writes
 * are synchronized on that instance, and only code in app.control can change the status.
 */
package app.control;

/**
 * The purchase check: answers Free, unpaid, until the subscription flow sets a status.
 */
public final class SubscriptionManager {
    private static SubscriptionManager instance;
    /**
     * Stays the value until setStatus runs, so a fresh process reports Free.
     */
    private Status status = Status.Free;

    public enum Status {
        Trial, Valid, Subscribed, Resigned, Free, Expired, Undefined
    }

    public static synchronized SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    public synchronized Status getStatus() {
        return status;
    }

    /**
     * Set by the subscription flow only.
     */
    synchronized void setStatus(Status status) {
        this.status = status;
    }
}

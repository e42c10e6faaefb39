package A1;

/**
 * Holds the offline database key store that the pelsatec/offline_database_key_store handler
 * (NotificationMethodDispatcher kind 4) reads from r.
 */
public final class I_2 {
    public final Object r;

    public I_2(Object r) {
        this.r = r;
    }
}

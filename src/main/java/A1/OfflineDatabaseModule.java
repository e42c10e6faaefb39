package A1;

/**
 * Holds the offline database key store that the pelsatec/offline_database_key_store handler
 * (NotificationMethodDispatcher kind 4) reads from keyStore.
 */
public final class OfflineDatabaseModule {
    public final Object keyStore;

    public OfflineDatabaseModule(Object keyStore) {
        this.keyStore = keyStore;
    }
}

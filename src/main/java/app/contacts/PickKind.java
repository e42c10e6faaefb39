package app.contacts;

/**
 * Which contact field a pick asks for. kindName() is the wire value sent back to Dart under
 * "kind" next to the picked value.
 */
public enum PickKind {
    PHONE("phone"),
    EMAIL("email");

    private final String kindName;

    PickKind(String kindName) {
        this.kindName = kindName;
    }

    public final String kindName() {
        return this.kindName;
    }
}

/*
 * Defines eight named result constants, with no fields or methods.
 */
package app.widget;

public enum WidgetBindResult {
    BOUND,
    IGNORED,
    FOREIGN_WIDGET,
    STALE_REQUEST,
    SESSION_BARRIER,
    CONFIG_MISSING,
    PAYLOAD_MISSING,
    STORAGE_FAILED;
}

// Compile stand-in for Play services' GoogleApi.Settings (DEFAULT_SETTINGS), under the name the location code calls.
package api;

public final class ApiSettings {
    public static final ApiSettings DEFAULT = new ApiSettings();

    private ApiSettings() {
    }
}

// Compile stand-in for Play services' Api.ApiOptions (NO_OPTIONS), under the name the location code calls.
package api;

public final class ApiOptions {
    public static final ApiOptions NO_OPTIONS = new ApiOptions();

    private ApiOptions() {
    }
}

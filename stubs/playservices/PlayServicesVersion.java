// Compile stand-in for Play services' GOOGLE_PLAY_SERVICES_VERSION_CODE, under the name the location code calls.
package playservices;

public final class PlayServicesVersion {
    public static final int VERSION_CODE = 12451000;
}

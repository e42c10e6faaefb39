// Compile stand-in for Play services' ApiException as the credentials and location fragments read it (library fragment, no job).
package api;

public class ApiException extends Exception {
    public Status status;

    public static class Status {
        public int statusCode;
    }
}

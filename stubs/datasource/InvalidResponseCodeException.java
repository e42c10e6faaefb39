// Compile stand-in for Media3's HttpDataSource.InvalidResponseCodeException (library fragment, no job).
package datasource;

public class InvalidResponseCodeException extends HttpDataSourceException {
    public int responseCode;
}

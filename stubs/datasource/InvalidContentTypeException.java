// Compile stand-in for Media3's HttpDataSource.InvalidContentTypeException (library fragment, no job).
package datasource;

public class InvalidContentTypeException extends HttpDataSourceException {
}

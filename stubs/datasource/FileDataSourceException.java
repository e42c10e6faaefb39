// Compile stand-in for Media3's FileDataSource.FileDataSourceException (library fragment, no job).
package datasource;

import java.io.IOException;

public class FileDataSourceException extends IOException {
}

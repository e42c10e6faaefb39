// Compile stand-in for Media3's HttpDataSource.HttpDataSourceException (library fragment, no job).
package datasource;

import java.io.IOException;

public class HttpDataSourceException extends IOException {
    public int type;
}

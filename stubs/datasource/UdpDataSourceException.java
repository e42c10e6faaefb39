// Compile stand-in for Media3's UdpDataSource.UdpDataSourceException (library fragment, no job).
package datasource;

import java.io.IOException;

public class UdpDataSourceException extends IOException {
}

// Compile stand-in for Media3's ParserException (library fragment, no job).
package media;

import java.io.IOException;

public class MalformedContentException extends IOException {
}

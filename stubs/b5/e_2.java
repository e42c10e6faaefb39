// Compile stand-in for firebase-encoders-json's JSON encoder context (library fragment, no job).
package b5;

import java.io.Writer;

public class e_2 {
    public Writer b;

    public e_2(Writer writer, Object objectEncoders, Object valueEncoders, Object fallbackEncoder, Object ignoreNullValues) {
    }

    public void h(Object value) {
    }

    public void j() {
    }
}

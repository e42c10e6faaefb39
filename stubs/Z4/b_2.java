// Compile stand-in for firebase-encoders' EncodingException (library fragment, no job).
package Z4;

public class b_2 extends RuntimeException {
}

// Stand-in for ZXing's WriterException under its machine name: wraps the one com.google.zxing:core threw.
package O5;

public class g_2 extends Exception {
    public g_2(Throwable cause) {
        super(cause);
    }
}

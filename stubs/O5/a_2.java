// Stand-in for ZXing's BarcodeFormat under its machine name; hands on to com.google.zxing:core.
package O5;

public enum a_2 {
    AZTEC,
    CODE_39,
    CODE_128,
    EAN_8,
    EAN_13,
    PDF_417,
    QR_CODE;

    /** The same constant of com.google.zxing.BarcodeFormat. */
    public com.google.zxing.BarcodeFormat real() {
        return com.google.zxing.BarcodeFormat.valueOf(name());
    }
}

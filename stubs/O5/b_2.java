// Stand-in for ZXing's EncodeHintType under its machine name; hands on to com.google.zxing:core.
package O5;

import java.util.Map;
import java.util.stream.Collectors;

public enum b_2 {
    CHARACTER_SET,
    MARGIN;

    /** The same constant of com.google.zxing.EncodeHintType. */
    public com.google.zxing.EncodeHintType real() {
        return com.google.zxing.EncodeHintType.valueOf(name());
    }

    /** A hint map keyed by these constants, keyed by ZXing's instead. */
    public static Map<com.google.zxing.EncodeHintType, Object> real(Map<?, ?> hints) {
        return hints.entrySet().stream().collect(Collectors.toMap(entry -> ((b_2) entry.getKey()).real(), Map.Entry::getValue));
    }
}

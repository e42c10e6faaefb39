// Stand-in for Flutter's StandardMethodCodec.
package io.flutter.plugin.common;

/**
 * Holds no encoding, unlike Flutter's codec.
 */
public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}

// Stand-in for Flutter's MethodCodec: values pass in process, so nothing is encoded.
package io.flutter.plugin.common;

public interface MethodCodec {
}

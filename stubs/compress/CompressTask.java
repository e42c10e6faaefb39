// Compile stand-in for flutter_image_compress's CompressListHandler (pub.dev plugin fragment, no job).
package compress;

import io.flutter.plugin.common.MethodCall;

public class CompressTask {
    public MethodCall call;

    public void reply(Object value) {}
}

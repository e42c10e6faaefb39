// Compile stand-in for the Context that image_picker's ImageResizer constructor takes (library fragment, no job).
package plugin;

public abstract class PluginBinding extends android.content.Context {
}

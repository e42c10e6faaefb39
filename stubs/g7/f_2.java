// Stand-in for kotlin.collections.builders.MapBuilder under its machine name: a plain LinkedHashMap.
package g7;

public final class f_2 extends java.util.LinkedHashMap<Object, Object> {
}

// Stand-in for kotlin.collections.builders.ListBuilder under its machine name: a plain ArrayList.
package g7;

public final class c_2 extends java.util.ArrayList<Object> {
}

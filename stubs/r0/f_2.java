// Compile stand-in for androidx.collection's ArraySet under its machine name (androidx.collection is not served): a plain set.
package r0;

public final class f_2 extends java.util.LinkedHashSet<Object> {
}

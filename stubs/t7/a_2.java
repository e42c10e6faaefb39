// Stand-in for kotlin.jvm.internal.AdaptedFunctionReference (bound) under its machine name; hands on to kotlin-stdlib.
package t7;

public abstract class a_2 extends kotlin.jvm.internal.AdaptedFunctionReference {
    /** The bound receiver. */
    public final Object q;

    /** Arity 2: the one subclass (PayloadJsonLoader) adapts a two-argument function. */
    public a_2(Object receiver, Class owner, String name, String signature, int flags) {
        super(2, receiver, owner, name, signature, flags);
        this.q = receiver;
    }
}

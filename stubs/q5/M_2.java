// Compile stand-in for Firebase Sessions' SessionEvent (library fragment, no job).
package q5;

public class M_2 {
    public Enum<?> a;
}

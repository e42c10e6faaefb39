// Compile stand-in for Firebase Sessions' SessionEvents encoder (library fragment, no job).
package q5;

public class N_2 {
    public static final N_2 b = new N_2();

    public String y(Object event) {
        return null;
    }
}

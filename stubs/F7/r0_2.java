// Compile stand-in for kotlinx-coroutines' Job (library fragment, no job).
package F7;

public class r0_2 {
    public Object o(Object handler) {
        return null;
    }
}

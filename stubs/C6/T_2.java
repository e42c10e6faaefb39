// Compile stand-in for a map type under a machine name (library fragment, no job).
package C6;

public class T_2 extends java.util.HashMap<String, Object> {
    public T_2(int kind) {}
}

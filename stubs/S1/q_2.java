// Compile stand-in for Media3's PositionHolder (library fragment, no job).
package S1;

public class q_2 {
    public long a;
}

// Compile stand-in for Play services' Api (name, client builder, client key; library fragment, no job).
package A1;

public class T_2 {
    public T_2(String name, C3.b_2 clientBuilder, J3.d_2 clientKey) {
    }
}

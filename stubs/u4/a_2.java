// Stand-in for googleid's Claim under its machine name (a requested ID-token claim).
package u4;

public final class a_2 {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }
}

// Stand-in for kotlin.NoWhenBranchMatchedException under its machine name; hands on to kotlin-stdlib.
package F7;

public class v_2 extends kotlin.NoWhenBranchMatchedException {
}

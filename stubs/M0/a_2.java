// Stand-in for androidx.credentials' ClearCredentialStateRequest under its machine name (a = request type).
package M0;

public final class a_2 {
    public final int a = 0;
}

// Compile stand-in for Play services' TaskCompletionSource (library fragment, no job).
package t4;

public class j {
    public void b(Object result) {}

    public void a(Exception error) {}
}

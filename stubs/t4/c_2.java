// Compile stand-in for Play services' OnCompleteListener (library fragment, no job).
package t4;

public interface c_2 {
    void h(i_2 task);
}

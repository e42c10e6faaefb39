// Compile stand-in for Play services' Task (library fragment, no job).
package t4;

public class i_2 {
}

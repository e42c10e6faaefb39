// Compile stand-in for Play services' GoogleApi.Settings (library fragment, no job).
package J3;

public class h_2 {
}

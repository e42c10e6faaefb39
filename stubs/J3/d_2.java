// Compile stand-in for Play services' Api.ClientKey (library fragment, no job).
package J3;

public class d_2 {
}

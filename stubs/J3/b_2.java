// Compile stand-in for Play services' Api.ApiOptions (library fragment, no job).
package J3;

public interface b_2 {
}

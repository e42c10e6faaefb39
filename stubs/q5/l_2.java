// Compile stand-in for Firebase Sessions' event encoder owner (library fragment, no job).
package q5;

public class l_2 {
}

// Compile stand-in for Media3's DefaultExtractorInput (library fragment, no job).
package S1;

public abstract class k_2 implements o_2 {
}

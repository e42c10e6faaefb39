// Compile stand-in for Media3's ExtractorOutput (library fragment, no job).
package S1;

public interface p_2 {
    F_2 s(int id, int type);

    void g();

    void b(r_2 seekMap);
}

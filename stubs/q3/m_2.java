// Compile stand-in for datatransport's CCT BatchedLogRequest (library fragment, no job).
package q3;

public class m_2 {
}

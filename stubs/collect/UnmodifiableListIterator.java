// Compile stand-in for Guava's UnmodifiableListIterator (library fragment, no job).
package collect;

public class UnmodifiableListIterator {
    public boolean hasNext() {
        return false;
    }

    public Object next() {
        return null;
    }
}

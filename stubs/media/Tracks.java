// Compile stand-in for Media3's Tracks (library fragment, no job).
package media;

import collect.UnmodifiableListIterator;

public class Tracks {
    public GroupList groups;

    public boolean containsType(int trackType) {
        return false;
    }

    public static class GroupList {
        public UnmodifiableListIterator listIterator(int index) {
            return null;
        }
    }
}

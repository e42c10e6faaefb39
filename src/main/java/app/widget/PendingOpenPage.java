/*
 * Holds one page of pending opens and the cursor for the next page, with value equality, hashing
 * and a readable string over both fields. A null cursor means there is no further page, and equals
 * compares the opens lists by their own equals.
 */
package app.widget;

import java.util.ArrayList;
import java.util.Objects;

public final class PendingOpenPage {
    public final ArrayList opens;
    public final String nextCursor;

    public PendingOpenPage(String nextCursor, ArrayList opens) {
       this.opens = opens;
       this.nextCursor = nextCursor;
    }

    @Override
    public final boolean equals(Object other) {
       if (this != other) {
          if (other instanceof PendingOpenPage) {
             PendingOpenPage page = (PendingOpenPage)other;
             if (this.opens.equals(page.opens) && Objects.equals(this.nextCursor, page.nextCursor)) {
                return true;
             }

             return false;
          } else {
             return false;
          }
       } else {
          return true;
       }
    }

    @Override
    public final int hashCode() {
       int opensHash = this.opens.hashCode();
       String cursor = this.nextCursor;
       int cursorHash;
       if (cursor == null) {
          cursorHash = 0;
       } else {
          cursorHash = cursor.hashCode();
       }

       // The hash is the opens hash times 31 plus the cursor hash (0 when the cursor is null), so
       // pages that are equal by equals hash alike.
       return opensHash * 31 + cursorHash;
    }

    @Override
    public final String toString() {
       return "PendingOpenPage(opens=" + this.opens + ", nextCursor=" + this.nextCursor + ")";
    }
}

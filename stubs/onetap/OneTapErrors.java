// Compile stand-in for androidx.credentials' set of retryable One Tap status codes (library fragment, no job).
package onetap;

import java.util.Set;

public final class OneTapErrors {
    public static Set<Integer> interruptedCodes;
}

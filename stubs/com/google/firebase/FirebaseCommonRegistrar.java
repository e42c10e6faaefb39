// Compile stand-in for firebase-common's FirebaseCommonRegistrar (safeValue as a) (library fragment, no job).
package com.google.firebase;

public class FirebaseCommonRegistrar {
    public static String a(String value) {
        return null;
    }
}

// Stand-in for Firebase Functions: callables answer on the device, without network.
package com.google.firebase.functions;

public class FirebaseFunctions {
    public static FirebaseFunctions getInstance() {
        return new FirebaseFunctions();
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}

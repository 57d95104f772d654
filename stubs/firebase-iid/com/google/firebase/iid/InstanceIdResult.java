/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (firebase-iid): the result of
 * FirebaseInstanceId.getInstanceId(), holding the token made on this machine by the
 * FirebaseInstanceId stand-in beside it.
 */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

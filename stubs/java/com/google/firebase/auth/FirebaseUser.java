// Stand-in for Firebase Auth's FirebaseUser: the signed-in Firebase user. No sign-in succeeds
// here (see FirebaseAuth), so no instance is ever made by the stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getPhoneNumber();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}

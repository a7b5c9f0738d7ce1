// Stand-in for Play services' OnFailureListener (com.google.android.gms.tasks).
package com.google.android.gms.tasks;

/** Called with the exception of a task that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}

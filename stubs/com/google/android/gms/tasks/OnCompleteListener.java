// Stand-in for Google Play services, which only runs as the device's Play services app.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

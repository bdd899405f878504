// Stand-in for Google Play services' Task, which no registry here serves; used by the Play Core
// app-update stand-in. It is always complete and successful: listeners run at once.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}

/*
 * A Handler that holds one object only through a weak reference, so the handler never keeps it
 * reachable.
 */
package com.ixrivel.travel.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class StaticWeakReferenceHandle<T> extends Handler {

    private WeakReference<T> obj;

    public void setObject(T obj) {
        this.obj = new WeakReference<T>(obj);
    }

    protected T getObject() {
        return obj == null ? null : obj.get();
    }
}

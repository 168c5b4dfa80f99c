/*
 * A Handler that holds one object only through a WeakReference. getObject() returns null before
 * setObject() is called, and again after the object is collected.
 */
package com.ixrivel.travel.journey.edit.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 以弱引用的方式持有一个对象，防止内存泄漏；但有可能被意外回收
 */
public class StaticWeakReferenceHandle<T> extends Handler{
    private WeakReference<T> obj;

    public void setObject(T objTemp){
        obj =new WeakReference<T>(objTemp);
    }

    protected T getObject(){
        return  (obj==null)?null:obj.get();
    }
}

/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: the context holds the native modules and the current activity; calls to
 * JavaScript modules (events sent to JavaScript) reach no script and are kept in order, for a run to read.
 */
package com.facebook.react.bridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<Class<?>, NativeModule>();
    private Activity currentActivity;
    private final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<Object[]>());

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[] {jsInterface}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() != Object.class) {
                            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                            call[0] = method.getName();
                            if (args != null) {
                                System.arraycopy(args, 0, call, 1, args.length);
                            }
                            jsCalls.add(call);
                        }
                        return null;
                    }
                }));
    }

    /** The calls made to JavaScript modules, in order: {method name, arguments...}. */
    public List<Object[]> getJSCalls() {
        return jsCalls;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return moduleInterface.cast(nativeModules.get(moduleInterface));
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
    }
}

/*
 * Registers five native modules with the React context it is given. Each call to
 * createNativeModules makes a new instance of every module, all sharing that context.
 */
package com.ixrivel.travel.rn.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供给React的原生模块：接口、页面跳转、支付、晒图、统计
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new ApiModule(reactContext));
        modules.add(new NavigatorModule(reactContext));
        modules.add(new PayModule(reactContext));
        modules.add(new ShineModule(reactContext));
        modules.add(new StatisticsModule(reactContext));
        return modules;
    }
}

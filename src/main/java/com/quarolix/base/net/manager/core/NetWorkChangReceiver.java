/*
 * Turns connectivity broadcasts into a NetType and calls annotated methods on registered observers
 * by reflection. registerObserver scans an object's own @Network methods once and caches them in
 * netWorkList, keyed by that object. Each broadcast updates netType, and post then walks every
 * observer and filters each method by its annotated kind. unRegisterAllObserver clears the map,
 * unregisters this receiver through NetworkManager and sets the map to null, so this instance
 * cannot register or notify again after that call.
 */
package com.quarolix.base.net.manager.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarolix.base.net.manager.NetworkManager;
import com.quarolix.base.net.manager.annotation.Network;
import com.quarolix.base.net.manager.bean.MethodManager;
import com.quarolix.base.net.manager.type.NetType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetWorkChangReceiver extends BroadcastReceiver {

    /**
     * Last state seen. It starts as AUTO, and a broadcast without NetworkInfo leaves it unchanged.
     */
    private NetType netType=NetType.AUTO;
    /**
     * Keyed by the observer's equals/hashCode; the map holds a strong reference to each observer
     * until it is unregistered.
     */
    private Map<Object, List<MethodManager>> netWorkList = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // Only a connected, available mobile or Wi-Fi network counts as online; a
                // connected network of any other type, such as TYPE_ETHERNET, is reported as NONE.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()
                        && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Mobile data is always reported as CMNET here; this receiver never sets
                        // CMWAP.
                        netType = NetType.CMNET;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        netType = NetType.WIFI;//wifi
                    }
                } else {
                    netType = NetType.NONE; //无网
                }
            }
            // Runs even when networkInfo is null, so observers get the previous netType again.
            post();

        }
    }


    //通知观察者网络变化
    private void post() {
        if (netWorkList.isEmpty()) {//没有注册的观察者
            return;
        }
        //遍历
        Set<Object> getters = netWorkList.keySet();
        for (Object getter : getters) {
            List<MethodManager> methodList = netWorkList.get(getter);
            if (methodList != null) {
                for (MethodManager method : methodList) {
                    // The single parameter must accept a NetType: a method taking NetType or
                    // Object passes, while one taking String is skipped without any error.
                    if (method.getType().isAssignableFrom(netType.getClass())) {
                        // AUTO methods get every change, and WIFI, CMNET and CMWAP methods get
                        // their own kind plus NONE so they also see disconnects. A method
                        // annotated NONE reaches default and is never called.
                        switch (method.getNetType()) {
                            case AUTO:
                                invoke(method.getMethod(), getter, netType);
                                break;
                            case WIFI:
                                if (netType == NetType.WIFI || netType == NetType.NONE) {
                                    invoke(method.getMethod(), getter, netType);
                                }
                                break;
                            case CMNET:
                                if (netType == NetType.CMNET || netType == NetType.NONE) {
                                    invoke(method.getMethod(), getter, netType);
                                }
                                break;
                            case CMWAP:
                                if (netType == NetType.CMWAP || netType == NetType.NONE) {
                                    invoke(method.getMethod(), getter, netType);
                                }
                                break;
                            default:
                        }
                    }
                }
            }
        }

    }


    /**
     * Any exception from the reflective call or from the observer is printed and swallowed, so one
     * failing observer does not stop the loop.
     */
    private void invoke(Method method, Object getter, NetType netType) {
        try {
            method.invoke(getter, netType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //订阅：注册观察者/监听者
    public void registerObserver(Object getter) {
        List<MethodManager> methodList = netWorkList.get(getter);
        // Registering the same object twice keeps the first scan and does not rescan.
        if (methodList == null) {
            //查找观察者中的注解方法
            methodList = findAnnotationMethod(getter);
            netWorkList.put(getter, methodList);
        }
    }


    //根据外面传递的getter找到其类里面的注解方法
    private List<MethodManager> findAnnotationMethod(Object getter) {
        List<MethodManager> methodList = new ArrayList<>();
        Class<?> clazz = getter.getClass();
        // getDeclaredMethods covers only the object's own class, so annotated methods inherited
        // from a superclass are not found.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            Network annotation = method.getAnnotation(Network.class);
            if (annotation == null) {
                continue;
            }
            //判断方法是返回值是否为void
            String returnType = method.getReturnType().toString();
            // Class.toString gives "void" for void but "class X" or "int" for other types, so only
            // void methods pass.
            if (!"void".equalsIgnoreCase(returnType)) {
                // The exception propagates out of registerObserver, and nothing is cached for that
                // observer.
                throw new RuntimeException(method.getName() + "方法返回类型不为void");
            }

            //判断方法参数个数
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 1) {
                throw new RuntimeException(method.getName() + "参数长度不为1");
            }

            MethodManager methodManager = new MethodManager(parameterTypes[0], annotation.netType(), method);

            methodList.add(methodManager);
        }


        return methodList;
    }

    //(解除注册)解决内存泄露的问题，我们一定需要给他解除注册的方法
    public void unRegisterObserver(Object getter) {
        if (!netWorkList.isEmpty()) { //集合判空处理
            // Removing an object that was never registered changes nothing.
            netWorkList.remove(getter);
        }
    }

    public void unRegisterAllObserver() {
        if (!netWorkList.isEmpty()) {
            netWorkList.clear();
        }
        NetworkManager.getInstance().unregisterReceiver(this);
        netWorkList = null;
    }

}

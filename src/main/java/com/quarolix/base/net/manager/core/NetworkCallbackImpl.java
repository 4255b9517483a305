/*
 * Tracks network changes through a ConnectivityManager callback and notifies annotated observer
 * methods by reflection, like the broadcast receiver but with its own mapping. onLost posts NONE.
 * onCapabilitiesChanged posts only for validated networks: Wi-Fi maps to WIFI, cellular to CMWAP
 * and any other transport to CMNET. onAvailable only resets netType to AUTO and does not notify.
 * Observers are scanned once at registration and cached in netWorkList. unRegisterAllObserver
 * unregisters this callback through NetworkManager and sets the map to null, so the instance
 * cannot be used again after that call.
 */
package com.quarolix.base.net.manager.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.quarolix.base.net.manager.NetworkManager;
import com.quarolix.base.net.manager.bean.MethodManager;
import com.quarolix.base.net.manager.type.NetType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "NetworkCallbackImpl";
    /**
     * Shared by all three callbacks and read by post; it starts as AUTO.
     */
    private  NetType netType=NetType.AUTO;
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // No post here, so observers hear nothing until capabilities report a validated network.
        netType = NetType.AUTO;
        Log.e(TAG, "onAvailable: "+network.toString() );
    }
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // NONE passes every annotation filter except NONE, so AUTO, WIFI, CMNET and CMWAP methods
        // all see the loss.
        netType = NetType.NONE; //无网
        Log.e(TAG, "onLost: "+network.toString() );
        post();
    }
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // 网络是否已验证可用
        boolean hasNetwork = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if(hasNetwork){
            Log.e(TAG, "onCapabilitiesChanged: "+networkCapabilities.toString() );
            // 网络类型
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                netType = NetType.WIFI;
            }else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // Cellular is reported as CMWAP here, while the broadcast receiver uses CMNET. For
                // example, a validated ethernet network becomes CMNET and reaches AUTO and CMNET
                // methods only.
                netType = NetType.CMWAP;
            } else{
                netType = NetType.CMNET;
            }
            post();
        }
    }

    /**
     * Maps each observer to its annotated methods; entries stay until they are removed or cleared.
     */
    private Map<Object, List<MethodManager>> netWorkList = new HashMap<>();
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
                    // Skips methods whose parameter cannot take a NetType, such as a String
                    // parameter.
                    if (method.getType().isAssignableFrom(netType.getClass())) {
                        // AUTO always fires, and each specific kind fires on its own match or on
                        // NONE.
                        switch (method.getNetType()) {
                            case AUTO:
                                invoke(method.getMethod(), getter, netType);
                                break;
                            case WIFI:
                                if (netType == NetType.WIFI||netType==NetType.NONE) {
                                    invoke(method.getMethod(), getter, netType);
                                }
                                break;
                            case CMNET:
                                if (netType == NetType.CMNET||netType==NetType.NONE) {
                                    invoke(method.getMethod(), getter, netType);
                                }
                                break;
                            case CMWAP:
                                if (netType == NetType.CMWAP||netType==NetType.NONE) {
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
     * Reflection and observer exceptions are printed and ignored so the loop continues.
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
        // A second registration of the same object is a no-op.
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
        // Only methods declared directly on the observer's class are scanned.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            // Fully qualified because android.net.Network is imported under the same simple name.
            com.quarolix.base.net.manager.annotation.Network annotation = method.getAnnotation(com.quarolix.base.net.manager.annotation.Network.class);
            if (annotation == null) {
                continue;
            }
            //判断方法是返回值是否为void
            String returnType = method.getReturnType().toString();
            // Class.toString is exactly "void" only for void return types.
            if (!"void".equalsIgnoreCase(returnType)) {
                throw new RuntimeException(method.getName() + "方法返回类型不为void");
            }

            //判断方法参数个数
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 1) {
                throw new RuntimeException(method.getName() + "参数长度不为1");
            }
            // Stores the parameter type, the filter kind and the Method that post needs.
            MethodManager methodManager = new MethodManager(parameterTypes[0], annotation.netType(), method);
            methodList.add(methodManager);
        }
        return methodList;
    }

    //(解除注册)解决内存泄露的问题，我们一定需要给他解除注册的方法
    public void unRegisterObserver(Object getter) {
        if (!netWorkList.isEmpty()) { //集合判空处理
            netWorkList.remove(getter);
        }
    }

    public void unRegisterAllObserver() {
        if (!netWorkList.isEmpty()) {
            netWorkList.clear();
        }
        // Stops system callbacks before the map is dropped.
        NetworkManager.getInstance().unregisterNetworkCallback(this);
        netWorkList = null;
    }
}

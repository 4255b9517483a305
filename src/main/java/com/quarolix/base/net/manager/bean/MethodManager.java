package com.quarolix.base.net.manager.bean;

import com.quarolix.base.net.manager.type.NetType;

import java.lang.reflect.Method;

/** One @Network method of an observer: its parameter type, the network type it wants, the method. */
public class MethodManager {
    private final Class<?> type;
    private final NetType netType;
    private final Method method;

    public MethodManager(Class<?> type, NetType netType, Method method) {
        this.type = type;
        this.netType = netType;
        this.method = method;
    }

    public Class<?> getType() {
        return type;
    }

    public NetType getNetType() {
        return netType;
    }

    public Method getMethod() {
        return method;
    }
}

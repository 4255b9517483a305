/*
 * Marks an observer method to be invoked by reflection on network changes; netType picks which
 * connection kinds trigger it and defaults to AUTO.
 */
package com.quarolix.base.net.manager.annotation;

import com.quarolix.base.net.manager.type.NetType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) //注解的生命周期
@Target(ElementType.METHOD) //修饰方法
public @interface Network {
    /**
     * wifi
     * 移动数据
     * 自动
     */
   NetType netType() default NetType.AUTO;
}

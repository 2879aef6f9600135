/*
 * Declares one flush setting for a method, read at runtime by FlushAspect. flushBeforeExecution
 * decides whether the flush runs before or after the method. When flushFullCache is set,
 * FlushAspect logs it as clearing a whole cache, or every key starting with name on a memcached
 * cache; otherwise it logs the removal of a single key.
 */
package org.pelsator.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.pelsator.cache.CacheType;

/**
 * Runtime retention lets CacheHelper.getFlushablesOnMethod read it by reflection. It is restricted
 * to methods, so it cannot be placed on a class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
@Documented
public @interface Flushable {
    /**
     * id若不设定，那么将用带package的类名+methodName构成唯一id；
     * 用途，唯一标识一个缓存配置
     */
    String id() default "";
    /**
     * 是否使用默认Cache
     */
    boolean useDefaultCache() default true;
    /**
     * 缓存类型，当前默认使用Memcached缓存
     */
    CacheType type() default CacheType.MEMCACHED;
    /**
     * 缓存名<br/>
     * 因为name+extension用来做缓存唯一标识，必须设定缓存名字，<br/>
     * 若用LocalMap缓存,而内容又是用ProductType和ProductId做缓存标识,<br/>
     * 则可以下面配置key:<br/>
     * T(String).valueOf(#args[0].get(Product.PROPERTY_PRODUCT_TYPE))<br/>
     * |'-'|<br/>
     * T(String).valueOf(#args[0].get(Product.PROPERTY_PRODUCT_ID))<br/>
     */
    String name();
    /**
     * 扩展标识<br/>
     * if(cacheable.extension().startsWith("#")) =>按SpringEL解析获得<br/>
     * 否则就是直接使用的配置值<br/>
     */
    String extension() default "DEFAULT_EXTENSION";
    /**
     * 是否需要flush整个cache，默认不需要
     */
    boolean flushFullCache() default false;
    /**
     * 是否需要在方法调用前进行flush操作
     */
    boolean flushBeforeExecution() default false;
}

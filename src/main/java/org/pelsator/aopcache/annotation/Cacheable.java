/*
 * Declares the per-method cache settings that CacheAspect applies. Every member except name has a
 * default. Its values are read through CacheHelper to pick a cache and build a key before the
 * annotated method runs, and the method's result is stored under that key afterwards.
 */
package org.pelsator.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.pelsator.cache.CacheType;
import org.pelsator.cache.EvictionPolicy;

/**
 * The annotation is kept at runtime so CacheHelper can read it from the target class's method. It
 * is inherited and can only be placed on methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
@Documented
public @interface Cacheable {
    String id() default "";
    /**
     * 是否使用默认缓存
     */
    boolean useDefaultCache() default true;
    /**
     * 缓存类型
     */
    CacheType type() default CacheType.LOCAL_MAP;
    /**
     * 缓存名<br/>
     * 因为name+extension用来做缓存唯一标识，必须设定缓存名字
     */
    String name();
    /**
     * 扩展标识
     */
    String extension() default "DEFAULT_EXTENSION";
    /**
     * 缓存大小限制
     */
    int maxSize() default 1000;
    /**
     * 缓存存活时间
     */
    int maxLiveSecond() default 60*10;
    /**
     * 最小的缓存存活时间
     */
    int minLiveSecond() default 60;
    /**
     * 缓存失效策略
     */
    EvictionPolicy evictionPolicy() default EvictionPolicy.LRU;
}

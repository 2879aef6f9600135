package org.pelsator.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于记录多个Cacheable的集合，对于缓存保存来说是顺序执行所有的缓存操作<br/>
 * 为方便跟踪有通过cacheId指明缓存轨迹
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
@Documented
public @interface CacheChain {
    /**
    *定义使用的缓存
    */
    Cacheable[] cacheable() default {};

    /**
    *目前情况下，只是用做阅读缓存轨迹
    */
    String[] cacheId() default {};
}

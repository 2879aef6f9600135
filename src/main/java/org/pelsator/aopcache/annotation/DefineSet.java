package org.pelsator.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义缓存和flush操作集合
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@Documented
public @interface DefineSet {
    /**
    *必须包含的缓存
    */
    Cacheable[] cacheable() default {};
    /**
     * 需要进行flush操作的缓存
     */
    Flushable[] flushable() default {};
}

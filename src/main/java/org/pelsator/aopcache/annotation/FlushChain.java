package org.pelsator.aopcache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * flush缓存<br/>
 * 其中flushId用来显示包含的flush
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
@Documented
public @interface FlushChain {
    /**
    *flush使用的缓存对象
    */
    Flushable[] flushable () default {};
    /**
    *使用的flushId，唯一指示Flushable
    */
    String[] flushId() default {};
}

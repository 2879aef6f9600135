/*
 * Checked failure raised by CacheHelper.getKey when an extension yields no key.
 */
package org.pelsator.aopcache.aop;

/**
 * 无法得到缓存key(如扩展标识的SpringEL解析失败)
 */
public class KeyException extends Exception {
    public KeyException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Turns the caching annotations on a method into caches and key strings. The two collectors find
 * the implementation of the method on the target class and gather its own annotation, the inline
 * entries of its chain annotation and the class's DefineSet entries chosen by id. getCacheAndKey
 * and flushCache then look the cache up in a CacheService and build keys through getKey. The
 * static SpEL parser is the only shared state, and each key expression is parsed again on every
 * call.
 */
package org.pelsator.aopcache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelsator.aopcache.annotation.CacheChain;
import org.pelsator.aopcache.annotation.Cacheable;
import org.pelsator.aopcache.annotation.DefineSet;
import org.pelsator.aopcache.annotation.FlushChain;
import org.pelsator.aopcache.annotation.Flushable;
import org.pelsator.aopcache.aop.KeyException;
import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;
import org.pelsator.cache.CacheType;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.ClassUtils;

/**
 * 读取方法上的缓存注解, 并得到注解所指的缓存和key
 */
public class CacheHelper {
    private static final SpelExpressionParser parser = new SpelExpressionParser();

    /**
     * 方法上的@Cacheable, @CacheChain中的cacheable, 以及cacheId所指的类上@DefineSet中的cacheable
     */
    public static Cacheable[] getCacheablesOnMethod(Class clazz, Method method) {
        // For a method taken from an interface or superclass, this finds clazz's own
        // implementation, so the annotations on the implementing method are the ones read.
        Method target = ClassUtils.getMostSpecificMethod(method, clazz);
        List<Cacheable> ret = new ArrayList<Cacheable>();
        if (target.isAnnotationPresent(Cacheable.class)) {
            ret.add(target.getAnnotation(Cacheable.class));
        }
        CacheChain chain = target.getAnnotation(CacheChain.class);
        DefineSet defineSet = (DefineSet) clazz.getAnnotation(DefineSet.class);
        if (chain != null) {
            // The result keeps this order: the direct annotation, then the chain's inline entries,
            // then the DefineSet matches in DefineSet order.
            ret.addAll(Arrays.asList(chain.cacheable()));
            List<String> ids = Arrays.asList(chain.cacheId());
            // DefineSet entries count only when the method has a chain. A chain id with no
            // matching entry adds nothing, and several entries sharing one id are all added.
            for (Cacheable cacheable : defineSet == null ? new Cacheable[0] : defineSet.cacheable()) {
                if (ids.contains(cacheable.id())) {
                    ret.add(cacheable);
                }
            }
        }
        return ret.toArray(new Cacheable[ret.size()]);
    }

    /**
     * 方法上的@Flushable, @FlushChain中的flushable, 以及flushId所指的类上@DefineSet中的flushable
     */
    public static Flushable[] getFlushablesOnMethod(Class clazz, Method method) {
        Method target = ClassUtils.getMostSpecificMethod(method, clazz);
        List<Flushable> ret = new ArrayList<Flushable>();
        if (target.isAnnotationPresent(Flushable.class)) {
            ret.add(target.getAnnotation(Flushable.class));
        }
        FlushChain chain = target.getAnnotation(FlushChain.class);
        DefineSet defineSet = (DefineSet) clazz.getAnnotation(DefineSet.class);
        if (chain != null) {
            ret.addAll(Arrays.asList(chain.flushable()));
            List<String> ids = Arrays.asList(chain.flushId());
            for (Flushable flushable : defineSet == null ? new Flushable[0] : defineSet.flushable()) {
                if (ids.contains(flushable.id())) {
                    ret.add(flushable);
                }
            }
        }
        return ret.toArray(new Flushable[ret.size()]);
    }

    /**
     * @return {Cache, key}
     */
    public static Object[] getCacheAndKey(CacheService cacheService, Object[] args, Cacheable cacheable) throws KeyException {
        // With useDefaultCache the name no longer picks the cache, but it still prefixes the key.
        Cache cache = cacheable.useDefaultCache() ? cacheService.getDefaultCache()
                : cacheService.addCache(cacheable.name(), cacheable.maxSize(), cacheable.maxLiveSecond());
        return new Object[]{cache, getKey(args, cacheable.name(), cacheable.extension())};
    }

    /**
     * 删除key, 或flushFullCache时清除整个缓存(memcached上为以name起始的key); 缓存不存在时不做任何事
     *
     * @return {Cache, key}
     */
    public static Object[] flushCache(CacheService cacheService, Object[] args, Flushable flushable) throws KeyException {
        // getCache only looks a cache up, unlike the addCache used for reads, so a flush never
        // creates a cache.
        Cache cache = flushable.useDefaultCache() ? cacheService.getDefaultCache() : cacheService.getCache(flushable.name());
        if (cache == null) {
            return new Object[]{null, null};
        }
        if (flushable.flushFullCache()) {
            if (cache.getType() == CacheType.MEMCACHED) {
                cache.removeKeyStartWith(flushable.name());
            } else {
                cache.clear();
            }
            return new Object[]{cache, null};
        }
        String key = getKey(args, flushable.name(), flushable.extension());
        cache.remove(key);
        return new Object[]{cache, key};
    }

    /**
     * name_extension, 以"#"起始的extension按SpringEL在方法参数(#args)上求值
     */
    static String getKey(Object[] args, String name, String extension) throws KeyException {
        // A literal extension is appended as it stands: name note and extension all give note_all.
        if (!extension.startsWith("#")) {
            return name + "_" + extension;
        }
        StandardEvaluationContext context = new StandardEvaluationContext();
        // args is the only variable, so expressions reach parameters as #args[0], #args[1]. With
        // args {42}, extension #args[0] and name note, the key is note_42.
        context.setVariable("args", args);
        Object value;
        try {
            value = parser.parseExpression(extension).getValue(context);
        } catch (RuntimeException e) {
            throw new KeyException("can not get key of extension [" + extension + "]", e);
        }
        // A null result is refused instead of producing a key that ends in _null; any other value
        // contributes its string form.
        if (value == null) {
            throw new KeyException("extension [" + extension + "] gives no key", null);
        }
        return name + "_" + value;
    }
}

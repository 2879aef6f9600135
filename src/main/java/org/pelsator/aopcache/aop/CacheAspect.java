/*
 * An around-advice that serves a method's result from one or more caches and writes it back to
 * them. For each Cacheable found on the target method, it looks up the cache and key through
 * CacheHelper and tries a read. The first non-null value found becomes the result. Only when no
 * cache yields a value does the real method run. Afterwards every cache that did not hold exactly
 * that result receives it.
 */
package org.pelsator.aopcache.aop;

import java.util.Arrays;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.pelsator.aopcache.CacheHelper;
import org.pelsator.aopcache.annotation.CacheChain;
import org.pelsator.aopcache.annotation.Cacheable;
import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheException;
import org.pelsator.cache.CacheService;
import org.springframework.beans.factory.annotation.Configurable;

@Aspect
@Configurable
public class CacheAspect {
    protected Log logger = LogFactory.getLog(CacheAspect.class);
    @Resource
    CacheService cacheService;
    public CacheAspect() {
        System.out.println("1111");
    }

    /**
     * Runs for methods carrying CacheChain. The cacheChain argument itself is never read; the
     * Cacheable list is re-read from the target class and method, so both advices share this body.
     */
    @Around("@annotation(cacheChain)")
    public Object doInCache(ProceedingJoinPoint joinPoint, CacheChain cacheChain)
        throws Throwable {
        Cacheable[] cacheables = CacheHelper.getCacheablesOnMethod(joinPoint.getTarget().getClass(),
                ((MethodSignature)joinPoint.getSignature()).getMethod());
        Object[] args = joinPoint.getArgs();
        Object ret=null;
        // These three arrays are parallel by index: slot i holds the cache, key and hit flag for
        // cacheables[i]. A slot whose lookup threw keeps a null cache and a false flag.
        Cache[] caches=new Cache[cacheables.length];
        String[] keys=new String[cacheables.length];
        boolean[] cachehits=new boolean[cacheables.length];
        for(int i=0;i<cacheables.length;i++) {
            try {
                Object[] cacheAndKey = CacheHelper.getCacheAndKey(cacheService, args, cacheables[i]);
                caches[i] = (Cache) cacheAndKey[0];
                keys[i] = (String) cacheAndKey[1];
                Object tmp = caches[i].get(keys[i]);
                if(tmp == null){
                    cachehits[i] = false;
                }else{
                    // The first non-null value wins. A later cache holding a value that is not
                    // equal to it counts as a miss, so it gets overwritten. For example, with
                    // caches [empty, A, B], ret becomes A, the flags are [false, true, false], and
                    // caches 0 and 2 receive A.
                    if(ret == null){
                        ret = tmp;
                        cachehits[i] = true;
                    }else if(!ret.equals(tmp)){
                        cachehits[i] = false;
                    }else{
                        cachehits[i] = true;
                    }
                }
            }catch (KeyException e){
                throw new CacheException(CacheException.Default,e);
            }catch (Exception e) {
                // Any lookup failure other than KeyException is only logged at info level, and the
                // loop moves on to the next cacheable.
                if(logger.isInfoEnabled()) {
                    logger.info("Ommited aopcache retrive error before method of ["
                            + joinPoint.getSignature() + "] on cacheable["
                            + cacheables[i] + "]", e);
                }
            }
        }
        // The method runs only when every cache missed or failed. In that case every flag is still
        // false, so the result is written to all caches below.
        if(ret==null) {//不在缓存中的数据，
            ret= joinPoint.proceed();
            if (logger.isInfoEnabled()) {
                logger.info("Method[" + joinPoint.getSignature() + "] " +
                        "missed retrive data from all aopcache[" + Arrays.toString(caches) + "] for all keys[" + Arrays.toString(keys) + "]");
            }
        }

        //保存到所有缓存中
        for(int i=0;i<cacheables.length;i++) {
            try {
                // Only misses are written, so a cache already holding an equal value is not
                // rewritten. Write failures are logged and do not affect the returned value.
                if(!cachehits[i]) {
                    putToCache(caches[i], keys[i], ret);
                    if (logger.isInfoEnabled()) {
                        logger.info("Method[" + joinPoint.getSignature() + "] successful " +
                                "store key[" + keys[i] + "] in aopcache[" + caches[i] + "]");
                    }
                }
            }catch (Exception e) {
                if(logger.isInfoEnabled()) {
                    logger.info("Ommited aopcache object error after method of ["
                            + joinPoint.getSignature() + "] on cacheable["
                            + cacheables[i] + "]", e);
                }
            }
        }
        return ret;
    }

    /**
     * The Cacheable advice reuses the CacheChain body with a null chain, which is harmless because
     * that body never reads the chain.
     */
    @Around("@annotation(cacheable)")
    public Object doInCache(ProceedingJoinPoint joinPoint, Cacheable cacheable)
        throws Throwable {
        CacheChain cacheChain = null;
        return doInCache(joinPoint, cacheChain);
    }

    /**
     * The null check skips slots whose lookup threw before a cache was resolved.
     */
    void putToCache(Cache targetCache, String targetKey, Object result){
        if(targetCache != null){
            targetCache.put(targetKey, result);
        }
    }

    public void setCacheService(CacheService cacheService){
        this.cacheService = cacheService;
    }
}

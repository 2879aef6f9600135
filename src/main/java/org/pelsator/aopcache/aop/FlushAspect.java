/*
 * An around-advice that flushes caches tied to a method, some before it runs and the rest after.
 * The Flushable list is read from the target class and method through CacheHelper and split in
 * declaration order by flushBeforeExecution. Each flush is delegated to CacheHelper.flushCache,
 * and its failures are only logged, so a failing flush never blocks or changes the method's
 * result.
 */
package org.pelsator.aopcache.aop;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.pelsator.aopcache.CacheHelper;
import org.pelsator.aopcache.annotation.FlushChain;
import org.pelsator.aopcache.annotation.Flushable;
import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;
import org.pelsator.cache.CacheType;
import org.springframework.beans.factory.annotation.Configurable;

@Aspect
@Configurable
public class FlushAspect {
    protected Log logger = LogFactory.getLog(FlushAspect.class);
    @Resource
    CacheService cacheService;
    public FlushAspect() {
        System.out.println("2222");
    }

    @Around("@annotation(flushChain)")
    public Object doInCache(ProceedingJoinPoint joinPoint, FlushChain flushChain)
        throws Throwable {
        List<Flushable> before = new ArrayList<Flushable>();
        List<Flushable> after = new ArrayList<Flushable>();
        Flushable[] flushables = CacheHelper.getFlushablesOnMethod(joinPoint.getTarget().getClass(),
                ((MethodSignature)joinPoint.getSignature()).getMethod());

        // Each Flushable lands in exactly one list. Order inside each list follows the order
        // returned by CacheHelper, which is the order the flushes run in.
        for(Flushable flushable : flushables){
            if(flushable.flushBeforeExecution()){
                before.add(flushable);
            }else{
                after.add(flushable);
            }
        }

        // Catching Throwable means even an error from one flush only gets logged, and the next
        // flush and the method itself still run.
        for(Flushable flushable : before){
            try{
                this.flush(joinPoint, flushable);
            }catch (Throwable e){
                if(logger.isInfoEnabled()) {
                    logger.info("Failed before flushing method["
                            + joinPoint.getSignature() + "] on flushable ["
                            + flushable + "]", e);
                }
            }
        }

        // If the method throws, the exception leaves this advice at this point, so none of the
        // after-flushes run.
        Object ret = joinPoint.proceed();

        for(Flushable flushable : after){
            try{
                this.flush(joinPoint, flushable);
            }catch (Throwable e){
                if(logger.isInfoEnabled()) {
                    logger.info("Failed after flushing method["
                            + joinPoint.getSignature() + "] on flushable ["
                            + flushable + "]", e);
                }
            }
        }

        return ret;
    }

    /**
     * The Flushable advice shares the FlushChain body by passing a null chain, since that body
     * reads the flushables by reflection rather than from the chain.
     */
    @Around("@annotation(flushable)")
    public Object doInCache(ProceedingJoinPoint joinPoint, Flushable flushable)
        throws Throwable {
        FlushChain flushChain = null;
        return doInCache(joinPoint, flushChain);
    }

    /**
     * The actual flush happens inside CacheHelper.flushCache. The returned cache and key are
     * looked at only to build the info log message.
     */
    public void flush(ProceedingJoinPoint joinPoint, Flushable flushable)throws Exception{
        Object[] args = joinPoint.getArgs();
        Object[] cacheAndKey = CacheHelper.flushCache(cacheService,args,flushable);
        //这里不对cache和key进行非null验证
        if(logger.isInfoEnabled()) {
            final Cache cache = (Cache) cacheAndKey[0];
            final String key = (String) cacheAndKey[1];
            // For a full flush, a memcached cache is logged as a prefix removal by the flushable's
            // name; any other type is logged as a whole-cache clear.
            if (flushable.flushFullCache()) {
                if (cache.getType() == CacheType.MEMCACHED) {
                    logger.info("Method [" + joinPoint.getSignature()
                            + "] invoked ,do clear DEFAULT_CACHE with keyStartWith[" + flushable.name() + "]");
                }else {
                    logger.info("Method [" + joinPoint.getSignature()
                            + "] invoked ,do clear aopcache[" + cache + "]");
                }
            } else {
                logger.info("Method [" + joinPoint.getSignature()
                        + "] invoked ,do remove key[" + key + "] from aopcache[" + cache + "]");
            }
        }
    }

    public void setCacheService(CacheService cacheService){
        this.cacheService = cacheService;
    }
}

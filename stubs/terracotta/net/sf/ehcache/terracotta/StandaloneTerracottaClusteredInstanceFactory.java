/*
 * Plain stand-in for the client factory of the Terracotta clustering server, which no registry
 * serves; it lies on the test and example class path only. ehcache-core looks this class up by
 * name for a CacheManager whose configuration carries a terracottaConfig url. Nothing is
 * clustered: each clustered cache stores into a local MemoryStore, seen through the
 * TerracottaStore interface that ehcache requires of a clustered store.
 */
package net.sf.ehcache.terracotta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.UUID;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.cluster.CacheCluster;
import net.sf.ehcache.cluster.NoopCacheCluster;
import net.sf.ehcache.config.TerracottaClientConfiguration;
import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.pool.impl.UnboundedPool;
import net.sf.ehcache.store.MemoryStore;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.TerracottaStore;
import net.sf.ehcache.transaction.SoftLockManager;
import net.sf.ehcache.transaction.TransactionIDFactory;
import net.sf.ehcache.writer.writebehind.WriteBehind;

public class StandaloneTerracottaClusteredInstanceFactory implements ClusteredInstanceFactory {
    private final String uuid = UUID.randomUUID().toString();

    public StandaloneTerracottaClusteredInstanceFactory(TerracottaClientConfiguration configuration) {
    }

    public Store createStore(final Ehcache cache) {
        final MemoryStore store = MemoryStore.create(cache, new UnboundedPool());
        return (Store) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{TerracottaStore.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "unsafeGet": case "unlockedGet": return store.get(args[0]);
                        case "unsafeGetQuiet": case "unlockedGetQuiet": return store.getQuiet(args[0]);
                        case "getLocalKeys": return new HashSet<Object>(store.getKeys());
                        case "getTransactionalMode": return cache.getCacheConfiguration().getTransactionalMode();
                        default:
                            try {
                                return method.invoke(store, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    public CacheCluster getTopology() {
        return NoopCacheCluster.INSTANCE;
    }

    public WriteBehind createWriteBehind(Ehcache cache) {
        return null;
    }

    public CacheEventListener createEventReplicator(Ehcache cache) {
        return null;
    }

    public String getUUID() {
        return uuid;
    }

    public void shutdown() {
    }

    public TransactionIDFactory createTransactionIDFactory(String uuid, String cacheManagerName) {
        return null;
    }

    public SoftLockManager getOrCreateSoftLockManager(Ehcache cache) {
        return null;
    }
}

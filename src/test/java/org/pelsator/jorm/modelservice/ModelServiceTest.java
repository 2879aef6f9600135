/*
 * Runs one read/write scenario against a ReadWriteCacheableEntityModelService subclass: writes and
 * single-id reads go to a three-row master table, and id lists and pages come from a five-row
 * slave table. The master, slave and Ehcache are wired in before init(). The shared SvcItem
 * helpers then check the pages and the cache behaviour.
 */
package org.pelsator.jorm.modelservice;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.pelsator.TestDb;
import org.pelsator.cache.impl.EhCacheService;
import org.pelsator.jorm.jdbc.JdbcDao;
import org.pelsator.jorm.service.SvcItem;

/** The deprecated twins share the daoservice machinery: one read/write run. */
public class ModelServiceTest {
    public static class RwItemService extends ReadWriteCacheableEntityModelService<Integer, SvcItem> {
        public RwItemService() { super(SvcItem.class); }
    }

    @Test
    public void readWriteModelServiceCachesAndReadsSlave() {
        JdbcDao master = SvcItem.table(TestDb.master(), "m", 3);
        RwItemService s = new RwItemService();
        s.setJdbcDao(master);
        // The slave holds s1..s5 while the master holds only m1..m3, so any title starting with s
        // proves the read went to the slave.
        s.setSlaveJdbcDao(SvcItem.table(TestDb.slave(), "s", 5));
        EhCacheService cache = new EhCacheService();
        cache.init();
        s.setCacheService(cache);
        s.init();
        assertEquals("m1", s.getById(1).title);
        assertEquals("s4", SvcItem.titles(s.findByIds(Arrays.asList(4))));
        // With five slave rows, the two newest ids are 5 and 4, page 2 of size 2 holds s3,s4, and
        // the total is 5, none of which the three-row master could give.
        SvcItem.checkPages(s.findAllIds(false, 1, 2), s.findAll(true, 2, 2), s.findAllTail(true, 2, 2), "s3,s4", 5);
        SvcItem.cacheScenario(s, master);
    }
}

/*
 * Checks the two cacheable DAO services on SvcItem tables. ItemService works over a master with
 * rows m1..m3, and RwItemService adds a slave with rows s1..s5. Each service is given its DAOs and
 * a fresh EhCacheService before init. SvcItem.checkPages and cacheScenario hold the assertions
 * both tests share.
 */
package org.pelsator.jorm.daoservice;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.pelsator.TestDb;
import org.pelsator.cache.impl.EhCacheService;
import org.pelsator.jorm.jdbc.JdbcDao;
import org.pelsator.jorm.service.SvcItem;

public class DaoServiceTest {
    public static class ItemService extends EntityCacheableDaoService<Integer, SvcItem> {
        public ItemService() { super(SvcItem.class); }
    }

    public static class RwItemService extends ReadWriteCacheableEntityDaoService<Integer, SvcItem> {
        public RwItemService() { super(SvcItem.class); }
    }

    private static EhCacheService cache() {
        EhCacheService cache = new EhCacheService();
        cache.init();
        return cache;
    }

    @Test
    public void cacheableDaoServiceCachesAndPages() {
        JdbcDao master = SvcItem.table(TestDb.master(), "m", 3);
        ItemService s = new ItemService();
        s.setJdbcDao(master);
        s.setCacheService(cache());
        s.init();
        // Paging here runs over the three master rows.
        SvcItem.checkPages(s.findAllIds(false, 1, 2), s.findAll(true, 2, 2), s.findAllTail(true, 2, 2), "m3", 3);
        SvcItem.cacheScenario(s, master);
    }

    /** Master rows m1..m3, slave rows s1..s5. */
    @Test
    public void readWriteDaoServiceReadsSlaveWhereDocumented() {
        JdbcDao master = SvcItem.table(TestDb.master(), "m", 3);
        RwItemService s = new RwItemService();
        s.setJdbcDao(master);
        s.setSlaveJdbcDao(SvcItem.table(TestDb.slave(), "s", 5));
        s.setCacheService(cache());
        s.init();
        // Id 1 reads m1 from the master. Id 5 with false, and ids 4 and 5, return s-rows that only
        // the slave holds, and the pages count the slave's 5 rows.
        assertEquals("m1", s.getById(1).title);
        assertEquals("s5", s.getById(5, false).title);
        assertEquals("s4,s5", SvcItem.titles(s.findByIds(Arrays.asList(4, 5))));
        SvcItem.checkPages(s.findAllIds(false, 1, 2), s.findAll(true, 2, 2), s.findAllTail(true, 2, 2), "s3,s4", 5);
        SvcItem.cacheScenario(s, master);
    }
}

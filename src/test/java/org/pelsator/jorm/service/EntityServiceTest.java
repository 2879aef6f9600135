/*
 * Tests EntityDao and EntityCacheableService, and a ReadWriteEntityDao that is given a slave
 * table. service() wires a DAO to the master, builds an initialized Ehcache and returns an
 * initialized service. code() turns a thrown SmthDataAccessException into its code so that each
 * failure case takes one assertion. Master rows are titled m1..m3 and slave rows s1..s5, so a
 * title shows which database answered.
 */
package org.pelsator.jorm.service;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.exception.SmthExceptionDict;
import org.jsmth.page.TailPage;
import org.junit.Test;
import org.pelsator.TestDb;
import org.pelsator.cache.impl.EhCacheService;
import org.pelsator.jorm.jdbc.JdbcDao;
import org.pelsator.jorm.query.WhereQuery;

public class EntityServiceTest {
    public static class ItemDao extends EntityDao<Integer, SvcItem> {
        public ItemDao() { super(SvcItem.class); }
    }

    public static class RwItemDao extends ReadWriteEntityDao<Integer, SvcItem> {
        public RwItemDao() { super(SvcItem.class); }
    }

    public static class ItemService extends EntityCacheableService<Integer, SvcItem, EntityDao<Integer, SvcItem>> {
    }

    /**
     * The DAO gets its master JdbcDao before its own init(), and the cache is initialized before
     * it is handed to the service. Callers set any slave on the DAO before calling this.
     */
    private static ItemService service(EntityDao<Integer, SvcItem> dao, JdbcDao master) {
        dao.setJdbcDao(master);
        dao.init();
        EhCacheService cache = new EhCacheService();
        cache.init();
        ItemService s = new ItemService();
        s.setEntityDao(dao);
        s.setCacheService(cache);
        s.init();
        return s;
    }

    /**
     * Passes only if the call throws SmthDataAccessException, and returns its code. fail() throws
     * AssertionError, so the final return is never reached and only satisfies the compiler.
     */
    private static String code(Runnable call) {
        try {
            call.run();
        } catch (SmthDataAccessException e) {
            return e.getCode();
        }
        fail("no SmthDataAccessException");
        return null;
    }

    @Test
    public void entityDaoCheckNullWhereQueryAndFindByIdsOrNew() {
        ItemDao dao = new ItemDao();
        dao.setJdbcDao(SvcItem.table(TestDb.master(), "m", 3));
        // With the check flag false a missing id gives null. With it true the same lookup throws,
        // coded QueryResultNullException by default, or with the code passed in, as E1 shows.
        assertNull(dao.getById(false, 7));
        assertEquals("QueryResultNullException", code(() -> dao.getById(true, 7)));
        assertEquals("E1", code(() -> dao.getById(true, "no item", "E1", 7)));
        assertEquals("KeyNullException", code(() -> dao.getById(true, SmthExceptionDict.KeyNullException, 7)));
        // A getModel whose where clause matches no row throws with code ModelNullException.
        assertEquals("ModelNullException", code(() -> dao.getModel(true, "title=?", "x")));
        assertEquals("E2", code(() -> dao.getColumn(true, "no title", "E2", String.class, "title", "id=?", 7)));
        assertEquals("m2", dao.getModel(true, "title=?", "m2").title);

        // The clause matches ids 3 and 2 in that order, so page 2 of size 1 holds m2 with a total
        // of 2. findModels on the same query still returns both rows, so it ignores the page
        // settings.
        WhereQuery query = new WhereQuery("id>? order by id desc", 1);
        query.setPageNumber(2);
        query.setPageSize(1);
        TailPage<SvcItem> page = dao.pageFindModels(query);
        assertEquals("m2", SvcItem.titles(page.getItems()));
        assertEquals(2, page.getTotalCount());
        assertEquals("m3,m2", SvcItem.titles(dao.findModels(query)));

        // Id 3 exists and comes back as m3. Id 8 does not, so a new entity with id 8 is returned
        // and, as the getById(8) check shows, stored.
        List<SvcItem> items = dao.findByIdsOrNew(Arrays.asList(3, 8));
        assertEquals("m3", items.get(0).title);
        assertEquals(8, (int) items.get(1).id);
        assertNotNull(dao.getById(8));
    }

    @Test
    public void cacheableServiceCachesAndPages() {
        JdbcDao master = SvcItem.table(TestDb.master(), "m", 3);
        ItemService s = service(new ItemDao(), master);
        // Over the three master rows, the newest ids are 3 and 2, and page 2 of size 2 holds only
        // m3.
        SvcItem.checkPages(s.findAllIds(false, 1, 2), s.findAll(true, 2, 2), s.findAllTail(true, 2, 2), "m3", 3);
        assertEquals("m1", s.getById(1, false).title);
        // The title changes through the service's column update, and the next getById(1) sees x1.
        s.updateFeild("title", "x1", "title=?", "m1");
        assertEquals("x1", s.getById(1).title);
        SvcItem.cacheScenario(s, master);
    }

    /** Master rows m1..m3, slave rows s1..s5. */
    @Test
    public void readWriteDaoReadsSlaveWhereDocumented() {
        JdbcDao master = SvcItem.table(TestDb.master(), "m", 3);
        RwItemDao dao = new RwItemDao();
        dao.setSlaveJdbcDao(SvcItem.table(TestDb.slave(), "s", 5));
        ItemService s = service(dao, master);
        // Single-id reads use the master (m1), except that getById(5, false) finds s5, a row only
        // the slave has.
        assertEquals("m1", s.getById(1).title);
        assertEquals("s5", s.getById(5, false).title);
        assertEquals("s4,s5", SvcItem.titles(s.findByIds(Arrays.asList(4, 5))));
        SvcItem.checkPages(s.findAllIds(false, 1, 2), s.findAll(true, 2, 2), s.findAllTail(true, 2, 2), "s3,s4", 5);
        SvcItem.cacheScenario(s, master);
    }
}

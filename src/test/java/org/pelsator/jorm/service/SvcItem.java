package org.pelsator.jorm.service;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.jsmth.page.Page;
import org.jsmth.page.TailPage;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;

/** Test entity of the services tests, and the checks they share. */
@Entity
@Table(name = "svc_item")
public class SvcItem implements Identifier<Integer> {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer id;
    public String title;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Integer getIdentifier() { return id; }
    public void setIdentifier(Integer id) { this.id = id; }
    public boolean isIdModified() { return id != null; }

    public static SvcItem of(Integer id, String title) {
        SvcItem item = new SvcItem();
        item.id = id;
        item.title = title;
        return item;
    }

    /** Recreates svc_item on dao with rows 1..n titled prefix + id. */
    public static JdbcDao table(JdbcDao dao, String prefix, int n) {
        dao.doCreateTable(SvcItem.class, true);
        for (int i = 1; i <= n; i++) {
            dao.insert(of(i, prefix + i));
        }
        return dao;
    }

    public static String titles(List<SvcItem> items) {
        List<String> titles = new ArrayList<String>();
        for (SvcItem item : items) {
            titles.add(item.title);
        }
        return String.join(",", titles);
    }

    /**
     * Row 2 reads from the cache though changed behind the service, until an update through the
     * service; a delete evicts it, as do deleteById(3) and deleteByIds([1]); getOrCreateById(9)
     * inserts row 9 into the master; a saved new entity is not cached under the key "null".
     */
    public static void cacheScenario(EntityService<Integer, SvcItem, ?> s, JdbcDao master) {
        String cached = s.getById(2).title;
        master.update("update svc_item set title=? where id=?", "behind", 2);
        assertEquals(cached, s.getById(2).title);
        s.update(of(2, "through"));
        assertEquals("through", s.getById(2).title);
        s.delete(of(2, null));
        assertNull(s.getById(2));
        assertEquals(9, (int) s.getOrCreateById(9).id);
        assertNotNull(master.getById(SvcItem.class, 9));
        s.getById(3);
        s.deleteById(3);
        assertNull(s.getById(3));
        s.getById(1);
        s.deleteByIds(Arrays.asList(1));
        assertNull(s.getById(1));
        s.save(of(null, "new"));
        assertNull(s.getById(null));
    }

    /**
     * Checks findAllIds(false, 1, 2), findAll(true, 2, 2) and findAllTail(true, 2, 2) over a table
     * of count rows: the two newest ids, the titles of page 2 and the total count.
     */
    public static void checkPages(Page<Integer> ids, Page<SvcItem> page, TailPage<SvcItem> tail, String titles, int count) {
        assertEquals(Arrays.asList(count, count - 1), ids.getItems());
        assertEquals(titles, titles(page.getItems()));
        assertEquals(titles, titles(tail.getItems()));
        assertEquals(count, tail.getTotalCount());
    }
}

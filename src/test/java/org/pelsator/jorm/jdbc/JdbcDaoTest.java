/*
 * Runs JdbcDao against the TestDb master database. It covers table creation and schema evolution,
 * then insert, read, update and delete with generated and set ids, and JSON and XML extension
 * content. It then covers finder, group and paging queries, batch writes with the entity event
 * callback, Extension.copy and dialect mapping. setUp creates jorm_item and jorm_tag and updates
 * the item schema before each test, and the counts asserted below expect both tables to start
 * empty.
 */
package org.pelsator.jorm.jdbc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.page.RollPage;
import org.jsmth.page.TailPage;
import org.junit.Before;
import org.junit.Test;
import org.pelsator.TestDb;
import org.pelsator.jorm.domain.Extension;
import org.pelsator.jorm.domain.FullExtension;
import org.pelsator.jorm.domain.GenericClass;

public class JdbcDaoTest {
    public enum Kind { A, B, C }

    @Embeddable
    public static class Addr {
        private String city;
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
    }

    /**
     * The id is generated, so isIdModified is true only once an id is set, and insert then keeps
     * that id. kind is stored as its ordinal, which is why the queries compare it with
     * Kind.C.ordinal(). addr's city gets a column of its own, and postInserts counts calls of
     * postInsert.
     */
    @Entity
    @Table(name = "jorm_item", indexes = @javax.persistence.Index(name = "jorm_item_name", columnList = "name"))
    public static class Item extends FullExtension implements Identifier<Integer> {
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Integer id;
        private String name;
        private int score;
        private Kind kind = Kind.A;
        private BigDecimal price;
        @Embedded
        private Addr addr = new Addr();
        @Transient
        int postInserts;

        public Item() { }
        Item(String name, int score, Kind kind, String city) {
            this.name = name; this.score = score; this.kind = kind; addr.city = city;
        }
        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getScore() { return score; }
        public void setScore(int score) { this.score = score; }
        public Kind getKind() { return kind; }
        public void setKind(Kind kind) { this.kind = kind; }
        public BigDecimal getPrice() { return price; }
        public void setPrice(BigDecimal price) { this.price = price; }
        public Addr getAddr() { return addr; }
        public void setAddr(Addr addr) { this.addr = addr; }
        public Integer getIdentifier() { return id; }
        public void setIdentifier(Integer id) { this.id = id; }
        public boolean isIdModified() { return id != null; }
        public void postInsert() { postInserts++; }
    }

    /** A set String id, its enum by name and its extension map kept as XML. */
    @Entity
    @Table(name = "jorm_tag")
    public static class Tag extends FullExtension implements Identifier<String> {
        @Id
        private String code;
        @Enumerated(EnumType.STRING)
        private Kind kind;

        /**
         * The XML style set here makes the stored content start with "<".
         */
        public Tag() { setMapStyle(MAPSTYLE_XML); }
        Tag(String code, Kind kind) { this(); this.code = code; this.kind = kind; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public Kind getKind() { return kind; }
        public void setKind(Kind kind) { this.kind = kind; }
        public String getIdentifier() { return code; }
        public void setIdentifier(String id) { code = id; }
        /**
         * Always true, so the set code is kept as the id.
         */
        public boolean isIdModified() { return true; }
    }

    @Entity
    @Table(name = "jorm_evo")
    public static class Evo1 {
        @Id
        private int id;
        private String a;
    }

    /**
     * Evo1 and Evo2 map the same table, and Evo2 adds extra, which updateSchema adds to the
     * existing table.
     */
    @Entity
    @Table(name = "jorm_evo")
    public static class Evo2 {
        @Id
        private int id;
        private String a;
        private long extra;
    }

    @Entity
    public static class TwoIds {
        @Id
        private int a;
        @Id
        private int b;
    }

    /** Records the events the DAO hands to its callback. */
    static class Recorder implements EntityEventCallback {
        final List<String> events = new ArrayList<String>();
        public void invokeEvent(Object entity, Event event) { events.add(event.name()); }
        /**
         * Batch events are recorded as name*size, for example PreUpdate*2.
         */
        public void batchInvokeEvent(Collection entities, Event event) { events.add(event + "*" + entities.size()); }
    }

    /**
     * names and longs exist only so element can read their declared generic types; LongList fixes
     * Long through its superclass.
     */
    List<String> names;
    LongList longs;
    static class LongList extends ArrayList<Long> { }

    JdbcDao dao = TestDb.master();

    @Before
    public void setUp() {
        dao.doCreateTable(Item.class, true);
        dao.updateSchema(Item.class);
        dao.doCreateTable(Tag.class, true);
    }

    int count(String sql, Object... args) {
        // Binds args to the placeholders and reads one Integer, such as a count(*).
        return dao.queryForObject(sql, args, Integer.class);
    }

    @Test
    public void schemaIsCreatedAndUpdated() {
        String info = "select count(*) from information_schema.";
        // information_schema confirms the declared index and the extension_content column.
        assertEquals(1, count(info + "statistics where table_schema=database() and table_name='jorm_item' and index_name=?",
                "jorm_item_name"));
        assertEquals(1, count(info + "columns where table_schema=database() and table_name='jorm_item' and column_name=?",
                "extension_content"));
        dao.execute("drop table if exists jorm_evo");
        dao.updateSchema(Evo1.class);
        dao.update("insert into jorm_evo(id, a) values(?, ?)", 1, "x");
        dao.updateSchema(Evo2.class);
        // Evolving to Evo2 keeps the existing row and leaves the new column null.
        assertEquals(1, count("select count(*) from jorm_evo where extra is null and a=?", "x"));
        try {
            dao.updateSchema(TwoIds.class);
            fail("two @Id fields accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void insertReadUpdateDelete() {
        Item a = new Item("a", 1, Kind.B, "Paris");
        a.put("k", "v");
        a.setPrice(new BigDecimal("2.50"));
        dao.insert(a);
        assertNotNull(a.getId());
        // postInsert ran once, and the content is written with the key in quotes.
        assertEquals(1, a.postInserts);
        assertTrue(a.getExtension_content().contains("\"k\""));
        Item b = new Item("b", 2, Kind.C, "Rome");
        b.setId(100);
        dao.insert(b);
        assertEquals(Integer.valueOf(100), b.getId());

        // The loaded copy brings back the enum, embedded city, decimal and extension values.
        Item got = dao.getById(Item.class, a.getId());
        assertEquals("a", got.getName());
        assertEquals(Kind.B, got.getKind());
        assertEquals("Paris", got.getAddr().getCity());
        assertEquals(new BigDecimal("2.50"), got.getPrice());
        assertEquals("v", got.get("k"));
        // An unknown id gives null, not an exception.
        assertNull(dao.getById(Item.class, 999));

        got.setName("a2");
        got.setScore(50);
        // Only name is written, so score 50 stays in memory and the row keeps 1.
        assertEquals(1, dao.updateFeilds(got, "name"));
        got = dao.getById(Item.class, a.getId());
        assertEquals("a2", got.getName());
        assertEquals(1, got.getScore());
        got.getAddr().setCity("Oslo");
        got.put("k", "w");
        // Saving a loaded row writes the embedded city and the extension content.
        dao.save(got);
        got = dao.getById(Item.class, a.getId());
        assertEquals("Oslo", got.getAddr().getCity());
        assertEquals("w", got.get("k"));

        dao.addFieldValue(Item.class, "score", 5, "id=?", a.getId());
        dao.addFieldValue(Item.class, "score", -2, "id=?", a.getId());
        // Starting from 1, adding 5 and then -2 gives 4.
        assertEquals(4, dao.getById(Item.class, a.getId()).getScore());
        // Moves row 100 to id 200.
        assertEquals(1, dao.updateID(Item.class, 100, 200));
        assertNotNull(dao.getById(Item.class, 200));

        assertTrue(dao.delete(got));
        assertNull(dao.getById(Item.class, a.getId()));
        dao.insert(new Item("c", 3, Kind.A, "Bern"));
        // Only 200 exists, so 1 row goes and c is the only row left.
        assertEquals(1, dao.deleteByIds(Item.class, Arrays.asList(200, 999)));
        assertEquals(1, dao.count(Item.class, "1=1"));
    }

    @Test
    public void setIdAndXmlExtension() {
        Tag t = new Tag("t1", Kind.C);
        t.putValueIntListItem("ns", 7);
        t.put("k", "v");
        dao.save(t);
        // The stored content is XML.
        assertTrue(t.getExtension_content().startsWith("<"));
        Tag got = dao.getById(Tag.class, "t1");
        assertEquals(Kind.C, got.getKind());
        assertEquals("v", got.get("k"));
        // The int list stored in XML reads back as [7].
        assertEquals(Arrays.asList(7), got.getValueIntList("ns"));
        // The String id moves from t1 to t2 along with the row and its kind.
        assertEquals(1, dao.updateID(Tag.class, "t1", "t2"));
        assertNull(dao.getById(Tag.class, "t1"));
        assertEquals(Kind.C, dao.getById(Tag.class, "t2").getKind());
    }

    @Test
    public void queries() {
        // There are no rows yet, so 0.
        assertEquals(0, dao.maxId(Item.class, "1=1"));
        List<Item> items = Arrays.asList(new Item("a", 1, Kind.A, "X"), new Item("b", 2, Kind.A, "X"),
                new Item("c", 3, Kind.B, "Y"), new Item("d", 4, Kind.C, "Y"), new Item("e", 5, Kind.C, "Y"));
        // Returns the 5 inserted rows.
        assertEquals(5, dao.insertAll(items));
        assertEquals(5, dao.count(Item.class, "1=1"));
        // Only d and e have scores over 3.
        assertEquals(2, dao.count(Item.class, "score>?", 3));
        List<Item> found = dao.find(Item.class, "kind=? order by score", Kind.C.ordinal());
        assertEquals(2, found.size());
        // Ordinal 2 matches d and e, ordered by score.
        assertEquals("d", found.get(0).getName());
        assertEquals("Y", found.get(0).getAddr().getCity());
        // score<3 ordered by id gives a, b.
        assertEquals(Arrays.asList("a", "b"), dao.findColumn(Item.class, String.class, "name", "score<? order by id", 3));
        List<Integer> ids = dao.findIds(Item.class, "name in (?,?)", "a", "e");
        assertEquals(2, ids.size());
        assertEquals("e", dao.getById(Item.class, ids.get(1)).getName());
        assertEquals("c", dao.getModel(Item.class, "score=?", 3).getName());
        assertNull(dao.getModel(Item.class, "score=?", 9));
        try {
            // The leading true turns a missing row into SmthDataAccessException.
            dao.getModel(true, Item.class, "score=?", 9);
            fail("no exception for a missing model");
        } catch (SmthDataAccessException expected) {
        }

        assertEquals(Arrays.asList(0, 1, 2), dao.groupColumn(Item.class, Integer.class, "kind", "1=1"));
        // Counts per kind ordinal: a and b under 0, c under 1, d and e under 2.
        assertEquals("[0=2, 1=1, 2=2]", dao.groupCountColumn(Item.class, Integer.class, "kind", null, "1=1").toString());
        // With kind 1 excluded, the sums are 1+2=3 under 0 and 4+5=9 under 2.
        assertEquals("[0=3, 2=9]", dao.groupSumColumn(Item.class, Integer.class, "kind", "score", "kind<>?", 1).toString());
        // Maxima and minima per kind: 0 holds scores 1 and 2, 1 holds 3, and 2 holds 4 and 5.
        assertEquals("[0=2, 1=3, 2=5]", dao.groupMaxColumn(Item.class, Integer.class, "kind", "score", "1=1").toString());
        assertEquals("[0=1, 1=3, 2=4]", dao.groupMinColumn(Item.class, Integer.class, "kind", "score", "1=1").toString());
        // addr.city is mapped to the column city
        assertEquals(Arrays.asList("X", "X"), dao.findColumn(Item.class, String.class, "addr.city", "score<? order by id", 3));
        // The distinct cities are ordered by the column name city.
        assertEquals(Arrays.asList("X", "Y"), dao.findDistinctColumn(Item.class, String.class, "addr.city", "1=1 order by city"));
        // Grouped by city: X for a and b, Y for c, d and e.
        assertEquals("[X=2, Y=3]", dao.groupCountColumn(Item.class, String.class, "addr.city", "addr.city", "1=1").toString());
        // Grouped by score itself below 3, so each sum equals its key.
        assertEquals("[1=1, 2=2]", dao.groupSumColumn(Item.class, Integer.class, "score", "", "score<?", 3).toString());
        // The item loaded here comes back with a null city.
        assertNull(dao.findAll(Item.class, "addr.city").get(0).getAddr().getCity());

        // The last argument fills the placeholder, so score>1 matches b, c, d and e for a total of
        // 4, and page 2 of size 2 starts with d.
        TailPage<Item> page = dao.pageFind(Item.class, "score>? order by score", 2, 2, 1);
        assertEquals(4, page.getTotalCount());
        assertEquals("d", page.getItems().get(0).getName());
        assertEquals(2, page.getItems().size());
        // With the same filter and a page size of 3, page 2 holds only e.
        RollPage<Item> roll = dao.rollFind(Item.class, "score>? order by score", 2, 3, 1);
        assertEquals(1, roll.getItems().size());
        assertEquals("e", roll.getItems().get(0).getName());
    }

    @Test
    public void batchesChangeRowsAndRunTheCallback() {
        Recorder recorder = new Recorder();
        dao.setEntityEventCallback(recorder);
        dao.insertAll(Arrays.asList(new Item("a", 1, Kind.A, "X")));
        dao.insert(new Item("b", 2, Kind.B, "Y"));
        List<Item> items = dao.find(Item.class, "1=1 order by id");
        // insertAll of one item and a single insert each give single Pre/PostInsert events, and
        // find gives one PostLoad per row.
        assertEquals(Arrays.asList("PreInsert", "PostInsert", "PreInsert", "PostInsert", "PostLoad", "PostLoad"), recorder.events);
        for (Item item : items) {
            item.setScore(item.getScore() + 10);
        }
        assertEquals(2, dao.updateAll(items));
        assertEquals(2, dao.count(Item.class, "score>?", 10));
        // Scores 1 and 2, each raised by 10.
        assertEquals(Arrays.asList(11, 12), dao.findColumn(Item.class, Integer.class, "score", "1=1 order by id"));
        // updateAll and deleteAll of two items each give one batch event pair counted as *2.
        assertEquals(2, dao.deleteAll(items));
        assertEquals(0, dao.count(Item.class, "1=1"));
        assertEquals(Arrays.asList("PreInsert", "PostInsert", "PreInsert", "PostInsert", "PostLoad", "PostLoad", "PreUpdate*2", "PostUpdate*2", "PreDelete*2", "PostDelete*2"),
                recorder.events);
        recorder.events.clear();
        // insert returns the entity, so its generated id feeds getById.
        Item c = dao.getById(Item.class, dao.insert(new Item("c", 3, Kind.A, "Z")).getId());
        dao.findByIds(Item.class, Arrays.asList(c.getId()), true);
        dao.updateFeilds(c, "name");
        dao.updateModel(c);
        dao.delete(c);
        // getById and findByIds each give a PostLoad, while updateFeilds and updateModel each give
        // a single update pair.
        assertEquals(Arrays.asList("PreInsert", "PostInsert", "PostLoad", "PostLoad", "PreUpdate", "PostUpdate", "PreUpdate", "PostUpdate",
                "PreDelete", "PostDelete"), recorder.events);
    }

    @Test
    public void copyCountsChangedProperties() {
        Item src = new Item("same", 1, Kind.A, "X"), desc = new Item("same", 2, Kind.A, "X");
        // Only score differs between the two, so copy changes and counts 1 property.
        assertEquals(1, Extension.copy(src, desc, "name", "score"));
        assertEquals(1, desc.getScore());
    }

    @Test
    public void dialectsAndGenericTypes() throws Exception {
        for (Dialect d : Dialect.values()) {
            // Every dialect must round-trip through its Hibernate dialect.
            assertEquals(d, Dialect.getDialect(Dialect.getHibernateDialect(d)));
        }
        assertEquals(String.class, element("names"));
        assertEquals(Long.class, element("longs"));
    }

    /**
     * Resolves the field's generic type and returns its element class: List<String> gives String,
     * and LongList gives Long.
     */
    Class element(String field) throws Exception {
        return new GenericClass(getClass().getDeclaredField(field).getGenericType()).getComponentType().toClass();
    }
}

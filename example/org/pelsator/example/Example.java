/*
 * The library used as a user would: a DataSource on the MariaDB of scripts/services, a JdbcDao, a
 * small annotated entity and an EntityCacheableDaoService over an EhCacheService. It saves, reads
 * twice (the second read comes from the cache), updates, lists a page and deletes, printing what
 * comes back. Run: mvn -q test-compile exec:java
 */
package org.pelsator.example;

import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.jsmth.page.TailPage;
import org.pelsator.cache.impl.EhCacheService;
import org.pelsator.jorm.daoservice.EntityCacheableDaoService;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class Example {

    /**
     * Entity for example_note. getIdentifier and setIdentifier read and write the same id field as
     * getId and setId, so the Identifier view and the bean view always agree.
     */
    @Entity
    @Table(name = "example_note")
    public static class Note implements Identifier<Integer> {
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Integer id;
        private String text;

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public Integer getIdentifier() { return id; }
        public void setIdentifier(Integer id) { this.id = id; }
        /**
         * Reports true whenever an id is present, whether or not it has changed.
         */
        public boolean isIdModified() { return id != null; }
        public String toString() { return "Note{id=" + id + ", text='" + text + "'}"; }
    }

    /**
     * Binds the Integer key and the Note class; every call main makes on it comes from
     * EntityCacheableDaoService.
     */
    public static class NoteService extends EntityCacheableDaoService<Integer, Note> {
        public NoteService() { super(Note.class); }
    }

    public static void main(String[] args) throws Exception {
        Properties db = new Properties();
        // getResourceAsStream gives null when db.properties is not on the classpath, and
        // Properties.load then fails with a NullPointerException.
        db.load(Example.class.getResourceAsStream("/db.properties"));
        String url = "jdbc:mariadb://" + db.getProperty("db.host") + ":" + db.getProperty("db.port") + "/" + db.getProperty("db.master");
        JdbcDao jdbcDao = new JdbcDao(new DriverManagerDataSource(url, db.getProperty("db.user"), db.getProperty("db.password")));

        EhCacheService cacheService = new EhCacheService();
        // init must run first, because it creates the CacheManager in which every EhCache of this
        // service registers.
        cacheService.init();
        NoteService notes = new NoteService();
        // Both dependencies must be set before init, because EntityDaoService.init builds the
        // entity Dao from jdbcDao when none was injected.
        notes.setJdbcDao(jdbcDao);
        notes.setCacheService(cacheService);
        notes.init();

        Note note = new Note();
        note.setText("hello");
        notes.save(note);
        System.out.println("saved:   " + note);
        Note first = notes.getById(note.getId());
        Note second = notes.getById(note.getId());
        // == compares references, so this prints true only when both reads returned the same
        // object.
        System.out.println("read:    " + first + ", read again, the same cached instance: " + (first == second));
        note.setText("hello again");
        notes.update(note);
        System.out.println("updated: " + notes.getById(note.getId()));
        TailPage<Note> page = notes.findAllTail(false, 1, 5);
        System.out.println("page 1 of " + page.getTotalCount() + " notes, newest first: " + page.getItems());
        notes.delete(note);
        // Prints whatever getById returns for the id of the deleted note.
        System.out.println("deleted: read again gives " + notes.getById(note.getId()));
    }
}

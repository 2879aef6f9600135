/*
 * The name-ascending method order makes a_insertRow run before b_rowIsGone, so the second test
 * sees whether the first test's insert survived. The table is made once per class on the master
 * database, before the injected data source is used.
 */
package org.pelsator.test;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.pelsator.TestDb;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** A row inserted in one test is rolled back once that test ends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExRollbackTest extends BaseRollbackTest {

    @Autowired
    private DataSource dataSource;

    @BeforeClass
    public static void createTable() {
        // Built directly from the test properties, since injection only fills instance fields and
        // this static method runs before any test instance exists.
        JdbcTemplate jdbc = new JdbcTemplate(TestDb.dataSource(TestDb.PROPS.getProperty("db.master")));
        // InnoDB is required because only a transactional table can have the insert undone. The
        // DELETE clears rows left by earlier runs so the counts start at zero.
        jdbc.execute("CREATE TABLE IF NOT EXISTS ex_rollback (id INT) ENGINE=InnoDB");
        jdbc.update("DELETE FROM ex_rollback");
    }

    private int count() {
        return new JdbcTemplate(dataSource).queryForObject("SELECT COUNT(*) FROM ex_rollback", Integer.class);
    }

    @Test
    public void a_insertRow() {
        new JdbcTemplate(dataSource).update("INSERT INTO ex_rollback (id) VALUES (?)", 1);
        assertEquals(1, count());
    }

    @Test
    public void b_rowIsGone() {
        // Zero holds only if the row inserted by a_insertRow was rolled back when that test ended.
        assertEquals(0, count());
    }
}

/*
 * Builds JDBC data sources and JdbcDao instances for the master and slave test databases from
 * properties loaded once per class.
 */
package org.pelsator;

import java.io.IOException;
import java.util.Properties;

import javax.sql.DataSource;

import org.pelsator.jorm.jdbc.JdbcDao;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The test databases of src/test/resources/db.properties, which scripts/services creates.
 */
public class TestDb {
    public static final Properties PROPS = new Properties();

    static {
        try {
            // Any IOException while reading makes class initialization fail, so no test using
            // TestDb can run without the file.
            PROPS.load(TestDb.class.getResourceAsStream("/db.properties"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataSource dataSource(String database) {
        return new DriverManagerDataSource("jdbc:mariadb://" + PROPS.getProperty("db.host") + ":" + PROPS.getProperty("db.port")
                + "/" + database, PROPS.getProperty("db.user"), PROPS.getProperty("db.password"));
    }

    /**
     * The master database name comes from db.master, and slave() reads db.slave in the same way.
     */
    public static JdbcDao master() {
        return new JdbcDao(dataSource(PROPS.getProperty("db.master")));
    }

    public static JdbcDao slave() {
        return new JdbcDao(dataSource(PROPS.getProperty("db.slave")));
    }
}

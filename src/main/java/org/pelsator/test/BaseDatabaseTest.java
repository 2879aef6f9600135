package org.pelsator.test;

import org.junit.After;
import org.junit.Before;
import org.springframework.transaction.annotation.Transactional;

/**
 * 在事务中运行每个测试的基类, before()/after() 在每个测试前后运行
 */
@Transactional
public class BaseDatabaseTest extends BaseTest {

    @Before
    public void before() {
    }

    @After
    public void after() {
    }
}

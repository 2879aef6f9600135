package org.pelsator.test;

import org.junit.After;
import org.junit.Before;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据库测试的基类, before()/after() 在每个测试前后运行; 类上的 @Transactional 只在加了
 * TransactionalTestExecutionListener 的子类(如 BaseRollbackTest)中生效, 直接继承本类的测试不在事务中运行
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

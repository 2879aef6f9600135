/*
 * Base for Spring database tests whose test transactions roll back by default, with the
 * transactional listener added to inherited listeners. Its empty before and after overrides
 * replace those of BaseDatabaseTest, and the transaction hooks are empty points for subclasses.
 */
package org.pelsator.test;

import org.junit.After;
import org.junit.Before;
import org.springframework.test.context.TestExecutionListeners;
import org.springframework.test.context.transaction.AfterTransaction;
import org.springframework.test.context.transaction.BeforeTransaction;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.test.context.transaction.TransactionalTestExecutionListener;

/**
 * 用于此处配置上实现方法前和方法后回滚。
 */
@TransactionConfiguration(defaultRollback = true)
@TestExecutionListeners(
        listeners = {TransactionalTestExecutionListener.class},
        inheritListeners = true
)
public class BaseRollbackTest extends BaseDatabaseTest {

    @Override
    @Before
    public void before() {

    }

    @Override
    @After
    public void after() {

    }

    @BeforeTransaction
    public void beforeTransaction() {
    }

    @AfterTransaction
    public void afterTransaction() {
    }

}

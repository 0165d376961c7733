package com.privenex.killalm;

import static org.junit.Assert.assertEquals;

import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.ExceptionAppDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** A second add of the same package keeps one row. */
    @Test
    public void secondAddKeepsOneRow() {
        ExceptionAppDB.add(new AppEntity("a.one"));
        ExceptionAppDB.add(new AppEntity("a.one"));
        ExceptionAppDB.add(new AppEntity("a.two"));
        assertEquals(2, ExceptionAppDB.getAll().size());
    }
}

package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;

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

    @Test
    public void exceptionList() {
        ExceptionAppDB.add(new AppEntity("a.one"));
        ExceptionAppDB.add(new AppEntity("a.one"));
        ExceptionAppDB.add(new AppEntity("a.two"));
        assertTrue(ExceptionAppDB.exists("a.one"));
        assertEquals(2, ExceptionAppDB.getAll().size());
        ExceptionAppDB.delete("a.one");
        assertFalse(ExceptionAppDB.exists("a.one"));
        assertEquals("a.two", ExceptionAppDB.getAll().get(0).getPackage());
    }

    @Test
    public void customList() {
        CustomAppDB.add(new AppEntity("c.one"));
        CustomAppDB.add(new AppEntity("c.one"));
        CustomAppDB.add(new AppEntity("c.two"));
        assertTrue(CustomAppDB.exists("c.one"));
        assertEquals(2, CustomAppDB.getAll().size());
        CustomAppDB.delete("c.one");
        assertFalse(CustomAppDB.exists("c.one"));
        assertEquals("c.two", CustomAppDB.getAll().get(0).getPackage());
    }

    @Test
    public void failedList() {
        PersistentAppDB.add(new AppEntity("p.one"));
        PersistentAppDB.add(new AppEntity("p.one"));
        PersistentAppDB.add(new AppEntity("p.two"));
        assertTrue(PersistentAppDB.exists("p.one"));
        assertEquals(2, PersistentAppDB.getAll().size());
        PersistentAppDB.delete("p.one");
        assertFalse(PersistentAppDB.exists("p.one"));
        assertEquals("p.two", PersistentAppDB.getAll().get(0).getPackage());
    }
}

package com.talnero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
    @Test
    public void holdsTheContextAndNamedObjects() {
        Context app = RuntimeEnvironment.getApplication();
        Registry.setContext(app);
        assertSame(app, Registry.getContext());

        Registry.put("a", 1);
        String key = Registry.store("b");
        assertEquals(1, Registry.get("a"));
        assertEquals("b", Registry.remove(key));
        assertNull(Registry.get(key));
    }
}

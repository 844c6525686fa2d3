package com.talnero.cloudconfig.store;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class PortalCacheTest {
    @Test
    public void unknownPortalHasNoVersion() {
        assertEquals(PortalCache.Entry.NO_VERSION, new PortalCache().getVersion("ad"));
    }

    @Test
    public void updateMergesKeysAndReplaceDropsThem() {
        PortalCache cache = new PortalCache();
        cache.update("ad", "1", new HashSet<>(Arrays.asList("a", "b")));
        cache.update("ad", "2", new HashSet<>(Arrays.asList("c")));
        assertEquals("2", cache.getVersion("ad"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), cache.get("ad").keys);

        cache.replaceEntry("ad", "3", new HashSet<>(Arrays.asList("c")));
        assertEquals(new HashSet<>(Arrays.asList("c")), cache.get("ad").keys);
    }
}

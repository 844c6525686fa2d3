package com.talnero.cloudconfig.store;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.talnero.cloudconfig.PortalConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigStoreTest {
    @Test
    public void portalStatusIsReadBackWhateverTypeItWasWritten() {
        CloudConfigStore store = new CloudConfigStore(RuntimeEnvironment.getApplication(),
                Arrays.asList(new PortalConfig("ad", PortalConfig.STATUS_ENABLED)));
        assertEquals("-1", store.getPortalVersionValue("ad"));

        Map<String, Object> values = new HashMap<>();
        values.put("k", 5);
        store.save("ad", values, "v7", 3);
        assertEquals("3", store.getPortalVersionValue("ad"));
        assertEquals(Collections.singletonMap("k", (Object) "5"), store.getConfigMap("ad"));
        assertEquals("v7", store.loadAll().first.getVersion("ad"));

        store.clearPortalVersion("ad");
        assertEquals("-1", store.getPortalVersionValue("ad"));
    }
}

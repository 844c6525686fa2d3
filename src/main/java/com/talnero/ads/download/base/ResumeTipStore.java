package com.talnero.ads.download.base;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

/** When the "resume downloads" tip was last shown. */
public final class ResumeTipStore {
    private ResumeTipStore() {
    }

    public static void setLastShowTime(long time) {
        new PrefStore(Registry.getContext(), "ad_download").putLong("resume_tip_time", time);
    }
}

package cloudsdk.core.mapping;

import android.text.TextUtils;

/**
 * Where an ad space id is mapped to: the ppid, sid and ad type from the cloud config's space_map.
 */
public class SpaceMapping {
    private final String spaceId;
    private final String ppid;
    private final String sid;
    private final String adType;

    public SpaceMapping(String spaceId, String ppid, String sid, String adType) {
        this.spaceId = spaceId;
        this.ppid = ppid;
        this.sid = sid;
        this.adType = adType;
    }

    /** True when all four values are non-empty. */
    public boolean isValid() {
        return !TextUtils.isEmpty(spaceId) && !TextUtils.isEmpty(ppid)
                && !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(adType);
    }

    @Override
    public String toString() {
        return "SpaceMapping[spaceId=" + spaceId + ", ppid=" + ppid + ", sid=" + sid + ", adType=" + adType + "]";
    }
}

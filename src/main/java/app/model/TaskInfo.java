package app.model;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

/**
 * A promotion video of the video config: the video and its id, the promoted app (name, logo,
 * package, version, download url) and how a tap gets it (jumpType, type: 4 installs silently),
 * the portal its download goes under and the key its records and final url are kept under.
 */
public class TaskInfo {
    public String videoUrl;
    public String videoId;
    public String logoUrl;
    public String appName;
    public String gamePackage;
    public String packageName;
    public int jumpType;
    public int type;
    public String downloadUrl;
    public int version;
    public String portal;
    public String key;

    /** One entry of the config's "videos"; the key is the video url unless the entry names one. */
    public static TaskInfo fromJson(JSONObject json) {
        TaskInfo info = new TaskInfo();
        info.videoUrl = json.optString("videoUrl");
        info.videoId = json.optString("videoId");
        info.logoUrl = json.optString("logoUrl");
        info.appName = json.optString("appName");
        info.gamePackage = json.optString("gamePackage");
        info.packageName = json.optString("packageName");
        info.jumpType = json.optInt("jumpType");
        info.type = json.optInt("type");
        info.downloadUrl = json.optString("downloadUrl");
        info.version = json.optInt("version");
        info.portal = json.optString("portal");
        info.key = json.optString("key", info.videoUrl);
        return info;
    }

    public String getAppName() {
        return appName;
    }

    public void loadImage(Activity activity, ImageView view, String url) {
        Glide.with(activity).load(url).into(view);
    }

    @Override
    public String toString() {
        return "TaskInfo{" + videoId + ", " + videoUrl + ", " + packageName + ", type " + type + "}";
    }
}

package app.promotion.play;

import com.sunit.promotionvideo.view.PromotionMediaView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Where each promotion video stands (ms), as the view attached last plays it; kept after the view goes. */
public class VideoPlayStats {
    private static final VideoPlayStats INSTANCE = new VideoPlayStats();
    private final Map<String, int[]> positions = new ConcurrentHashMap<>();
    private PromotionMediaView attached;

    public static VideoPlayStats getInstance() {
        return INSTANCE;
    }

    public void attach(PromotionMediaView view) {
        attached = view;
    }

    public void onPosition(PromotionMediaView view, int position, int duration) {
        if (view == attached && view.getVideoId() != null) {
            positions.put(view.getVideoId(), new int[]{position, duration});
        }
    }

    public int getCurrentPosition(String videoId) {
        int[] at = positions.get(videoId);
        return at == null ? 0 : at[0];
    }

    public int getDuration(String videoId) {
        int[] at = positions.get(videoId);
        return at == null ? 0 : at[1];
    }
}

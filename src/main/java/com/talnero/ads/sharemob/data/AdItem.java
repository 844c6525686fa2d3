package com.talnero.ads.sharemob.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one sharemob ad, as the ad server gives it. Its "creative" object holds what the ad
 * shows: the creative type (4, 7, 12, 22 video; 8, 13 animated images; 9 a tall image), the video,
 * its poster, the image and its size, and the animation's style and images.
 */
public class AdItem {
    private final CreativeData creative;

    public AdItem(JSONObject json) {
        JSONObject creativeJson = json.optJSONObject("creative");
        creative = new CreativeData(creativeJson == null ? new JSONObject() : creativeJson);
    }

    public CreativeData getCreativeData() {
        return creative;
    }

    public static class CreativeData {
        private final JSONObject json;

        CreativeData(JSONObject json) {
            this.json = json;
        }

        public int getType() {
            return json.optInt("type");
        }

        public String getVideoUrl() {
            return json.optString("video_url");
        }

        public String getPosterUrl() {
            return json.optString("poster_url");
        }

        public String getImageUrl() {
            return json.optString("image_url");
        }

        public int getImageWidth() {
            return json.optInt("image_width");
        }

        public int getImageHeight() {
            return json.optInt("image_height");
        }

        public int getAnimationStyle() {
            return json.optInt("animation_style");
        }

        public List<String> getAnimationImages() {
            List<String> images = new ArrayList<>();
            JSONArray array = json.optJSONArray("animation_images");
            for (int i = 0; array != null && i < array.length(); i++) {
                images.add(array.optString(i));
            }
            return images;
        }
    }
}

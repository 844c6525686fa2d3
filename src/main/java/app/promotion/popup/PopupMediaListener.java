/*
 * A media status callback that a VideoPopView gives its player; it keeps no reference to the view,
 * and both callbacks do nothing.
 */
package app.promotion.popup;

import com.sunit.promotionvideo.player.view.BaseMediaView;

public class PopupMediaListener implements BaseMediaView.MediaStatusCallback {

    public PopupMediaListener(VideoPopView popView) {
    }

    @Override
    public void onStatusChanged() {

    }

    @Override
    public void onMuteChanged(boolean isMute) {

    }
}

/*
 * The banner the ad-network stand-ins hand back: a plain 320x50 dp box with the network's name,
 * which reports its impression when it is attached and can then be tapped through
 * StandInAds.clickShowing().
 */
package adnetworks;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerView extends TextView {
    private final Runnable impression;
    private final Runnable click;

    public BannerView(Context context, String network, Runnable impression, Runnable click) {
        super(context);
        this.impression = impression;
        this.click = click;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(40, 60, 120));
        setTextColor(Color.WHITE);
        setText(network + " ad");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandInAds.showBanner(click);
        if (impression != null) {
            impression.run();
        }
    }
}

/*
 * LinearLayout that clips its own drawing, children included, to a rectangle with rounded corners.
 * The clip path is cached and rebuilt in draw only when width, height or radius differ from the
 * values it was last built with. roundMode picks which corners are rounded.
 */
package com.talnero.promotion.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talnero.ads.common.utils.DensityUtils;

public class RoundLinerLayout extends LinearLayout {
   /** Radius the clip path was last built with */
   public int lastCornerRadius;
   /**
    * Field initializers run before the constructor body, so initPath overwrites this value in each
    * constructor and the starting radius is 15 pixels, not 10 dp.
    */
   public int cornerRadius = DensityUtils.dpToPx(10.0F);
   /** round mode: 0 none, 1 all corners, 2 left, 3 top, 4 right, 5 bottom */
   public int roundMode = 1;
   public int lastWidth;
   public int lastHeight;
   public Path path;

   public RoundLinerLayout(Context context) {
      super(context);
      initPath();
   }

   public RoundLinerLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      initPath();
   }

   public final void initPath() {
      path = new Path();
      path.setFillType(Path.FillType.EVEN_ODD);
      setCornerRadius(15);
   }

   @Override
   public void draw(Canvas canvas) {
      if (roundMode != 0) {
         // save and restoreToCount keep the clip confined to this view's own drawing.
         int count = canvas.save();
         if (getWidth() != lastWidth || getHeight() != lastHeight || lastCornerRadius != cornerRadius) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            lastCornerRadius = cornerRadius;
            path.reset();
            // Each radii array lists x and y pairs for top-left, top-right, bottom-right and
            // bottom-left; mode 3, for instance, rounds only the two top corners. A mode outside 1
            // to 5 leaves the reset path empty, so the clip hides everything.
            switch (roundMode) {
               case 1:
                  path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                  break;
               case 2:
                  path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius}, Path.Direction.CW);
                  break;
               case 3:
                  path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f}, Path.Direction.CW);
                  break;
               case 4:
                  path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f}, Path.Direction.CW);
                  break;
               case 5:
                  path.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0f, 0f, 0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
                  break;
            }
         }
         canvas.clipPath(path);
         super.draw(canvas);
         canvas.restoreToCount(count);
      } else {
         super.draw(canvas);
      }
   }

   public void setCornerRadius(int cornerRadius) {
      this.cornerRadius = cornerRadius;
   }

   public void setRoundMode(int roundMode) {
      this.roundMode = roundMode;
      // -1 never matches a real width, which forces the path to be rebuilt for the new mode on the
      // next draw; the view is not invalidated here.
      lastWidth = -1;
   }


}

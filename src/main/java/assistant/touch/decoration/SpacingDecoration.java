package assistant.touch.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/** Space after each view of the row but the last: "right_decoration" px. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int right;

    public SpacingDecoration(HashMap<String, Integer> spacing) {
        Integer value = spacing.get("right_decoration");
        right = value == null ? 0 : value;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.right = position == state.getItemCount() - 1 ? 0 : right;
    }
}

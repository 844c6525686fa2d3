package assistant.touch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sunit.assistanttouch.R;

import java.util.List;

import assistant.item.AssistiveItem;

/**
 * The menu's row: a header view, the items (icon, title and badge) and a footer view. A tap on an
 * item runs it, then its badge is drawn again and the click listener told.
 */
public class BallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int FOOTER = 2;

    public View headerView;
    public View footerView;
    public ClickListener clickListener;
    public List<AssistiveItem> items;
    private final Context context;

    public BallAdapter(Context context, List<AssistiveItem> items) {
        this.context = context;
        this.items = items;
    }

    /** Told of a tap on an item, after the item ran it. */
    public static class ClickListener {
        public void onItemClick(AssistiveItem item) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : position > items.size() ? FOOTER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == HEADER ? headerView : viewType == FOOTER ? footerView
                : LayoutInflater.from(context).inflate(R.layout.at_item_layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM) {
            return;
        }
        final AssistiveItem item = items.get(position - 1);
        item.loadIcon(context, (ImageView) holder.itemView.findViewById(R.id.at_item_icon));
        ((TextView) holder.itemView.findViewById(R.id.at_item_title)).setText(item.getFuncTitle(context));
        boolean badge = item.needShowBadge(context);
        holder.itemView.findViewById(R.id.at_item_badge).setVisibility(badge ? View.VISIBLE : View.GONE);
        item.setLastShowingBadgeView(badge);
        holder.itemView.setOnClickListener(v -> {
            item.handleClick(context);
            notifyItemChanged(holder.getAdapterPosition());
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        });
    }
}

/*
 * Shows a list of session labels. setData copies the labels in and redraws. Binding marks a row
 * selected when MultiOpenManager's uid at the same position equals GameConfig's current uid.
 * Clicks on a label or on its close view go to the OnItemActionListener.
 */
package c.i.a.a.l.b;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.MultiOpenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The opened game sessions in the info panel: a label each, the current one selected, with a
 * close button.
 */
public class MultiOpenGameAdapter extends RecyclerView.Adapter<MultiOpenGameAdapter.Holder> {

    private final Context context;
    private final List<String> data = new ArrayList<>();
    private OnItemActionListener<String> listener;

    public MultiOpenGameAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemActionListener(OnItemActionListener<String> listener) {
        this.listener = listener;
    }

    /**
     * Copies the items, so later changes to the caller's list show only after setData is called
     * again.
     */
    public void setData(List<String> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets its layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mcg_item_multi_open, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String item = data.get(position);
        holder.name.setText(item);
        // Selection is matched by position, so the labels must be in the same order as
        // MultiOpenManager's uids. TextUtils.equals also counts two nulls as a match.
        holder.name.setSelected(TextUtils.equals(MultiOpenManager.getInstance().getUid(position),
                GameConfig.getInstance().getCurrentUid()));
        // The listener field is read at click time, so a listener set after binding still gets the
        // click.
        holder.name.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition gives the row's current position, which can differ from the
                // one it was bound at, and is -1 while the row is pending removal.
                listener.onItemClick(item, holder.getAdapterPosition());
            }
        });
        holder.close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemDelete(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View close;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_multi_name);
            close = itemView.findViewById(R.id.iv_multi_close);
        }
    }
}

/*
 * Binds a list of ControlEvent records to RecyclerView rows. Each row shows the control in bold,
 * the time text from its twelfth character on, and a colored status badge. The list is held by
 * reference and replaced as a whole through setItems, which makes every row rebind. getItemCount
 * reports zero while the list is null, so no rows are bound until a list arrives.
 * ControlViewHolder caches the three TextViews of each inflated row, so they are looked up once
 * per row rather than on every bind.
 */
package prireza.qrenteerings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import data.ControlEvent;

public class ControlListAdapter extends RecyclerView.Adapter<ControlListAdapter.ControlViewHolder> {

    private List<ControlEvent> items;

    public ControlListAdapter(List<ControlEvent> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ControlListAdapter.ControlViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Passing the parent with attachToRoot false lets the row take the parent's layout params
        // while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_row, viewGroup, false);
        return new ControlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ControlListAdapter.ControlViewHolder viewHolder, int i) {
        if (items != null) {
            ControlEvent current = items.get(i);
            viewHolder.controlText.setText(current.getControl());
            // Set on every bind because holders are reused across positions.
            viewHolder.controlText.setTypeface(null, Typeface.BOLD);
            // Requires a time string of at least 11 characters; substring(11) keeps only what
            // follows the first eleven, so "ABCDEFGHIJK12:00" would show "12:00".
            viewHolder.timeText.setText(current.getTime().substring(11));
            // Only a status of exactly "0" counts as still on the phone; any other value is shown
            // as on the server.
            if (current.getStatus().equals("0")) {
                viewHolder.statusText.setText(R.string.on_phone);
                viewHolder.statusText.setBackgroundColor(Color.YELLOW);
            } else {
                viewHolder.statusText.setText(R.string.on_server);
                viewHolder.statusText.setBackgroundColor(Color.GREEN);

            }
        } else {
            viewHolder.controlText.setText("");
            viewHolder.timeText.setText("");
            viewHolder.statusText.setText("");
        }
    }

    void setItems(List<ControlEvent> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    List<ControlEvent> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else return 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ControlViewHolder extends RecyclerView.ViewHolder {
        private final TextView controlText;
        private final TextView timeText;
        private final TextView statusText;

        private ControlViewHolder(View v) {
            super(v);
            controlText = v.findViewById(R.id.control);
            timeText = v.findViewById(R.id.time);
            statusText = v.findViewById(R.id.status);
        }
    }
}

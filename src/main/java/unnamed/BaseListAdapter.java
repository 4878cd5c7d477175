/*
 * Backs a list widget with a list of any items: the count and item lookup come from that list, and
 * each subclass builds the row, since getView hands the position and the reusable view straight to
 * getItemView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over a list of items; subclasses make the row views.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Context context;
    protected ArrayList<? extends Object> items;

    public BaseListAdapter(Context context, ArrayList<? extends Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup viewGroup);

    public abstract View getEmptyView(int position, View convertView, ViewGroup viewGroup);
}

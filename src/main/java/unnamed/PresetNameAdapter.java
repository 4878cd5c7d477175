/*
 * Adapts a string array of preset names for a dropdown, building both the closed view and the
 * dropdown rows from one layout and one typeface. getView only shows the name at the given
 * position. getDropDownView also attaches a tap handler that dispatches a back key press to the
 * root view. After that press, the handler reports the tapped position to the PresetListener, if
 * one is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennemex.musicfree.musicplayer.R;

public class PresetNameAdapter extends ArrayAdapter<String> {

    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;

    /**
     * The same array is passed to the base class. getView and getDropDownView index this field
     * directly, so each position must lie within the array.
     */
    private String[] presets;

    /**
     * Null until setListener is called. Taps made before then only dismiss the dropdown.
     */
    private PresetListener listener;

    public PresetNameAdapter(Context context, int resource, String[] presets, Typeface typeface) {
        super(context, resource, presets);
        this.context = context;
        this.presets = presets;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PresetHolder holder;
        if (convertView == null) {
            holder = new PresetHolder();
            convertView = inflater.inflate(R.layout.item_preset_name, null);
            convertView.setTag(holder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nameText.setTypeface(typeface);
        } else {
            holder = (PresetHolder) convertView.getTag();
        }
        // Recycled rows keep their holder and typeface, so only the text changes on each bind.
        holder.nameText.setText(presets[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        DropDownHolder holder;
        if (convertView == null) {
            holder = new DropDownHolder();
            convertView = inflater.inflate(R.layout.item_preset_name, null);
            convertView.setTag(holder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nameText.setTypeface(typeface);
        } else {
            holder = (DropDownHolder) convertView.getTag();
        }
        holder.nameText.setText(presets[position]);
        // The handler is replaced on every bind so that it captures this row's current position
        // rather than the one the recycled view last showed.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simulate a back press so the dropdown closes
                View root = view.getRootView();
                // The key down and key up events are sent as a pair so the root sees a complete
                // key press. The listener runs only after both have been dispatched.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                if (listener != null) {
                    listener.onPresetSelected(position);
                }
            }
        });
        return convertView;
    }

    public void setListener(PresetListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the name view of a closed-view row.
     */
    private static class PresetHolder {
        public TextView nameText;
    }

    /**
     * Caches the name view of a dropdown row. It is kept apart from PresetHolder so that each
     * method casts its own type of tag.
     */
    private static class DropDownHolder {
        public TextView nameText;
    }

    public interface PresetListener {
        void onPresetSelected(int position);
    }
}

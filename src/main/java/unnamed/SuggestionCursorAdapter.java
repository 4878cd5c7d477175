/*
 * Shows search suggestion text in a cursor-backed list. Each row's text comes from a parallel
 * list, indexed by the cursor's current position rather than by any cursor column. The cursor
 * therefore only provides the row count and position, and the suggestions list must cover every
 * cursor position. newView creates and fills a row only when the position falls inside the list,
 * and otherwise returns null. bindView fills rows without a bounds check.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennemex.musicfree.musicplayer.R;

import java.util.ArrayList;

public class SuggestionCursorAdapter extends CursorAdapter implements ItemSizes {

    public static final String TAG = SuggestionCursorAdapter.class.getSimpleName();

    private ArrayList<String> suggestions;

    public SuggestionCursorAdapter(Context context, Cursor c, ArrayList<String> suggestions) {
        // Passing false turns off automatic requery of the cursor.
        super(context, c, false);
        this.suggestions = suggestions;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TextView nameText = (TextView) view.findViewById(R.id.tv_name_options);
        // Indexes the list by the cursor position without a bounds check, so a cursor with more
        // rows than suggestions throws here.
        nameText.setText(suggestions.get(cursor.getPosition()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        // A position outside the suggestions list leaves view null.
        if (cursor.getPosition() >= 0 && cursor.getPosition() < suggestions.size()) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_suggestion, parent, false);
            final TextView nameText = (TextView) view.findViewById(R.id.tv_name_options);
            nameText.setText(suggestions.get(cursor.getPosition()));
        }
        return view;
    }
}

// Stand-in for the Material Dialogs library's com.afollestad.materialdialogs.MaterialDialog (the
// app calls it by its obfuscated one-letter names). A plain android.app.Dialog whose content is
// built in code: title row, message, custom view, item list and a right-aligned button row.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    /** Button callback: b = positive, c = negative. */
    public static abstract class b {
        public void b(MaterialDialog dialog) {
        }

        public void c(MaterialDialog dialog) {
        }
    }

    /** List item callback. */
    public interface d {
        void a(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** Builder. */
    public static class a {
        private final Context context;
        private int titleRes, iconRes, positiveRes, negativeRes;
        private CharSequence content;
        private CharSequence[] items;
        /**
         * These defaults are fixed colours; the real library takes its default background, text
         * and button colours from the dialog theme.
         */
        private int backgroundColor = Color.WHITE, titleColor = Color.BLACK, contentColor = Color.DKGRAY,
                itemsColor = Color.BLACK, positiveColor = Color.BLACK, negativeColor = Color.BLACK;
        private boolean cancelable = true, wrapInScroll;
        private Typeface titleFont, contentFont;
        private b callback;
        private d listCallback;
        private View customView;

        public a(Context context) {
            this.context = context;
        }

        public a a(int titleRes) { this.titleRes = titleRes; return this; }
        public a c(int iconRes) { this.iconRes = iconRes; return this; }
        public a b(CharSequence content) { this.content = content; return this; }
        public a k(int color) { backgroundColor = color; return this; }
        public a b(int color) { titleColor = color; return this; }
        public a d(int color) { contentColor = color; return this; }
        public a h(int color) { positiveColor = color; return this; }
        public a i(int color) { negativeColor = color; return this; }
        public a f(int color) { itemsColor = color; return this; }
        public a g(int textRes) { positiveRes = textRes; return this; }
        public a j(int textRes) { negativeRes = textRes; return this; }
        public a a(boolean cancelable) { this.cancelable = cancelable; return this; }
        public a a(Typeface title, Typeface content) { titleFont = title; contentFont = content; return this; }
        public a a(b callback) { this.callback = callback; return this; }
        public a a(CharSequence[] items) { this.items = items; return this; }
        public a a(d listCallback) { this.listCallback = listCallback; return this; }
        public a a(View view, boolean wrapInScroll) { customView = view; this.wrapInScroll = wrapInScroll; return this; }

        /** Builds the dialog without showing it. */
        public MaterialDialog b() {
            return new MaterialDialog(this);
        }
    }

    /**
     * Views here get android.R.id ids (title, message, list, button1, button2); the real library
     * inflates its own layouts with its own ids, so lookups by these android ids work only against
     * this stub.
     */
    private MaterialDialog(final a bl) {
        super(bl.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = bl.context;
        final int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(bl.backgroundColor);
        root.setPadding(pad, pad, pad, pad / 2);
        if (bl.titleRes != 0 || bl.iconRes != 0) {
            LinearLayout row = new LinearLayout(ctx);
            row.setGravity(Gravity.CENTER_VERTICAL);
            if (bl.iconRes != 0) {
                ImageView icon = new ImageView(ctx);
                icon.setImageResource(bl.iconRes);
                icon.setPadding(0, 0, pad / 2, 0);
                row.addView(icon);
            }
            if (bl.titleRes != 0) {
                TextView title = text(ctx, ctx.getText(bl.titleRes), bl.titleColor, bl.titleFont, 20);
                title.setId(android.R.id.title);
                row.addView(title);
            }
            row.setPadding(0, 0, 0, pad / 2);
            root.addView(row);
        }
        if (bl.content != null) {
            TextView message = text(ctx, bl.content, bl.contentColor, bl.contentFont, 16);
            message.setId(android.R.id.message);
            root.addView(message);
        }
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        if (bl.customView != null) {
            if (bl.wrapInScroll) {
                ScrollView scroll = new ScrollView(ctx);
                scroll.addView(bl.customView);
                root.addView(scroll, fill);
            } else {
                root.addView(bl.customView);
            }
        }
        if (bl.items != null) {
            ListView list = new ListView(ctx);
            list.setId(android.R.id.list);
            list.setAdapter(new ArrayAdapter<CharSequence>(ctx, 0, bl.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = text(getContext(), getItem(position), bl.itemsColor, bl.contentFont, 16);
                    row.setPadding(0, pad / 2, 0, pad / 2);
                    return row;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (bl.listCallback != null) {
                        bl.listCallback.a(MaterialDialog.this, view, position, bl.items[position]);
                    }
                    dismiss();
                }
            });
            root.addView(list, fill);
        }
        if (bl.positiveRes != 0 || bl.negativeRes != 0) {
            LinearLayout buttons = new LinearLayout(ctx);
            buttons.setGravity(Gravity.END);
            if (bl.negativeRes != 0) {
                buttons.addView(button(ctx, android.R.id.button2, bl.negativeRes, bl.negativeColor, bl.titleFont, bl.callback, false));
            }
            if (bl.positiveRes != 0) {
                buttons.addView(button(ctx, android.R.id.button1, bl.positiveRes, bl.positiveColor, bl.titleFont, bl.callback, true));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        setCancelable(bl.cancelable);
    }

    private static TextView text(Context ctx, CharSequence s, int color, Typeface font, int sp) {
        TextView t = new TextView(ctx);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(sp);
        if (font != null) {
            t.setTypeface(font);
        }
        return t;
    }

    private Button button(Context ctx, int id, int textRes, int color, Typeface font, final b callback, final boolean positive) {
        Button button = new Button(ctx);
        button.setId(id);
        button.setText(textRes);
        button.setTextColor(color);
        if (font != null) {
            button.setTypeface(font);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    if (positive) {
                        callback.b(MaterialDialog.this);
                    } else {
                        callback.c(MaterialDialog.this);
                    }
                }
                dismiss();
            }
        });
        return button;
    }
}

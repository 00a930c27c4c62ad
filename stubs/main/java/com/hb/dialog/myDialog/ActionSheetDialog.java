// Stand-in for the action sheet dialog library (com.hb.dialog.myDialog): a titled list of
// items shown in an android.app.AlertDialog with a cancel button. Tapping an item closes the
// dialog and calls that item's listener with the item's 1-based position.
package com.hb.dialog.myDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private final List<CharSequence> texts = new ArrayList<>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<>();
    private String title;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    // color is the item's text color, or null for the dialog's default.
    public ActionSheetDialog addSheetItem(String text, Integer color, OnSheetItemClickListener listener) {
        CharSequence item = text;
        if (color != null) {
            SpannableString colored = new SpannableString(text);
            colored.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item = colored;
        }
        texts.add(item);
        listeners.add(listener);
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(texts.toArray(new CharSequence[0]), (d, which) -> {
            d.dismiss();
            OnSheetItemClickListener listener = listeners.get(which);
            if (listener != null) {
                listener.onClick(which + 1);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}

// Stand-in for the option picker library (com.bigkoo.pickerview): a one-column option picker.
// show() offers the items in an android.app.AlertDialog (single choice, the selected option
// checked); tapping an item closes the dialog and calls
// onOptionsSelect(index, 0, 0, the dialog's list view). Only the first column is offered.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title;
    // Kept by reference: the items are read when the dialog is shown.
    private List<?> items;
    private int selectedOption;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    // The app passes null for the second and third columns; they are not offered.
    public void setNPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        items = options1Items;
    }

    public void setSelectOptions(int option1) {
        selectedOption = option1;
    }

    public void show() {
        int count = items == null ? 0 : items.size();
        CharSequence[] texts = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        int checked = selectedOption >= 0 && selectedOption < count ? selectedOption : -1;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The library reports a choice on its confirm button; here a tap reports it at once.
        builder.setSingleChoiceItems(texts, checked, (d, which) -> {
            selectedOption = which;
            d.dismiss();
            if (listener != null) {
                listener.onOptionsSelect(which, 0, 0, ((AlertDialog) d).getListView());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}

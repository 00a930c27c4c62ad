// Stand-in for the option picker library (com.bigkoo.pickerview): the callback a picker makes
// when the user chooses an item. Only the first column is used by the app, so options2 and
// options3 are always 0.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

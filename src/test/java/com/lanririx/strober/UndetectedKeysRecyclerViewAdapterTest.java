/*
 * Builds a RecyclerView with UndetectedKeysRecyclerViewAdapter in a bare activity and reads back
 * each row's key text after a layout pass. It checks that the rows follow the list's order and
 * that a list swapped in by setKeyList shows after notifyDataSetChanged.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class UndetectedKeysRecyclerViewAdapterTest extends AppTestBase {

    @Test
    public void listShowsOneRowPerKeyAndANewListAfterNotify() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        UndetectedKeysRecyclerViewAdapter adapter =
                new UndetectedKeysRecyclerViewAdapter(activity, new ArrayList<>(Arrays.asList("A0", "#C4", "c5")));
        list.setAdapter(adapter);
        activity.setContentView(list);

        // One row per key, in list order, with each text passed through unchanged.
        assertEquals(Arrays.asList("A0", "#C4", "c5"), rows(list));

        adapter.setKeyList(new ArrayList<>(Arrays.asList("E2")));
        // setKeyList alone does not redraw; the notify call makes the next layout rebuild the
        // rows.
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("E2"), rows(list));
    }

    private static ArrayList<String> rows(RecyclerView list) {
        // Rows exist as children only after a measure and layout pass; 480 by 800 pixels leaves
        // room for every row here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.undetectedkey_textView)).getText().toString());
        }
        return texts;
    }
}

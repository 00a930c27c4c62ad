/*
 * Shows a list of strings in a RecyclerView, one row per string. RecyclerView asks getItemCount
 * for the number of rows, onCreateViewHolder inflates a row from undetectedkeys_layout, and
 * onBindViewHolder writes the string at that position into the row's TextView. The adapter keeps
 * the caller's list itself, not a copy, so later changes to that list show up as rows are bound
 * again.
 */
package com.lanririx.strober;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class UndetectedKeysRecyclerViewAdapter extends RecyclerView.Adapter<UndetectedKeysRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";

    /**
     * The constructor replaces this initial empty list with the caller's list. A null keyList
     * makes getItemCount throw NullPointerException.
     */
    private ArrayList<String> mKeyList = new ArrayList<>();
    private Context mContext;

    public UndetectedKeysRecyclerViewAdapter(Context context, ArrayList<String> keyList) {
        mKeyList = keyList;
        mContext = context;
    }

    /**
     * Swaps only the reference. Rows already on screen keep their old text until RecyclerView
     * binds them again.
     */
    public void setKeyList(ArrayList<String> keyList) {
        mKeyList = keyList;
    }

    @Override
    public UndetectedKeysRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the layout's size parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.undetectedkeys_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UndetectedKeysRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.key.setText(mKeyList.get(position));
    }

    @Override
    public int getItemCount() {
        return mKeyList.size();
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter. It finds the TextView once,
     * and binding then reuses that reference instead of searching the row again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView key;

        public ViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.undetectedkey_textView);
        }
    }
}

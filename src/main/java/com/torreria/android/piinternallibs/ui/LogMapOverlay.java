/*
 * A ListView that shows appended strings, one per row, through an ArrayAdapter backed by
 * mLogEntries. addLog appends a string and notifies the adapter so the new row appears. The class
 * never removes entries.
 */
package com.torreria.android.piinternallibs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class LogMapOverlay extends ListView {
    private ArrayAdapter<String> mLogAdapter;
    private ArrayList<String> mLogEntries;
    private Context mContext;

    public LogMapOverlay(final Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LogMapOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LogMapOverlay(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        init();
    }

    private void init() {
        if (mLogEntries == null) {
            mLogEntries = new ArrayList<>();
        }

        // The adapter shares mLogEntries instead of copying it, which is why addLog only has to
        // add to the list and notify.
        mLogAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mLogEntries);
        setAdapter(mLogAdapter);
    }

    public void addLog(final String log) {
        mLogEntries.add(log);
        mLogAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows each configuration name as one row of a RecyclerView and reports taps back by list
 * position. Rows are inflated from base_url_item and filled from the name list in
 * onBindViewHolder, and each click is passed to the AdapterListener given at construction.
 */
package com.torreria.android.piinternallibs.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torreria.android.piinternallibs.R;

import java.util.List;

/**
 * The base URL adapter based on the base URL selector.
 *
 */
public class PartnerEnvironmentRecyclerViewAdapter extends
        RecyclerView.Adapter<PartnerEnvironmentRecyclerViewAdapter.ViewHolder> {

    private final List<String> mConfigNames;
    private final AdapterListener mListener;

    public PartnerEnvironmentRecyclerViewAdapter(List<String> items, AdapterListener listener) {
        // The caller's list is kept as is rather than copied, so getItemCount and binding read its
        // current contents.
        mConfigNames = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.base_url_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mIdView.setText(mConfigNames.get(position));
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    // The position is read at click time rather than captured during binding, so
                    // it follows later moves of the row; it can be RecyclerView.NO_POSITION if the
                    // row is no longer bound.
                    mListener.onBaseUrlAdapterClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mConfigNames.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = view.findViewById(R.id.id);
        }
    }

    public interface AdapterListener {
        public void onBaseUrlAdapterClick(int position);
    }
}

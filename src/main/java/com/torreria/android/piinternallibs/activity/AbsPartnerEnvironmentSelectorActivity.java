package com.torreria.android.piinternallibs.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torreria.android.piinternallibs.R;
import com.torreria.android.piinternallibs.adapters.PartnerEnvironmentRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The base URL selector page. From here the developer can select the partner endpoint they are
 * developing for.
 *
 */
public abstract class AbsPartnerEnvironmentSelectorActivity extends AppCompatActivity {

    /**
     * Holds its own copy of the names given at construction, so later changes to the caller's
     * collection do not reach the list.
     */
    private final ArrayList<String> mConfigNames = new ArrayList<>();

    /**
     * Android creates activities through a no-argument constructor, so a concrete subclass needs
     * one that passes its names in here.
     */
    protected AbsPartnerEnvironmentSelectorActivity(Collection<String> configNames) {
        mConfigNames.addAll(configNames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_url_selector);

        final RecyclerView list = findViewById(R.id.partnerEnvironmentList);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setAdapter(new PartnerEnvironmentRecyclerViewAdapter(mConfigNames,
                new PartnerEnvironmentRecyclerViewAdapter.AdapterListener() {
                    @Override
                    public void onBaseUrlAdapterClick(int position) {
                        // The position indexes the names in the order the constructor received
                        // them.
                        onEnvironmentClick(position);
                    }
                }));
    }

    /**
     * From this we should know the Base URL that has been selected.
     *
     * @param position the position in the list of the selected environment
     */
    public abstract void onEnvironmentClick(int position);
}

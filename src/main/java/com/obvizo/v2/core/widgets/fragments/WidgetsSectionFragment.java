/*
 * Shows a widgets section as one list fed by several loaders. newInstance puts the section id in
 * the arguments and onCreate reads it back. onCreateView builds the list and its adapter, then
 * onViewCreated creates one loader per widget id and starts them all. Each loader reports through
 * onWidgetItemsRefreshed, which moves to the main thread and gives the adapter the cells of every
 * loader, concatenated in widget order. onDestroyView drops pending refreshes and the adapter, so
 * a loader that reports later changes nothing.
 */
package com.obvizo.v2.core.widgets.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.R;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsFactory;
import com.obvizo.v2.core.widgets.WidgetsRecyclerAdapter;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a widgets section (GBModuleTypeWidgets): the widgets of the section's "widgets"
 * (widget ids of the settings' widgets), one after the other in one list. Each widget's loader
 * (from the widgets factory) builds its cells; the list is rebuilt, in the widgets' order, each
 * time a loader's cells change.
 */
public class WidgetsSectionFragment extends Fragment implements WidgetLoader.WidgetLoaderListener {

    private static final String ARG_SECTION_ID = "sectionId";

    private String mSectionId;
    private GBRecyclerView mRecyclerView;
    private WidgetsRecyclerAdapter mAdapter;
    /** The loaders of the section's widgets, in order; kept here, as the data requests hold them weakly. */
    private final List<WidgetLoader> mLoaders = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static WidgetsSectionFragment newInstance(String sectionId) {
        WidgetsSectionFragment fragment = new WidgetsSectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /** The widget ids of the section. */
    public static List<String> getSectionWidgetIds(String sectionId) {
        List<String> ids = new ArrayList<>();
        JsonNode widgets = Settings.getObject(Settings.getGbsettingsSections(sectionId), "widgets");
        if (widgets != null && widgets.isArray()) {
            for (JsonNode widget : widgets) {
                // An entry is either a plain id string or an object with an "id": ["a", {"id":
                // "b"}] gives [a, b], and an object without "id" adds an empty id.
                ids.add(widget.isTextual() ? widget.asText() : Settings.getString(widget, "id", ""));
            }
        }
        return ids;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the id is null; the section lookup then finds nothing, and the screen
        // gets no widgets.
        mSectionId = getArguments() != null ? getArguments().getString(ARG_SECTION_ID) : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRecyclerView = new GBRecyclerView(inflater.getContext());
        mRecyclerView.setId(R.id.widgets_section_list);
        mRecyclerView.setBackgroundColor(Settings.getGbsettingsBackgroundcolor());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new WidgetsRecyclerAdapter(inflater.getContext(), mSectionId);
        mRecyclerView.setGBAdapter(mAdapter);
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again each time the view is recreated, so the previous view's loaders
        // are dropped first.
        mLoaders.clear();
        for (String widgetId : getSectionWidgetIds(mSectionId)) {
            WidgetLoader loader = WidgetsFactory.createWidgetLoader(requireActivity(), widgetId, this);
            // A widget id the factory gives no loader for is skipped and takes no position in the
            // list.
            if (loader != null) {
                loader.setParentSectionWidgetId(mSectionId);
                // Only the first loader actually created may start behind the header. For ids [x,
                // y, z] where x gets no loader, y is that first one.
                loader.setStartBehindHeaderAllowed(mLoaders.isEmpty());
                mLoaders.add(loader);
            }
        }
        // Loading starts only once every loader is in mLoaders, so even the first refresh knows
        // the full widget order. The loop runs over a copy, so it does not depend on mLoaders
        // staying unchanged while loaders load.
        for (WidgetLoader loader : new ArrayList<>(mLoaders)) {
            loader.load();
        }
    }

    @Override
    public void onWidgetItemsRefreshed(WidgetLoader widgetLoader) {
        // Loaders may report from a background thread, and the adapter is touched only on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(this::refreshList);
        } else {
            refreshList();
        }
    }

    private void refreshList() {
        // A refresh that arrives before the view exists, or after onDestroyView, does nothing.
        if (mAdapter == null || getView() == null) {
            return;
        }
        List<GBWidgetItem> items = new ArrayList<>();
        for (WidgetLoader loader : mLoaders) {
            items.addAll(loader.getWidgetItems());
        }
        mAdapter.addListData(items, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending refreshList post, so none runs against the destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        mAdapter = null;
        mRecyclerView = null;
    }
}

package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over a list of {@link GBRecyclerViewIndicator}s: each indicator builds and
 * binds the cell of its item. Subclasses turn their data into indicators (addListData) and say how
 * the list is laid out (getLayoutManagerType, getGBColumnsCount); {@link GBRecyclerView#setGBAdapter}
 * builds the matching layout manager.
 *
 * @param <T> the data that addListData takes
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT,
        GRID_LAYOUT
    }

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View view, GBRecyclerViewIndicator viewIndicator, int listIndicatorPosition);
    }

    protected Context mContext;

    protected String mSectionId;

    private final GBBaseAdapterConfigs mAdapterConfigs;

    private final List<GBRecyclerViewIndicator> mIndicators = new ArrayList<>();

    /** Column of each indicator in its row, for grids whose cells take part of a row. */
    private final List<Integer> mColumns = new ArrayList<>();

    // Keyed by identity, so indicators that are equal still get their own parameters.
    private final Map<GBRecyclerViewIndicator, BaseUIParameters> mUIParameters = new IdentityHashMap<>();

    /** View type of each indicator class (or of each indicator that allows no reuse). */
    private final Map<Object, Integer> mViewTypes = new HashMap<>();

    /** An indicator of each view type, which builds the views of that type. */
    private final Map<Integer, GBRecyclerViewIndicator> mViewTypeIndicators = new HashMap<>();

    // Types count up from 0 and are never given out again, even after a clearing add.
    private int mNextViewType;

    private OnClickRecyclerAdapterViewListener mOnClickListener;

    public GBBaseRecyclerAdapter(Context context, String sectionId) {
        this(context, null, sectionId);
    }

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs) {
        this(context, adapterConfigs, null);
    }

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs, String sectionId) {
        mContext = context;
        mSectionId = sectionId;
        // Without configs the list is vertical.
        mAdapterConfigs = adapterConfigs != null ? adapterConfigs : new GBBaseAdapterConfigs.Builder().build();
    }

    /**
     * Turns the data into indicators and adds them (addGBListIndicators).
     */
    public abstract void addListData(List<T> listData, boolean shouldClearExistingData);

    public abstract GBRecyclerLayoutManagerType getLayoutManagerType();

    public abstract int getGBColumnsCount();

    public GBBaseAdapterConfigs getAdapterConfigs() {
        return mAdapterConfigs;
    }

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Shows the given indicators, after the current ones, or instead of them when
     * shouldClearExistingData is true.
     */
    public synchronized void addGBListIndicators(List<GBRecyclerViewIndicator> indicators, boolean shouldClearExistingData) {
        if (shouldClearExistingData) {
            mIndicators.clear();
            mUIParameters.clear();
            // The view types of the indicators that allowed no reuse go with them.
            java.util.Iterator<Map.Entry<Object, Integer>> types = mViewTypes.entrySet().iterator();
            while (types.hasNext()) {
                Map.Entry<Object, Integer> type = types.next();
                // Only keys that are indicators are removed. Class keys stay, so recycled views of
                // those classes keep matching their type.
                if (type.getKey() instanceof GBRecyclerViewIndicator) {
                    mViewTypeIndicators.remove(type.getValue());
                    types.remove();
                }
            }
        }
        if (indicators != null) {
            mIndicators.addAll(indicators);
        }
        // Columns are recomputed for the whole list on every add, so mColumns always has one entry
        // per indicator.
        computeColumns();
        // Rebinds everything, with no item animations.
        notifyDataSetChanged();
    }

    /** A copy of the indicators shown. */
    public List<GBRecyclerViewIndicator> getGBListRecycleViewIndicatores() {
        return new ArrayList<>(mIndicators);
    }

    public GBRecyclerViewIndicator getGBRecycleViewIndicator(int indicatorPosition) {
        return mIndicators.get(indicatorPosition);
    }

    /**
     * The index in the indicators list of the item at an adapter position, -1 if none.
     */
    public int getGBListIndicatorPosition(int adapterPosition) {
        // Adapter positions and indicator indices are the same here; any other position gives -1.
        return adapterPosition >= 0 && adapterPosition < mIndicators.size() ? adapterPosition : -1;
    }

    public int getGBItemsCount() {
        return mIndicators.size();
    }

    @Override
    public int getItemCount() {
        return mIndicators.size();
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator indicator = mIndicators.get(position);
        // Reusable indicators share a type per class. An indicator that allows no reuse is its own
        // key, so its views go to no other item.
        Object key = indicator.isViewAllowedReuse() ? indicator.getClass() : indicator;
        Integer viewType = mViewTypes.get(key);
        if (viewType == null) {
            viewType = mNextViewType++;
            mViewTypes.put(key, viewType);
        }
        // Records the last indicator asked about for this type. onCreateViewHolder relies on this,
        // so getItemViewType must run for a type before its holders are made, as RecyclerView
        // does.
        mViewTypeIndicators.put(viewType, indicator);
        return viewType;
    }

    @NonNull
    @Override
    public GBRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This may be another instance of the class than the item about to be bound. For reusable
        // types, getViewCell and initCell must not depend on the item's data.
        GBRecyclerViewIndicator indicator = mViewTypeIndicators.get(viewType);
        // Cells are made with the adapter's context (its activity): some cast it, and a dialog's list has a themed wrapper.
        View view = indicator.getViewCell(mContext != null ? mContext : parent.getContext(), parent);
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder(view);
        // initCell runs once per holder, with the parameters of the indicator that created it.
        indicator.initCell(holder, getUIParameters(indicator));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GBRecyclerViewHolder holder, int position) {
        final GBRecyclerViewIndicator indicator = mIndicators.get(position);
        // Set before refreshCell, so that a cell's own click listener (set there) is kept.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (mOnClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mOnClickListener.onItemClick(v, mIndicators.get(adapterPosition), getGBListIndicatorPosition(adapterPosition));
            }
        });
        indicator.refreshCell(holder, this, getUIParameters(indicator), position, mColumns.get(position));
    }

    /**
     * Number of grid columns that the item at this position spans, from its indicator's width.
     */
    int getSpanSize(int position) {
        // At least one column, so a count of 0 or less still gives a span of 1.
        int columns = Math.max(1, getGBColumnsCount());
        if (position < 0 || position >= mIndicators.size()) {
            return columns;
        }
        // The share of the row, in columns. For example, 0.5 in 3 columns rounds 1.5 to 2. The
        // result is kept within 1..columns.
        int span = Math.round(mIndicators.get(position).getViewWidth() * columns);
        return Math.max(1, Math.min(columns, span));
    }

    private BaseUIParameters getUIParameters(GBRecyclerViewIndicator indicator) {
        BaseUIParameters parameters = mUIParameters.get(indicator);
        // containsKey lets a null result be cached too, so getUIParameters(sectionId) runs once
        // per indicator.
        if (parameters == null && !mUIParameters.containsKey(indicator)) {
            parameters = indicator.getUIParameters(mSectionId);
            mUIParameters.put(indicator, parameters);
        }
        return parameters;
    }

    private void computeColumns() {
        mColumns.clear();
        int columns = Math.max(1, getGBColumnsCount());
        int filled = 0;
        for (int i = 0; i < mIndicators.size(); i++) {
            int span = getSpanSize(i);
            // Follows the grid's wrapping: an item that does not fit in the rest of the row starts
            // a new row. For example, spans 2, 3, 1 in 4 columns give columns 0, 0 and 3.
            if (filled + span > columns) {
                filled = 0;
            }
            mColumns.add(filled);
            filled += span;
            // A full row starts the next item at column 0.
            if (filled >= columns) {
                filled = 0;
            }
        }
    }
}

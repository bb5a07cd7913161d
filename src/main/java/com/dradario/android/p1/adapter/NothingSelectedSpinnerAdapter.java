package com.dradario.android.p1.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner adapter that wraps another spinner adapter and allows showing some sort of hint even if there is an adapter
 * set.
 * 
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    /**
     * Number of prompt rows placed before the wrapped adapter's items; wrapped positions are
     * shifted by this amount.
     */
    protected static final int EXTRA = 1;
    protected SpinnerAdapter adapter;
    protected Context context;
    protected int nothingSelectedLayout;
    protected int nothingSelectedDropdownLayout;
    protected LayoutInflater layoutInflater;
    private String prompt;

    /**
     * Use this constructor to have no 'Select One...' row in the dropdown; the prompt is shown in the selected view.
     * 
     * @param spinnerAdapter
     * @param nothingSelectedLayout
     * @param context
     */
    public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, String prompt,
            Context context) {
        // A dropdown layout of -1 means the dropdown shows an empty View at position 0 instead of
        // a prompt row.
        this(spinnerAdapter, nothingSelectedLayout, prompt, -1, context);
    }

    /**
     * Use this contructor to Define your 'Select One...' layout as the first row in the returned choices.
     * 
     * @param spinnerAdapter
     * @param nothingSelectedLayout
     *            - layout for nothing selected, perhaps you want text grayed out
     * @param nothingSelectedDropdownLayout
     *            - layout for your 0th item for dropdowns
     * @param context
     */
    public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, String prompt,
            int nothingSelectedDropdownLayout, Context context) {
        this.adapter = spinnerAdapter;
        this.context = context;
        this.prompt = prompt;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // This provides the View for the Selected Item in the Spinner, not
        // the dropdown (unless dropdownView is not set).
        View view;
        if (position == 0) {
            view = getNothingSelectedView(parent);
        } else {
            // convertView is never passed on, so wrapped views are always inflated fresh; a
            // recycled view could be the prompt layout.
            view = adapter.getView(position - EXTRA, null, parent);

            // override default padding
            final TextView text = (TextView) view.findViewById(android.R.id.text1);
            // Assumes the wrapped adapter's view has an android.R.id.text1 TextView; otherwise
            // this throws.
            text.setPadding(20, 0, 0, 0);
        }

        return view;
    }

    /**
     * Override this method when using the 'Select One...' layout to set properties on that view.
     * 
     * @param parent
     */
    protected View getNothingSelectedView(ViewGroup parent) {
        final View view = layoutInflater.inflate(nothingSelectedLayout, parent, false);
        final TextView nothingSelectedTextView = (TextView) view.findViewById(android.R.id.text1);
        nothingSelectedTextView.setTextSize(14);
        nothingSelectedTextView.setText(prompt);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown when it's pulled down...
        return position == 0 ? nothingSelectedDropdownLayout == -1 ? new View(context) : getNothingSelectedDropdownView(parent) : adapter.getDropDownView(position - EXTRA, null, parent);
    }

    /**
     * Override this method to set properties for your 'Select One...' dropdown.
     * 
     * @param parent
     */
    protected View getNothingSelectedDropdownView(ViewGroup parent) {
        return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
    }

    @Override
    public int getCount() {
        final int count = adapter.getCount();
        // An empty wrapped adapter yields 0, not 1, so the prompt row is not shown by itself.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        // The prompt row uses the highest type index; getView never reuses convertView, so sharing
        // the one type with wrapped rows is harmless.
        return position == 0 ? getViewTypeCount() - 1 : adapter.getItemViewType(position - EXTRA);
    }

    @Override
    public int getViewTypeCount() {
        // A Spinner accepts only one view type (since Android 5.0)
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Position 0 asks the wrapped adapter for id -1.
        return adapter.getItemId(position - EXTRA);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        // The prompt row cannot be chosen from the dropdown.
        return position == 0 ? false : true;
    }

}

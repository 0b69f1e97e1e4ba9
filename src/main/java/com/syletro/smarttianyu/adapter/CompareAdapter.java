/*
 * Feeds a pinned-section list that compares products side by side. The constructor turns the
 * product list into CompareItem rows through CompareListBuilder. getView binds each row in one of
 * two ways: a section header shows only its title cell and hides the value cells and dividers, and
 * a parameter row shows a key cell followed by one value cell per product. Every newly inflated
 * row hands its CHScrollView to CompareActivity.addScrollView, which gives the activity every
 * row's horizontal scroller. Parameter rows whose product values differ get a highlight
 * background.
 */
package com.syletro.smarttianyu.adapter;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.CompareActivity;
import com.syletro.smarttianyu.model.CompareItem;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.CompareListBuilder;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.widget.CHScrollView;
import com.syletro.smarttianyu.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class CompareAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {

    private static final int SECTION_COLOR = Color.parseColor("#C8C8C8");
    private static final int ROW_COLOR = Color.parseColor("#F7F7F7");
    private static final int KEY_COLUMN_COLOR = Color.parseColor("#EEEEEE");
    private static final int DIFFERENT_VALUE_COLOR = Color.parseColor("#E5EDF8");

    private CompareActivity activity;

    /**
     * Title cell id followed by six value cell ids; getView reads the first columnCount of them,
     * so at most six products can be shown.
     */
    private static final int[] columnIds = new int[]{R.id.item_title, R.id.item_data1, R.id.item_data2,
            R.id.item_data3, R.id.item_data4, R.id.item_data5, R.id.item_data6};

    /**
     * All of these are made visible when a row is inflated and hidden again when the row is bound
     * as a section.
     */
    private static final int[] dividerIds = new int[]{R.id.divider0, R.id.divider1, R.id.divider2, R.id.divider3,
            R.id.divider4, R.id.divider5};

    private List<Product> products;

    private List<CompareItem> compareItems = new ArrayList<>();

    /**
     * Title column plus one column per product; with three products this is 4, so cells 0 to 3 are
     * bound.
     */
    private int columnCount;

    public CompareAdapter(CompareActivity activity, List<Product> products) {

        this.activity = activity;
        this.products = products;
        this.compareItems = CompareListBuilder.buildCompareItems(products);
        columnCount = products.size() + 1;
    }

    @Override
    public int getCount() {
        return this.compareItems.size();
    }

    @Override
    public Object getItem(int i) {
        return this.compareItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Section and parameter rows use separate view types, so ListView only recycles a row into a
     * position of the same kind, which is why getView never has to re-show cells that a section
     * row hid; item.type must therefore be 0 or 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return this.compareItems.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            CompareHolder holder = new CompareHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_compare, null);
            // Only newly inflated rows register their scroller with the activity; a recycled row
            // was registered when it was first inflated.
            activity.addScrollView((CHScrollView) convertView.findViewById(R.id.item_scroll));

            View[] cells = new View[columnCount];
            View[] dividers = new View[dividerIds.length];

            for (int i = 0; i < columnCount; i++) {

                View cell = (View)convertView.findViewById(columnIds[i]);
                // Each value column is set to one third of the screen width; the title cell keeps
                // the width from its layout.
                if (i != 0) {
                    ViewGroup.LayoutParams params = cell.getLayoutParams();
                    params.width = AppUtils.getScreenWidth()/3;
                    cell.setLayoutParams(params);
                }

                cell.setVisibility(View.VISIBLE);
                cells[i] = cell;
            }

            for (int i = 0; i < dividerIds.length; i++) {

                View divider = (View)convertView.findViewById(dividerIds[i]);
                divider.setVisibility(View.VISIBLE);
                dividers[i] = divider;

            }

            holder.cells = cells;
            holder.dividers = dividers;
            convertView.setTag(holder);

        }

        CompareItem item = this.compareItems.get(position);
        View[] cells = ((CompareHolder)convertView.getTag()).cells;
        View[] dividers = ((CompareHolder)convertView.getTag()).dividers;

        if (item.type == CompareItem.SECTION) {
            convertView.setBackgroundColor(SECTION_COLOR);

            ((TextView)cells[0]).setText(item.section);

            for (int i = 1; i < cells.length; i++) {

                cells[i].setVisibility(View.GONE);
            }

            for (int i = 0; i < dividers.length; i++) {

                dividers[i].setVisibility(View.GONE);
            }

        } else {

            // Equal values get ROW_COLOR, and differing values get DIFFERENT_VALUE_COLOR.
            if (allValuesEqual(item.parameters)) {
                convertView.setBackgroundColor(ROW_COLOR);
            } else {
                convertView.setBackgroundColor(DIFFERENT_VALUE_COLOR);
            }

            // Parameter index i feeds cell i, so parameters must hold at least columnCount
            // entries: the key at index 0, then one value per product column.
            for (int i = 0, c = cells.length; i < c; i++) {

                ((TextView)cells[i]).setText(item.parameters.get(i));
                // Only the key cell gets the fixed text colour and the key-column background.
                if (i == 0) {
                    ((TextView)cells[i]).setTextColor(Color.parseColor("#231816"));
                    cells[i].setBackgroundColor(KEY_COLUMN_COLOR);
                }
            }
        }

        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rows are never enabled, so the list does not treat taps on them as item clicks or
     * selections.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Lets PinnedSectionListView pin rows whose view type is CompareItem.SECTION at the top while
     * the list scrolls.
     */
    @Override
    public boolean isSection(int viewType) {

        return viewType == CompareItem.SECTION;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // compares the values of all product columns, skipping the title column
    private boolean allValuesEqual(List<String> parameters) {

        // A null list, or fewer than three entries (a title and at most one value), counts as all
        // equal. Example: ["Weight", "5", "5", "6"] compares "5" with "5", then "5" with "6", and
        // returns false.
        if (parameters != null && parameters.size() >= 3) {

            String first = parameters.get(1);
            for (int i = 2; i < parameters.size(); i++) {
                if (!first.equals(parameters.get(i))) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Per-row cache of the inflated cell and divider views, stored as the row's tag; getView
     * replaces the dividers array with one sized to dividerIds.
     */
    private static class CompareHolder {

        public View[] cells;
        public View[] dividers = new View[DeviceConstants.MAX_COMPARE_COUNT];
    }
}

/*
 * Merges child adapters into one list, where each section is one header row followed by that
 * child's rows. Sections keep insertion order in a LinkedHashMap keyed by header text. Every
 * position lookup walks the sections and subtracts count + 1 for each section it passes. Header
 * rows have view type 0 and are disabled, and each child's view types are shifted past the types
 * used before it. The adapter also acts as scroll listener, so an RAHeaderListView can update its
 * pinned header from the state and title reported here.
 */
package com.cymeza.in.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.lib.ui.RAHeaderListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Combines a number of adapters into one list, placing a header on top of
 * each section.
 */

public class RASepTopicMenuAdapter extends BaseAdapter implements RAHeaderListView.RAHeaderAdapter,
        AbsListView.OnScrollListener {

    // The sections of this adapter.
    public final Map<String, Adapter> adapters = new LinkedHashMap<String, Adapter>();

    /**
     * Titles in the order added, filled only by addSection(String, Adapter). getTopicMenuAdapters
     * iterates this, not the map.
     */
    public ArrayAdapter<String> headers;

    public final static int TYPE_SECTION_HEADER = 0;
    private LayoutInflater inflater;

    public RASepTopicMenuAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.ra_topic_menu_text);

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A repeated title replaces the adapter under that key while keeping its place in the map, but
     * headers gets a second entry.
     */
    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        adapters.put(section, adapter);
    }

    /**
     * Only one untitled section can exist, since a later call replaces the earlier adapter under
     * the same key. This section never enters headers.
     */
    public void addSection(Adapter adapter) {
        adapters.put("", adapter);
    }

    public Adapter getAdapterBySection(String section) {
        return adapters.get(section);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {

        // Example with sections A (2 rows) then B (3 rows): positions 0 and 3 are headers. For
        // position 4, A spans 3, so 4 becomes 1 in B and returns B.getItem(0).
        for (Object section : adapters.keySet()) {
            Adapter adapter = adapters.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        // Positions at or past getCount() fall through every section and give null.
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : adapters.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        // Example with A using 1 type and B using 2: the total is 1 + 1 + 2 = 4, A's rows map to
        // type 1 and B's to types 2 and 3.
        for (Adapter adapter : adapters.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Object section : adapters.keySet()) {
            Adapter adapter = adapters.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Out-of-range positions give -1, which is not TYPE_SECTION_HEADER, so isEnabled reports
        // them enabled.
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are inflated fresh each time and ignore convertView. Child rows receive
        // convertView, which the list view matches by the shifted view type.
        View v = null;
        for (String section : adapters.keySet()) {
            Adapter adapter = adapters.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                String header = section;
                // A section keyed empty or containing NO_HEADER gets the blank header layout with
                // no title.
                if (header.isEmpty() || header.contains("NO_HEADER")) {
                    v = inflater.inflate(R.layout.ra_topic_menu_header_null, null);
                } else {
                    v = inflater.inflate(R.layout.ra_topic_menu_header, null);
                    ((TextView) v.findViewById(R.id.list_header_title)).setText(header);
                }
                return v;
            }
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);


            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only an RAHeaderListView is told the first visible position; other list views are
        // ignored.
        if (view instanceof RAHeaderListView) {
            ((RAHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for empty lists, negative positions and any position whose item is not a
        // String. A child row holding a String would pass this check too.
        if (getCount() == 0 || position < 0 || !(getItem(position) instanceof String)) {
            return 0;
        }
        String header = (String) getItem(position);
        // Returns 2 for a blank or NO_HEADER section and 1 for a titled one, using the same test
        // as getView.
        return (header.isEmpty() || header.contains("NO_HEADER")) ? 2 : 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        if (getItem(position) instanceof String) {
            String title = (String) getItem(position);
            // Blank and NO_HEADER sections leave the pinned header view's text as it was.
            if (title.isEmpty() || title.contains("NO_HEADER")) {
                return;
            }

            ((TextView) header.findViewById(R.id.list_header_title)).setText(title);
        }
    }

    /**
     * Returns the titled sections in the order added; the untitled section is left out. The cast
     * throws ClassCastException when a section holds any other adapter type.
     */
    public List<RATopicMenuAdapter> getTopicMenuAdapters() {
        List<RATopicMenuAdapter> rAdapters = new ArrayList<RATopicMenuAdapter>();
        int sCount = headers.getCount();
        for (int i = 0; i < sCount; i++) {
            RATopicMenuAdapter a = (RATopicMenuAdapter) adapters.get(headers.getItem(i));
            rAdapters.add(a);
        }
        return rAdapters;
    }
}

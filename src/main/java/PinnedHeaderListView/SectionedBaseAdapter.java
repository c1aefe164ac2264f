/*
 * Flattens sections into list positions: each section takes one header row followed by
 * getCountForSection(section) item rows. Subclasses supply counts, items and views per section,
 * and the final overrides turn a flat position into a section and an index within it by walking
 * the sections from the start. The cost is linear in the number of sections per lookup. Example:
 * sections of 2 and 3 items give position 0 as header 0, positions 1–2 as its items, position 3 as
 * header 1 and positions 4–6 as its items, 7 rows in all.
 */
package PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分节列表的适配器：每一节是一个节标题和它的若干项，按顺序排在列表的各个位置上
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 counts the section's header row.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * 列表位置所在的节
     */
    public final int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        // A position outside every section's range maps to section 0.
        return 0;
    }

    /**
     * 列表位置在节内的序号；节标题为 -1
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // With start 3, position 3 gives -1 (the header) and position 4 gives 0, the first
                // item.
                return position - start - 1;
            }
            start = end;
        }
        // Out-of-range positions give 0, so isSectionHeader reports false for them.
        return 0;
    }

    public final boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public final Object getItem(int position) {
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? null : getItem(getSectionForPosition(position), inSection);
    }

    @Override
    public final long getItemId(int position) {
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(getSectionForPosition(position), inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        // Two view types keep header and item views in separate recycle pools, so
        // getSectionHeaderView only receives recycled header views as convertView.
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}

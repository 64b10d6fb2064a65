// Stand-in for the appcompat RecyclerView (not served): a small vertical list that keeps a row
// for every adapter position, creates holders per view type, binds them, reuses them on each
// rebind, and lays out and draws its item decorations. It does not scroll by itself: put it in a
// ScrollView.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) view.dataChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView view;
    }

    public abstract static class ItemDecoration {
        /** Draws under the rows. */
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            // nothing by default
        }

        /** Space kept around the row's view. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.setEmpty();
        }
    }

    /** Passed to the decorations. */
    public static class State {
    }

    private Adapter adapter;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private final Rect offsets = new Rect();
    private boolean dirty;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.view = null;
        this.adapter = adapter;
        if (adapter != null) adapter.view = this;
        holders.clear();
        dataChanged();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // A null manager throws NullPointerException here, unlike the support library, which
        // accepts null to detach the current manager.
        layoutManager.view = this;
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
    }

    /** A hint that the list's size does not follow its content; the list relays out either way. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** The holder of a row view, or null when the view is no row of this list. */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) return holder;
        }
        return null;
    }

    void dataChanged() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    /** Makes a row for every position, reusing the previous holders of the same view type. */
    @SuppressWarnings("unchecked")
    private void rebuild() {
        dirty = false;
        Map<Integer, ArrayDeque<ViewHolder>> pool = new HashMap<>();
        for (ViewHolder holder : holders) {
            if (!pool.containsKey(holder.viewType)) pool.put(holder.viewType, new ArrayDeque<ViewHolder>());
            pool.get(holder.viewType).add(holder);
        }
        holders.clear();
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ArrayDeque<ViewHolder> free = pool.get(type);
            ViewHolder holder = free != null && !free.isEmpty() ? free.poll() : adapter.onCreateViewHolder(this, type);
            holder.viewType = type;
            holder.position = position;
            holders.add(holder);
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
            adapter.onBindViewHolder(holder, position);
        }
    }

    private Rect offsetsOf(View child) {
        Rect sum = new Rect();
        for (ItemDecoration decoration : decorations) {
            decoration.getItemOffsets(offsets, child, this, state);
            sum.left += offsets.left;
            sum.top += offsets.top;
            sum.right += offsets.right;
            sum.bottom += offsets.bottom;
        }
        return sum;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Rows are built, measured and laid out here even when no layout manager is set, while the
        // support library's RecyclerView skips layout until one is attached.
        if (dirty) rebuild();
        int width = MeasureSpec.getSize(widthSpec);
        int height = getPaddingTop() + getPaddingBottom();
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            Rect r = offsetsOf(child);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int side = getPaddingLeft() + getPaddingRight() + r.left + r.right + lp.leftMargin + lp.rightMargin;
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), side, lp.width),
                    getChildMeasureSpec(unbounded, 0, lp.height));
            height += r.top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin + r.bottom;
        }
        setMeasuredDimension(width, resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            Rect o = offsetsOf(child);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + o.left + lp.leftMargin;
            y += o.top + lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin + o.bottom;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this, state);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Rows get plain MarginLayoutParams here, where the support library uses
        // RecyclerView.LayoutParams, which also carry the row's holder.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Adapter position of the first row that lies within this view's bounds, or NO_POSITION. */
    int firstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getBottom() > 0 && child.getTop() < getHeight()) {
                return getChildViewHolder(child).position;
            }
        }
        return NO_POSITION;
    }
}

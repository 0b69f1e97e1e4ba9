/*
 * Wraps any ListAdapter so each row becomes a MenuRow: the adapter's view drawn over a
 * right-aligned strip of buttons built from a SwipeMenu. dispatchTouchEvent sees every gesture
 * before the ListView does. A mostly horizontal drag past touch slop cancels the list's own
 * handling and slides the touched row open or shut, and with a row open, a touch outside its
 * buttons only closes it. setMenuCreator must come before rows are built, because each MenuRow
 * asks the creator once in its constructor.
 */
package com.syletro.smarttianyu.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows reveal a menu (built by the SwipeMenuCreator) when swiped left. A tap on a
 * menu item calls onMenuItemClick; a right swipe or a tap elsewhere closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * touchRow is the row under this gesture's down point, or null. openRow is the single row
     * showing its menu, if any.
     */
    private MenuRow touchRow;
    private MenuRow openRow;
    /**
     * swiping means the gesture has become a horizontal swipe, and swallowing means it began by
     * closing a menu. Either flag keeps the rest of the gesture away from the ListView.
     */
    private boolean swiping;
    private boolean swallowing;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Every call except getView goes to the given adapter, so counts, ids, view types and
        // change notices behave as that adapter defines.
        super.setAdapter(new BaseAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView can only be a MenuRow here, because this adapter returns nothing
                // else.
                MenuRow row = (MenuRow) convertView;
                if (row == null) {
                    row = new MenuRow(getContext());
                }
                // A recycled row now shows another position, so it is closed first. If it was the
                // open row, openRow is cleared.
                if (row == openRow) {
                    openRow = null;
                }
                row.close();
                // The row's current content is offered to the wrapped adapter as its convertView,
                // so that adapter's own reuse still works.
                row.setContent(adapter.getView(position, row.content, parent));
                row.position = position;
                return row;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Children are indexed from the first visible position: touching position 12 while
                // 10 is first visible gives child 2.
                touchRow = position == INVALID_POSITION ? null : (MenuRow) getChildAt(position - getFirstVisiblePosition());
                // with a menu open, a touch anywhere but on its items only closes it
                if (openRow != null && (openRow != touchRow || ev.getX() < getWidth() - openRow.menuWidth)) {
                    openRow.close();
                    openRow = null;
                    swallowing = true;
                    return true;
                }
                swallowing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowing) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // A CANCEL copy sent through the ListView ends its own handling of the
                    // gesture, such as scrolling or a pressed row, before the swipe takes over.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Direction is measured from the down point: left opens the row if it has
                    // buttons, and right closes it. The row snaps fully open or shut rather than
                    // following the finger.
                    if (dx < 0 && touchRow.menuWidth > 0) {
                        touchRow.open();
                        openRow = touchRow;
                    } else if (dx > 0) {
                        touchRow.close();
                        openRow = null;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Consuming the end of a swiped or swallowed gesture keeps the ListView from
                // seeing an UP, so no item click fires.
                if (swallowing || swiping) {
                    swallowing = false;
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the adapter's view over its menu items, shifted left to show them. */
    private class MenuRow extends FrameLayout {

        View content;
        LinearLayout menuLayout;
        /**
         * Sum of the item widths in px. It sets how far open() shifts the content and how wide the
         * button area is in the down-point check.
         */
        int menuWidth;
        /**
         * getView sets this on each bind. The button listeners read it at click time, so they
         * report the row's current list position.
         */
        int position;

        MenuRow(Context context) {
            super(context);
            final SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuLayout = new LinearLayout(context);
            // Hidden until open(). The content view added later is drawn over this right-aligned
            // strip.
            menuLayout.setVisibility(INVISIBLE);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView itemView = new TextView(context);
                itemView.setBackground(item.getBackground());
                itemView.setText(item.getTitle());
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                itemView.setTextColor(item.getTitleColor());
                itemView.setGravity(Gravity.CENTER);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener returning true keeps the menu open; false or no listener
                        // closes the row and clears openRow.
                        if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            close();
                            openRow = null;
                        }
                    }
                });
                menuLayout.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(content);
            }
        }

        void open() {
            menuLayout.setVisibility(VISIBLE);
            content.setTranslationX(-menuWidth);
        }

        void close() {
            menuLayout.setVisibility(INVISIBLE);
            // content is null when a new row is closed by getView before its first setContent.
            if (content != null) {
                content.setTranslationX(0);
            }
        }
    }
}

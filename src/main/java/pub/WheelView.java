/*
 * Vertical picker wheel drawn directly on a Canvas. The adapter supplies item strings, currentItem
 * is the selected index, and scrollOffset is how far the content is dragged from rest. Drags call
 * doScroll directly; flings drive the Scroller through the scrollStep runnable, which also calls
 * doScroll on each frame. When a drag ends or a fling stops, justify animates scrollOffset back to
 * zero. doScroll moves currentItem each time a whole row is crossed and notifies listeners on each
 * change; cyclic mode wraps indices, and otherwise the wheel stops at the ends.
 */
package pub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

import listener.OnWheelChangedListener;

/**
 * 滚轮选择控件：拖动/快速滑动选择，停下后对齐到最近一项
 */
public class WheelView extends View {
    private static final int VALUE_COLOR = 0xFF333333;
    private static final int ITEM_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFDDDDDD;
    /**
     * Milliseconds between scroller steps, about one frame at 60 frames per second.
     */
    private static final int FRAME_DELAY = 16;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private String label;
    private boolean isCyclic = false;
    /**
     * Called on every change of currentItem, whether it comes from setCurrentItem or from touch.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint valuePaint;
    private Paint linePaint;
    private int itemHeight;
    private int labelGap;

    // 内容相对当前项的偏移（像素），正值表示向下拖动（露出前面的项）
    private int scrollOffset = 0;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position already applied, so each frame adds only the difference since the last
     * frame.
     */
    private int lastScrollY;
    /**
     * True while a fling runs: ACTION_UP then skips justify, and scrollStep aligns once the fling
     * ends.
     */
    private boolean flinging;

    /**
     * Per-frame step: applies the Scroller's movement since the last frame and reposts itself
     * every FRAME_DELAY ms until the Scroller finishes. At the end it aligns only after a fling; a
     * justify animation runs with flinging false, so it does not start another justify.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
            }
            if (!scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (flinging) {
                flinging = false;
                justify();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(ITEM_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(VALUE_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, textSize / 18));
        // Row height is 2.2 times the text size: 18 sp at scaled density 2 gives 36 px text, 79 px
        // rows and a 12 px labelGap.
        itemHeight = (int) (textSize * 2.2f);
        labelGap = (int) (textSize / 3);

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch down stops any running fling or alignment, so the finger takes over at
                // the current offset.
                stopScrolling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous minus the current position, so negating it gives a
                // positive offset for a downward drag.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                stopScrolling();
                lastScrollY = 0;
                // The fling starts at 0 and is limited to 50 rows either way; scrollStep turns
                // Scroller positions into deltas from lastScrollY.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -itemHeight * 50, itemHeight * 50);
                flinging = true;
                post(scrollStep);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Clamps the selection into the new adapter's range, with an empty adapter giving 0;
        // listeners are not notified of this change.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中某项；循环模式下越界的下标按循环换算，否则忽略
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps into range: with 12 items, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        }
        // Any running scroll is stopped and the offset reset first, so a pending scrollStep cannot
        // move the wheel away from the new index.
        stopScrolling();
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy, so a listener that adds listeners during notification does not
            // break the loop.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        flinging = false;
    }

    /**
     * 移动 dy 像素，越过一整项时换选中项
     */
    private void doScroll(int dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollOffset += dy;
        // Integer division truncates toward zero, so after this step the offset is less than one
        // row: with itemHeight 79, currentItem 5 and an offset of 170, steps is 2, pos is 3 and
        // the offset left is 12.
        int steps = scrollOffset / itemHeight;
        int pos = currentItem - steps;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Past the top in non-cyclic mode only the steps down to index 0 are taken; any
            // leftover offset is cleared below.
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollOffset -= steps * itemHeight;
        if (!isCyclic) {
            // 到头后不再继续拖出空白
            if ((pos == 0 && scrollOffset > 0) || (pos == count - 1 && scrollOffset < 0)) {
                scrollOffset = 0;
            }
        }
        changeCurrentItem(pos);
        invalidate();
    }

    /**
     * 停下后对齐到最近的一项
     */
    private void justify() {
        if (scrollOffset == 0) {
            return;
        }
        int delta = -scrollOffset;
        // Rounds to the nearest row: with itemHeight 79, an offset of 30 moves by -30 back to the
        // same item, while 50 moves by 29, so doScroll reaches 79 and selects the previous item.
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            delta = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
        }
        lastScrollY = 0;
        // Runs for 200 ms through scrollStep with flinging left false.
        scroller.startScroll(0, 0, 0, delta, 200);
        post(scrollStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is still consumed, so touches on a disabled or empty wheel do not reach views
        // underneath.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps parents such as scroll containers from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // When the finger lifts during a fling, justify is left to scrollStep at the end of the
        // fling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for visibleItems rows, for example 5 rows of 79 px give 395 px plus padding.
        int wantHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        // Width is the widest item plus the label and its gap, with one labelGap of margin on each
        // side.
        int wantWidth = (int) (getMaxTextWidth() + labelWidth()) + labelGap * 2
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(wantWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(wantHeight, heightMeasureSpec));
    }

    private float getMaxTextWidth() {
        float max = 0;
        int count = getItemsCount();
        // Only the first 500 items are measured, which limits the cost of measuring long lists.
        for (int i = 0; i < count && i < 500; i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                max = Math.max(max, valuePaint.measureText(text));
            }
        }
        return max;
    }

    private float labelWidth() {
        return label == null || label.length() == 0 ? 0 : valuePaint.measureText(label) + labelGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int top = getPaddingTop();
        int contentHeight = getHeight() - top - getPaddingBottom();
        float centerY = top + contentHeight / 2f;
        float centerX = getWidth() / 2f;

        // 选中框上下两条线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }

        canvas.save();
        canvas.clipRect(0, top, getWidth(), top + contentHeight);
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Moves the baseline so the text is centered vertically on the row's y.
        float textOffset = -(fm.ascent + fm.descent) / 2f;
        // One extra row beyond half on each side, so rows that are partly scrolled in at the edges
        // are drawn: with 5 visible rows, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Only the row within half an item of the center is drawn with the darker value color.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = selected ? valuePaint : itemPaint;
            // 离中心越远越淡
            float fraction = Math.min(1f, Math.abs(y - centerY) / (contentHeight / 2f + itemHeight));
            // Alpha falls linearly with distance from the center, from 255 down to 76 (30%) at the
            // limit.
            paint.setAlpha((int) (255 * (1f - fraction * 0.7f)));
            canvas.drawText(text, centerX, y + textOffset, paint);
        }
        canvas.restore();
        // The paints are shared with the next draw and with the label below, so full opacity is
        // restored.
        valuePaint.setAlpha(255);
        itemPaint.setAlpha(255);

        if (label != null && label.length() > 0) {
            String value = adapter.getItem(currentItem);
            float valueWidth = value == null ? 0 : valuePaint.measureText(value);
            Paint.Align align = valuePaint.getTextAlign();
            valuePaint.setTextAlign(Paint.Align.LEFT);
            // Label sits just right of the selected value, so its position follows the width of
            // that value's text.
            canvas.drawText(label, centerX + valueWidth / 2f + labelGap, centerY + textOffset, valuePaint);
            valuePaint.setTextAlign(align);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any pending scrollStep posts once the view leaves the window.
        stopScrolling();
        super.onDetachedFromWindow();
    }
}

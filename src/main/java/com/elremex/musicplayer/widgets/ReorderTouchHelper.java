/*
 * A DOWN event that lands inside a visible handle starts a drag. startDrag snapshots the row into
 * a bitmap and records where the finger grabbed it, and from then on the helper claims the whole
 * gesture. MOVE updates touchY, recomputes the drop target through updateTarget and auto-scrolls
 * near the edges; the scroll listener reruns updateTarget while rows slide underneath. A non-null
 * dragImage is the single drag flag that every callback checks, and endDrag clears it along with
 * both positions.
 */
package com.elremex.musicplayer.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list. A drag starts from a row's handle view (setHandleViewId); a copy of
 * the row follows the finger, drawn as a decoration over the list, and near the top or bottom
 * edge the list scrolls. On release over another row the listener gets both adapter positions.
 * The helper is added to the RecyclerView as decoration, touch listener and scroll listener.
 */
public class ReorderTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    /**
     * The top and bottom tenth of the list's height act as auto-scroll zones.
     */
    private static final float EDGE_FRACTION = 0.1f;
    /**
     * Pixels scrolled per MOVE event inside an edge zone, so the scroll speed follows how often
     * MOVE events arrive.
     */
    private static final int SCROLL_STEP = 16;

    private final Paint paint = new Paint();
    private int handleViewId;
    private OnItemMovedListener listener;

    private RecyclerView recyclerView;
    private Bitmap dragImage;
    /**
     * Adapter positions of the picked row and of the current target; both are NO_POSITION whenever
     * no drag is running.
     */
    private int fromPosition = RecyclerView.NO_POSITION;
    private int toPosition = RecyclerView.NO_POSITION;
    private float touchY;
    /**
     * Distance from the row's top to the finger at grab time, so the copy keeps its place under
     * the finger instead of jumping its top to the touch point.
     */
    private float grabOffset;
    private int dragLeft;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // The rows moved under the finger, so the drop target changes.
            if (dragImage != null) {
                updateTarget();
                rv.invalidate();
            }
        }
    };

    public ReorderTouchHelper() {
        // Alpha 220 of 255 draws the floating copy slightly see-through.
        paint.setAlpha(220);
    }

    public void setHandleViewId(int handleViewId) {
        this.handleViewId = handleViewId;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Once a drag has begun, every later event of the gesture is claimed and routed to
            // onTouchEvent; with no drag the list handles the events itself.
            return dragImage != null;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(handleViewId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        // The handle's rect is in its parent's coordinates; move it into the row's.
        for (View v = (View) handle.getParent(); v != row; v = (View) v.getParent()) {
            // Each ancestor between the handle and the row adds its own offset: a handle at 4,4
            // inside a container at 300,10 gives a rect starting at 304,14 in row space.
            hit.offset(v.getLeft(), v.getTop());
        }
        // The touch point is moved into row space by subtracting the row's position in the list.
        if (!hit.contains((int) (e.getX() - row.getLeft()), (int) (e.getY() - row.getTop()))) {
            return false;
        }
        startDrag(rv, row, e.getY());
        return true;
    }

    private void startDrag(RecyclerView rv, View row, float y) {
        recyclerView = rv;
        // This can be NO_POSITION, for example for a row being removed; the check in onTouchEvent
        // then suppresses the listener call on release.
        fromPosition = rv.getChildAdapterPosition(row);
        toPosition = fromPosition;
        dragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        // The snapshot is taken once, so later changes to the row do not show in the floating
        // copy.
        row.draw(new Canvas(dragImage));
        dragLeft = row.getLeft();
        grabOffset = y - row.getTop();
        touchY = y;
        // Stops ancestors of the list from taking over the gesture while the finger moves.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        rv.invalidate();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (dragImage == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = e.getY();
                updateTarget();
                int edge = (int) (rv.getHeight() * EDGE_FRACTION);
                // With a height of 1000 the edge is 100: touchY 50 scrolls up by 16 px, and touchY
                // 960 scrolls down by 16 px.
                if (touchY < edge) {
                    rv.scrollBy(0, -SCROLL_STEP);
                } else if (touchY > rv.getHeight() - edge) {
                    rv.scrollBy(0, SCROLL_STEP);
                }
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchY = e.getY();
                updateTarget();
                // The positions are copied before endDrag resets them to NO_POSITION.
                int from = fromPosition;
                int to = toPosition;
                endDrag(rv);
                if (listener != null && from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION
                        && from != to) {
                    // Only the two positions are reported; the helper changes no adapter data
                    // itself.
                    listener.onItemMoved(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without calling the listener.
                endDrag(rv);
                break;
        }
    }

    /**
     * The drop target is the row under the middle of the dragged copy.
     */
    private void updateTarget() {
        // Uses the centre of the copy, not the finger. For a 60 px row grabbed 10 px below its top
        // with touchY 200, the centre is 200 - 10 + 30 = 220.
        float middle = touchY - grabOffset + dragImage.getHeight() / 2f;
        View row = recyclerView.findChildViewUnder(dragLeft + dragImage.getWidth() / 2f, middle);
        if (row != null) {
            int position = recyclerView.getChildAdapterPosition(row);
            // A point over a gap, or over a row without an adapter position, keeps the last valid
            // target.
            if (position != RecyclerView.NO_POSITION) {
                toPosition = position;
            }
        }
    }

    private void endDrag(RecyclerView rv) {
        // The bitmap is recycled here, so endDrag may run only during a drag; both callers reach
        // it after onTouchEvent's dragImage check.
        dragImage.recycle();
        dragImage = null;
        fromPosition = RecyclerView.NO_POSITION;
        toPosition = RecyclerView.NO_POSITION;
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (dragImage != null) {
            // Drawn at the row's original left and at the finger less the grab offset, so the copy
            // moves only vertically.
            canvas.drawBitmap(dragImage, dragLeft, touchY - grabOffset, paint);
        }
    }
}

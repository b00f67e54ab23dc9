/*
 * ListView that can overlay a SectionIndexScroller. Enabling fast scroll creates the scroller
 * once. From then on, drawing, size changes, touches and adapter changes are forwarded to it,
 * alongside the list's own handling. Each of these overrides checks for a null scroller, so
 * without fast scroll they add nothing.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {

    private boolean fastScrollEnabled = false;
    private SectionIndexScroller fastScroller = null;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Overlay index bar
        if (fastScroller != null)
            fastScroller.draw(canvas);    
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Always claims the gesture, so touches go to this view's onTouchEvent rather than to
    	// child rows.
    	return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Intercept ListView's touch event
        if (fastScroller != null && fastScroller.onTouchEvent(ev)) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (fastScroller != null) {
            fastScroller.setAdapter(adapter);
        }
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Disabling only clears the flag; a scroller that already exists is kept and still draws
        // and takes touches. showIndex runs on every enable.
        fastScrollEnabled = enabled;
        if (fastScrollEnabled) {
            if (fastScroller == null)
                fastScroller = new SectionIndexScroller (this.getContext(), this);
            fastScroller.showIndex();
        } 
    }
}

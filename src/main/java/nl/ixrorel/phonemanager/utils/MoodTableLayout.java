/*
 * TableLayout that measures itself at its full given width and at a height equal to the smaller of
 * width and height, both as EXACTLY. For example, 480 by 800 gives 480 by 480, and 800 by 480
 * gives 800 by 480.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class MoodTableLayout extends TableLayout {

	public MoodTableLayout(Context context) {
		super(context);
		
	}

	public MoodTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int smallestSize = widthSize;
		if (heightSize > widthSize) smallestSize = widthSize;
		else smallestSize = heightSize;

	 	super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
	            MeasureSpec.makeMeasureSpec(smallestSize, MeasureSpec.EXACTLY));
	}
}

/*
 * Draws a section index strip along the right edge of a ListView and turns touches on it into
 * jumps to the matching section. While a drag is in progress it shows the section's label in a
 * centred bubble. The owning view forwards size, draw and touch events, and must call
 * onSizeChanged first, because bounds is created only there. The strip's text alpha comes from
 * fadeAlpha, which showIndex resets to 0 and FadeHandler raises toward 1 through scheduleFade.
 * Sections come from the list adapter when it implements SectionIndexer.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SectionIndexScroller {

	private float density;
	private float scaledDensity;
	private float indexWidth;
    private float padding;
    private float bubblePadding;

    private int width;
	private int height;
	private RectF bounds;

	/**
	 * Package-private so FadeHandler can step it; draw multiplies it by 255 for the index text
	 * alpha.
	 */
	float fadeAlpha;
	
	/**
	 * -1 means no drag, which also hides the popup bubble in draw.
	 */
	private int currentSection;

	private boolean dragging = false;

	ListView listView = null;
	
	private SectionIndexer sectionIndexer;
	private String[] sections;

	private Handler handler;
	
	public SectionIndexScroller(Context context, ListView listView) {

		handler = new FadeHandler(this);

		currentSection = -1;
		sectionIndexer = null;
		sections = null;
		this.listView = null;

		density = context.getResources().getDisplayMetrics().density;
	    scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    this.listView = listView;
	    // Picks up sections only if the adapter is already a SectionIndexer; otherwise both stay
	    // null until setAdapter is called again.
	    setAdapter( this.listView.getAdapter() );
	    
	    indexWidth = 20 * density;
	    padding = 5 * density;
	    bubblePadding = 5 * density;
	    fadeAlpha = 0;

	}
	
	private int sectionForY(float y) {
		
	    if (sections == null || sections.length == 0) {
	            return 0;
	    }
	   
	    int index;
	    
	    if (y < bounds.top + padding) {
	            index = 0;
	    } else if (y >= bounds.top + bounds.height() - padding) {
	            index = sections.length - 1;
	    } else {
	            // Example with bounds from top 5 to 495 and padding 5 over 26 sections: each slot
	            // is 480/26 ≈ 18.46, so y=100 gives (100-10)/18.46 ≈ 4.9, index 4. Any y below 10
	            // gives 0, and any y from 490 gives 25.
	            index = (int) ((y - bounds.top - padding) / ((bounds.height() - 2 * padding) / sections.length));
	    }
	    
	    return index;
	    
	}
	
	void scheduleFade( long  timeMillis ) {
		// Dropping any pending message first keeps a single fade step queued.
		handler.removeMessages( 0 );
        handler.sendEmptyMessageAtTime( 0, SystemClock.uptimeMillis() + timeMillis );
        
	}
	
	private boolean isTouchInside(float x, float y) {
	   float left = bounds.left;
	   float top = bounds.top;
	   float bottom = top + bounds.height();
	   
	   // There is no right-edge test, so the padding to the right of the strip counts as inside
	   // too.
	   return x >= left && y >= top && y <= bottom;
		
	}
	
	public void showIndex()
    {
      fadeAlpha = 0;
      scheduleFade( 0 );
    }

	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		 this.width = width;
		 this.height = height;
		 bounds = new RectF( width - padding - indexWidth, padding, width - padding, height - padding);
	}
	
	public void draw( Canvas canvas ) {
		
		if (sections != null && sections.length > 0) {
		    
			  //--- popup ---
		    if (currentSection >= 0) {
			   Paint previewPaint = new Paint();
				   previewPaint.setColor(Color.BLACK);
				   previewPaint.setAlpha(96);
				   previewPaint.setAntiAlias(true);
				   previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));   
			      
				   Paint previewTextPaint = new Paint();
				      previewTextPaint.setColor(Color.WHITE);
				      previewTextPaint.setAntiAlias(true);
				      previewTextPaint.setTextSize(50 * scaledDensity);
				  
			   float previewTextWidth = previewTextPaint.measureText(sections[currentSection]);
			   // The bubble is a square whose side is the text height plus padding on both sides.
			   float previewSize = 2 * bubblePadding + previewTextPaint.descent() - previewTextPaint.ascent();
			   RectF previewRect = new RectF((width - previewSize) / 2 , (height - previewSize) / 2, (width - previewSize) / 2 + previewSize, (height - previewSize) / 2 + previewSize);
			   
			   canvas.drawRoundRect( previewRect, 5 * density, 5 * density, previewPaint);
			   canvas.drawText( sections[currentSection], previewRect.left + (previewSize - previewTextWidth) / 2 - 1, previewRect.top + bubblePadding - previewTextPaint.ascent() + 1, previewTextPaint );
			  }
		    
		    // --- index ---
			  Paint indexPaint = new Paint();
			  indexPaint.setColor(Color.WHITE );
			  indexPaint.setAlpha( (int) (fadeAlpha * 255) );
			  indexPaint.setAntiAlias(true);
			  indexPaint.setTextSize(12 * scaledDensity);
		      
			   // Sections share the strip height minus top and bottom padding equally, the same
			   // split sectionForY uses, so each label sits in the slot a touch at its height
			   // selects.
			   float sectionHeight = (bounds.height() - 2 * padding) / sections.length;
			   float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
			   for (int i = 0; i < sections.length; i++) {
			           float paddingLeft = (indexWidth - indexPaint.measureText(sections[i])) / 2;
			           
			           canvas.drawText( sections[i], bounds.left + paddingLeft, bounds.top + padding + i * sectionHeight + paddingTop - indexPaint.ascent(), indexPaint );

			           
			   }
		   
			  } else
		     return;
		  
	}


	public void setAdapter(Adapter adapter) {
	
		if (adapter instanceof SectionIndexer) {
		   sectionIndexer = (SectionIndexer) adapter;
		   // getSections() must return a String[] here; an adapter that is not a SectionIndexer
		   // leaves the old indexer and sections unchanged.
		   sections = (String[]) sectionIndexer.getSections();
		}
		
	}

   public boolean onTouchEvent(MotionEvent ev) {
		
	 switch (ev.getAction()) {
	     case MotionEvent.ACTION_DOWN:

		           // Without a SectionIndexer (none yet while the contacts load) there is nothing
		           // to jump to.
		           if (sectionIndexer != null && isTouchInside(ev.getX(), ev.getY())) {
		        	   
		                   dragging = true;
		                   currentSection = sectionForY(ev.getY());
		                      
		                   listView.setSelection(sectionIndexer.getPositionForSection(currentSection));
		              
		                   return true;
		           }
		           break;
		     case MotionEvent.ACTION_MOVE:
		        	   
		           if (dragging) {
		                   if (isTouchInside(ev.getX(), ev.getY())) {
		                           currentSection = sectionForY(ev.getY());
		                           
		                           listView.setSelection(sectionIndexer.getPositionForSection(currentSection));
		                           
		                   }
		                   // Once a drag has started, moves are consumed even outside the strip,
		                   // but the section only changes while inside.
		                   return true;
		           }
		           break;
		           
		     case MotionEvent.ACTION_UP:
		            
		           if (dragging) {
		                  dragging = false;
		                  // Resetting to -1 hides the bubble on the next draw; the up event itself
		                  // is still returned as unhandled.
		                  currentSection = -1;
		              }
		    
		           break;
		  } // end switch
	    
	 return false;
	}

} // end class

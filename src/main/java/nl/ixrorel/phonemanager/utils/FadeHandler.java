/*
 * Drives SectionIndexScroller's fade-in. Each message moves fadeAlpha a fifth of the way to 1 (0,
 * 0.2, 0.36, and so on) and sets it to 1 once it passes 0.9. It then redraws the list and reposts
 * itself after 10 ms.
 */
package nl.ixrorel.phonemanager.utils;

import android.os.Handler;
import android.os.Message;

class FadeHandler extends Handler {
	
	final SectionIndexScroller scroller;
    
	FadeHandler(SectionIndexScroller scroller) {
		this.scroller = scroller;
	}
    
   @Override
   public void handleMessage(Message msg)
   {
           super.handleMessage(msg);
           
           this.scroller.fadeAlpha += (1 - this.scroller.fadeAlpha) * 0.2;
          
           if (this.scroller.fadeAlpha > 0.9)
           {
                   this.scroller.fadeAlpha = 1;
           }

           this.scroller.listView.invalidate();
           this.scroller.scheduleFade( 10 );
   }

}

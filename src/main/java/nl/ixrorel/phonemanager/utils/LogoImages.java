/*
 * Loads logo images stored as <guid>.png in the app's files directory, scaled down to fit the
 * screen, and can start a BrandingLogoTask for a guid. hasLogo and getLogo build the same path.
 * getLogo first reads only the image bounds and picks a sample factor from the display size, then
 * decodes. It returns null if the file is missing or decoding fails.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

import nl.ixrorel.phonemanager.mood.BrandingLogoTask;

public class LogoImages {
	
	private static String imageExtension = ".png";
	
		private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
			
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    // Images already within both limits keep factor 1. Example: 2000x800 against 680x193
		    // gives width ratio round(2.94)=3 and height ratio round(4.15)=4, and the smaller, 3,
		    // is used.
		    if (height > reqHeight || width > reqWidth) {

		        // Calculate ratios of height and width to requested height and width
		        final int heightRatio = Math.round( (float) height / (float) reqHeight );
		        final int widthRatio = Math.round( (float) width / (float) reqWidth );

		        // Choose the smallest ratio as inSampleSize value, this will guarantee
		        // a final image with both dimensions larger than or equal to the
		        // requested height and width.
		        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		    }

		    return inSampleSize;
		    
		}
		
		public static boolean hasLogo( Context context, String guid ) {
			   String logoPath = context.getFilesDir() + File.separator + guid + imageExtension;
			   boolean hasLogo = new File( logoPath ).exists();
			   return hasLogo;
		}

		  public static void downloadLogo( Context context, String guid ) {
			   BrandingLogoTask brandingLogoTask = new BrandingLogoTask( context );
			   brandingLogoTask.execute( guid );
		  }
		
		  public static Bitmap getLogo( Context context, String guid ) {
			
			Bitmap logoImage = null;
		    String logoPath = context.getFilesDir() + File.separator + guid + imageExtension;
		    File logoImageFile = new File( logoPath );
		    
		    if (logoImageFile.exists()) {
		    	
	    	   BitmapFactory.Options options = new BitmapFactory.Options();
	    	   options.inJustDecodeBounds = true;
	    	   BitmapFactory.decodeFile( logoImageFile.getAbsolutePath(), options );
	    	   WindowManager w = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
	    	   Display d = w.getDefaultDisplay();
	    	   // The target box is the display width minus 40 by a sixth of the display height
	    	   // minus 20. The division is integer, so a 1280-pixel height gives 213-20=193.
	    	   options.inSampleSize = calculateInSampleSize( options, d.getWidth() - 40, Math.round( d.getHeight() / 6 ) - 20 );
	    	   options.inJustDecodeBounds = false;
	    	   try {
	    	      logoImage = BitmapFactory.decodeFile( logoImageFile.getAbsolutePath(), options );
	    	   } catch ( OutOfMemoryError e ) {
	    		  // Running out of memory is logged and leaves logoImage null, so the method
	    		  // returns null instead of failing.
	    		  Log.e( "getLogoImage", e.getMessage(), e );
	    	   }
	    	   
	    	   if (logoImage != null)
	    		   return logoImage;
		    }
	    	
	    	return null;
		      
		}

} // end class

package nl.ixrorel.phonemanager.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the X axis.
 *
 */
public class FlipAnimation extends Animation {
	
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private Camera camera;

	/**
	 * Creates a new 3D rotation on the X axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around a center point on the 2D space, defined by a pair
	 * of X and Y coordinates, called centerX and centerY.
	 *
	 * @param fromDegrees The start angle of the 3D rotation
	 * @param toDegrees The end angle of the 3D rotation
	 * @param centerX The X center of the 3D rotation
	 * @param centerY The Y center of the 3D rotation
	 */
	public FlipAnimation( float fromDegrees, float toDegrees, float centerX, float centerY ) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation( float interpolatedTime, Transformation t ) {
		final float fromDegrees = this.fromDegrees;
		// Example: 0 to 90 degrees at interpolatedTime 0.5 gives 45.
		float degrees = fromDegrees + ( toDegrees - fromDegrees ) * interpolatedTime;

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		// save and restore leave the Camera unchanged after each frame, so rotations do not add up
		// across frames.
		camera.save();
		camera.rotateX( degrees );
		camera.getMatrix( matrix );
		camera.restore();

		// Moves the pivot to the origin before the rotation and back after, so the view turns
		// around (centerX, centerY) instead of its top-left corner.
		matrix.preTranslate(-centerX, -centerY );
		matrix.postTranslate( centerX, centerY );
	}

	@Override
	public void initialize( int width, int height, int parentWidth, int parentHeight ) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is made here, not in the constructor; applyTransformation relies on it, so
		// initialize has to run first, as the framework does before running an animation.
		this.camera = new Camera();
	}

} // end class

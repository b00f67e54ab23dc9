/*
 * ViewFlipper that shows one MessageBO view at a time, flipping to each new message with a
 * combined rotate-and-slide animation. Both constructors build the in and out animations.
 * showMessage adds the message as a centred, full-size child and moves to it.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import nl.ixrorel.phonemanager.dtos.MessageBO;

public final class InfoBarControl extends ViewFlipper {
	private int animationDuration = 150;
	
	public InfoBarControl(Context context) {
		super(context);
		initAnimations();
	}
	
	public InfoBarControl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initAnimations();
		// Only the XML constructor turns off animating the first child and the animation cache.
		setAnimateFirstView(false);
        setAnimationCacheEnabled(false);
	}

	public void initAnimations() {
		// AnimationSet(false) lets each child keep its own DecelerateInterpolator; both parts
		// share the 150 ms duration.
		AnimationSet inAnimation = new AnimationSet(false);
		
		FlipAnimation flipAnimation = new FlipAnimation(270, 360, 0, 0);
		flipAnimation.setDuration(animationDuration);
		flipAnimation.setInterpolator(new DecelerateInterpolator());
		
		// Enters from one own height below, with the y factor going from 1 to 0.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, 
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setDuration(animationDuration);
		
		inAnimation.addAnimation(flipAnimation);
		inAnimation.addAnimation(translateAnimation);
		

		AnimationSet outAnimation = new AnimationSet(false);
		
		// Leaves upward by one own height, with the y factor going from 0 to -1.
		TranslateAnimation translateOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -1);
		translateOutAnimation.setInterpolator(new DecelerateInterpolator());
		translateOutAnimation.setDuration(animationDuration);
		
		FlipAnimation flipOutAnimation = new FlipAnimation(0, 90, 0, 0);
		flipOutAnimation.setInterpolator(new DecelerateInterpolator());
		flipOutAnimation.setDuration(animationDuration);
		
		outAnimation.addAnimation(translateOutAnimation);
		outAnimation.addAnimation(flipOutAnimation);
		
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
	}
	
	public void showMessage(MessageBO mb) {
		// With at most one child nothing is removed, so the previous message stays as the outgoing
		// view for showNext.
		if (getChildCount() > 1) {
			for (int i = 0; i < getChildCount(); i++) {
				removeViewAt(i);
			}
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;

		mb.setGravity(Gravity.CENTER);
		addView(mb, lp);
		showNext();
	}
}

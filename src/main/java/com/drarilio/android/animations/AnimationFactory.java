/*
 * Builds Android view animations for callers to start on a view. Each static method creates a new
 * AnimationSet or Animation on every call and returns it, and no state is shared between calls.
 * Position values use RELATIVE_TO_SELF fractions, so they scale with the animated view's own size.
 */
package com.drarilio.android.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

	public static AnimationSet bringUp() {
    	
        // This 5000 ms value is used only as the start offset of the rebound step.
        int DURATION = 5000; 
        
        // Passing false lets each child keep its own interpolator. All five children run together
        // from time 0 unless they have an offset.
        AnimationSet aniSet = new AnimationSet(false);
        
        AlphaAnimation mFadeInAnimation = new AlphaAnimation(0f, 1.0f);
        mFadeInAnimation.setDuration(2000); 
 
 
       // Moves the view from 10% of its width left to 10% right. Repeat count 4 in REVERSE mode
       // gives 5 passes of 1000 ms, so it ends on the right after 5000 ms.
       TranslateAnimation mShakeAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.1f,
                Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0f, 
                Animation.RELATIVE_TO_SELF, 0f);
        mShakeAnimation.setDuration(1000);
        mShakeAnimation.setRepeatMode(Animation.REVERSE);
        mShakeAnimation.setRepeatCount(4);
        
 
        // Grows the view from nothing to full size about its centre over 4500 ms.
        ScaleAnimation mBoingAnimation = new ScaleAnimation(
                0f, 1f,
                0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mBoingAnimation.setDuration(4500);
        
        // Starts the view 80% of its own height lower and slides it up to its place over 5500 ms.
        TranslateAnimation mDropAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.8f, 
                Animation.RELATIVE_TO_SELF, 0f); 
        mDropAnimation.setDuration(5500); 
        
        TranslateAnimation mReboundAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        mReboundAnimation.setDuration(1000);
        // The rebound waits the 5000 ms offset, so it runs from 5000 to 6000 ms.
        mReboundAnimation.setStartOffset(DURATION);
 
        aniSet.addAnimation(mFadeInAnimation);
        aniSet.addAnimation(mShakeAnimation);
        aniSet.addAnimation(mBoingAnimation);
        aniSet.addAnimation(mDropAnimation);
        aniSet.addAnimation(mReboundAnimation);
        // Keeps the combined final transform once the set ends, instead of snapping back.
        aniSet.setFillAfter(true);
    	
        return aniSet;
    }
	
	
    /**
     * Pulses between 95% and 105% around the center. maxRepeat repeats give maxRepeat + 1 passes
     * of 200 ms, and Animation.INFINITE pulses until cleared.
     */
    public static Animation popup(int maxRepeat) {
        // Passing true makes the set's interpolator apply to the scale.
        AnimationSet a = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(.95f, 1.05f, .95f, 1.05f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(200);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setRepeatCount(maxRepeat); 
        a.addAnimation(scale);
        a.setFillAfter(true);
        return a;
    } 
    
    public static Animation popupAndMove() {
        AnimationSet a = new AnimationSet(true);
        // Swings between -8 and 8 degrees about the centre forever, so the caller must clear it.
        RotateAnimation rotate = new RotateAnimation(-8, 8, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(200);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        a.addAnimation(rotate);
        a.setFillAfter(true);
        return a;
    }
    
    
    public static Animation transparency() {
        AnimationSet a = new AnimationSet(true);
        // Fades between invisible and opaque every 1000 ms with no end. No fill-after is set.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1000);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        a.addAnimation(alpha);
        return a;
    } 
    
    
    
    public static Animation basketRotation() {
				// Uses absolute pivot pixels 0,0, the view's top-left corner. Equal angles with
				// zero duration and fill-after give an instant fixed tilt of -8 degrees.
				Animation shake = new RotateAnimation(-8, -8, 0, 0);      
				shake.setFillAfter(true); 
				shake.setDuration(0); 
				return shake;
	}
	
    
    public static Animation mainButtons(long defaultOFF) { 
        AnimationSet animSet = new AnimationSet(true);
        
        // Slides in from one full width to the left of the view's place.
        TranslateAnimation trAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
        			   Animation.RELATIVE_TO_SELF, 0f,
        			   Animation.RELATIVE_TO_SELF, 0f,
        			   Animation.RELATIVE_TO_SELF, 0f); 
        trAnim.setDuration(500);
        animSet.addAnimation(trAnim);
        // The offset delays the whole set. For example, 300 makes the 500 ms slide run from 300 to
        // 800 ms.
        animSet.setStartOffset(defaultOFF);
           		
        return animSet;
    }
    
    public static Animation mainButtonsOpen() {
        AnimationSet animSet = new AnimationSet(true);
        
        // Slides one width out to the left. Without fill-after, the view returns to its place when
        // the animation ends.
        TranslateAnimation trAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
        			   Animation.RELATIVE_TO_SELF, -1f,
        			   Animation.RELATIVE_TO_SELF, 0f,
        			   Animation.RELATIVE_TO_SELF, 0f); 
        trAnim.setDuration(500);
        animSet.addAnimation(trAnim);
        
           		
        return animSet;
    }
    
    
}

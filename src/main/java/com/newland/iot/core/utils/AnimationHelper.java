/*
 * Builds ready-made view animations: a centre zoom, a rotation, a scale from the top-left corner
 * and a slide down from above. Each is returned as an Animation for the caller to start. Every
 * call creates new objects, so no state is shared between calls.
 */
package com.newland.iot.core.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
	/**
	 * 从中心放大的动画
	 */
	public static Animation getZoomAnimation() {
		// Scales from 10% to full size around the view's centre, with pivots at 0.5 of its own
		// width and height. The accelerate interpolator makes it start slow and speed up.
		ScaleAnimation myAnimation_Scale = new ScaleAnimation(0.1f, 1.0f, 0.1f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(myAnimation_Scale);
		animationSet.setDuration(500);
		return animationSet;
	}

	public static Animation getalphaAnimation() {
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(10000);
		// 接着设置旋转动画
		RotateAnimation rotate = new RotateAnimation(0f, 360f);
		// This constructor has no pivot arguments, so the rotation turns about the view's top-left
		// corner for one second.
		rotate.setDuration(1000);
		AnimationSet animationSet = new AnimationSet(true);
		// 将动画加入到动画集合里面去
		animationSet.addAnimation(rotate);
		return animationSet;
	}

	public static Animation getScaleAnimation() {

		// Without pivot arguments the view grows from its top-left corner rather than from its
		// centre.
		Animation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f); // 图片从小到大
		scale.setDuration(500); // 设置时间为0.5s
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scale);
		return animationSet;
	}

	/**
	 * Y moves from -1.0 to 0 of the view's own height, so the view starts one full height above
	 * its place and slides down into it over half a second.
	 */
	public static Animation  getTranslateAnimation() {
		// 从上方滑入
		TranslateAnimation mShowAction = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF, 0.0f,
				 Animation.RELATIVE_TO_SELF, 0.0f,
				 Animation.RELATIVE_TO_SELF, -1.0f,
				 Animation.RELATIVE_TO_SELF, 0.0f );
				 mShowAction.setDuration(500);
		return mShowAction;
	}
}

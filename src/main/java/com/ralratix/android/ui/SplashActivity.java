/*
 * Fades the splash image in over ANIMATION_TIME milliseconds. When the fade ends, it opens
 * MainActivity and finishes itself, so pressing back from the main screen does not return here.
 * The switch uses the zoomin and zoomin1 animations.
 */
package com.ralratix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ralratix.android.R;

/**
 * 闪屏页，设置动画
 *  */
public class SplashActivity extends BaseActivity {
	protected static final String TAG = "constell";
	public static final int ANIMATION_TIME = 500;
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		image = (ImageView) findViewById(R.id.iv_start);
		startSplashAnimation();
	}

	public void startSplashAnimation() {
		// Alpha rises from almost invisible to fully opaque over 500 ms.
		AlphaAnimation aa = new AlphaAnimation(0.001f, 1.0f);
		aa.setDuration(ANIMATION_TIME);
		image.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e(TAG, "动画结束...");
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				SplashActivity.this.finish();
				// The call comes right after startActivity and finish, so this zoom pair replaces
				// the platform's default transition for the switch.
				overridePendingTransition(R.anim.zoomin, R.anim.zoomin1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.e(TAG, "动画重复...");
			}

			@Override
			public void onAnimationStart(Animation animation) {
				Log.e(TAG, "动画开始...");
			}

		});

	}

}

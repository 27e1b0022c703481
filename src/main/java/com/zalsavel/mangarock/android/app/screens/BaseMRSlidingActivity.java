package com.zalsavel.mangarock.android.app.screens;

/**
 * Base of the screens with the side menu. There is no sliding menu here; the touch mode (1 normal,
 * 2 while a panel covers the content) is only kept.
 */
public class BaseMRSlidingActivity extends BaseMRFragmentActivity {

	int slidingTouchMode = 1;

	public void setSlidingTouchMode(int mode) {
		slidingTouchMode = mode;
	}
}

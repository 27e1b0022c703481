/*
 * On recreation the fragment manager restores the catalog fragment itself, so it is added only
 * when there is no saved state.
 */
package com.zalsavel.mangarock.android.app.screens;

import android.os.Bundle;

import com.zalsavel.mangarock.android.app.fragments.MangaListFragment;

/**
 * Launcher: shows the manga catalog.
 */
public class MainActivity extends BaseMRSlidingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			addFragment(MangaListFragment.newInstance(), 0, 0, false);
		}
	}
}

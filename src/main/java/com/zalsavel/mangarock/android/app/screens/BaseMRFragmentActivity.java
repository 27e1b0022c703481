/*
 * Helpers that start activities and add, show or hide fragments in the content view with custom
 * animations, each committing its own transaction.
 */
package com.zalsavel.mangarock.android.app.screens;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalsavel.mangarock.android.app.fragments.BaseMRDataFragment;

import java.io.Serializable;

import unnamed.BundleUtils;

/**
 * Base activity. Fragments are added to the content view; Back goes to the visible data fragments
 * first.
 */
public class BaseMRFragmentActivity extends FragmentActivity {

	/**
	 * The extras are key/value pairs, as BundleUtils.createBundle takes them.
	 */
	public void openActivity(Class<?> activityClass, Serializable[] extras) {
		Intent intent = new Intent(this, activityClass);
		intent.putExtras(BundleUtils.createBundle(extras));
		startActivity(intent);
	}

	/**
	 * Fragments go into android.R.id.content and stack over what is already there, since add
	 * replaces nothing.
	 */
	public void addFragment(Fragment fragment, int enterAnim, int exitAnim, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().setCustomAnimations(enterAnim, exitAnim)
				.add(android.R.id.content, fragment);
		// Without the back stack, Back does not undo the add.
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	public void showFragment(Fragment fragment, int enterAnim, int exitAnim) {
		getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim)
				.show(fragment).commit();
	}

	public void hideFragment(Fragment fragment, int enterAnim, int exitAnim) {
		getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim)
				.hide(fragment).commit();
	}

	@Override
	public void onBackPressed() {
		// Visible data fragments are asked in the manager's order and hidden ones are skipped; the
		// first that returns true consumes Back, and if none does, the default behaviour pops the
		// back stack or finishes.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BaseMRDataFragment && fragment.isVisible()
					&& ((BaseMRDataFragment) fragment).onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}
}

package com.zalsavel.mangarock.android.app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the screens that load data: the first load starts when the activity is created, the
 * activity's progress indicator shows a load step and a progress dialog a blocking one.
 */
public class BaseMRDataFragment extends Fragment {

	/**
	 * Set by the subclass once its data is shown.
	 */
	protected boolean dataLoaded;

	ProgressDialog progressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}

	public void refresh() {
	}

	public void onQueryUpdated(String query) {
	}

	/**
	 * Returns true when Back was handled here, so the activity does not handle it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void setProgressVisible(boolean visible) {
		getActivity().setProgressBarIndeterminateVisibility(visible);
	}

	public void showProgress(int progress, int resId, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setProgress(progress);
		progressDialog.setMessage(getString(resId));
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Called when a load step ends.
	 */
	public void updateView() {
		setProgressVisible(false);
	}
}

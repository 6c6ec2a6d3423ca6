/*
 * Shows a static about-us page by inflating its layout; it has no state and no logic.
 */
package com.selravan.sstar.control.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.tv.sstar.R;

/**
 * 关于我们: a static page; Back pops it from the back stack.
 */
public class FragmentAboutUs extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The third argument is false because the fragment system adds the returned view to
		// container itself.
		View v = inflater.inflate(R.layout.fragment_about_us, container, false);
		return v;
	}
}

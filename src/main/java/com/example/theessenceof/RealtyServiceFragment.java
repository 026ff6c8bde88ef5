/*
 * Builds the page in code as one TextView with centered text reading 物业服务, so no layout resource
 * is inflated.
 */
package com.example.theessenceof;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 物业服务: the page each tab of IndexActivity shows.
 */
public class RealtyServiceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText("物业服务");
		return tv;
	}
}

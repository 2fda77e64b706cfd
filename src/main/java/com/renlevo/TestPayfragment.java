/*
 * Shows the test_pay layout in a dialog fragment and registers itself as click listener on its two
 * text views; onClick tells them apart by view id, and both branches return without acting.
 */
package com.renlevo;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TestPayfragment extends DialogFragment implements View.OnClickListener {
	private TextView zhichon, baoyue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_pay, null);
		zhichon = (TextView) view.findViewById(R.id.zhichon);
		zhichon.setOnClickListener(this);
		baoyue = (TextView) view.findViewById(R.id.baoyue);
		baoyue.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhichon:
			break;
		case R.id.baoyue:
			break;

		}
	}
}

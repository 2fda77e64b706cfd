/*
 * Ties each row to one picture file in the external storage root by its index. Tapping a row opens
 * the camera to write that file, and onResume marks each row with a connected or disconnected LED
 * depending on whether its file exists, so returning from the camera refreshes the marks.
 */
package com.renlevo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/** The three ID photos ShiMing uploads: each row takes its picture with the camera. */
public class IdPhotoFragment extends Fragment implements View.OnClickListener {
	/**
	 * FILES and ROWS are paired by index and must keep the same length and order.
	 */
	private static final String[] FILES = { "zhenmian.jpg", "fanmian.jpg", "shouci.jpg" };
	private static final int[] ROWS = { R.id.photo_zhenmian, R.id.photo_fanmian, R.id.photo_shouci };
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.id_photo, container, false);
		for (int row : ROWS) {
			view.findViewById(row).setOnClickListener(this);
		}
		view.findViewById(R.id.back).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int i = 0; i < ROWS.length; i++) {
			((TextView) view.findViewById(ROWS[i])).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					file(i).exists() ? R.drawable.led_connected : R.drawable.led_disconnected, 0);
		}
	}

	private File file(int i) {
		return new File(Environment.getExternalStorageDirectory(), FILES[i]);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				// The camera writes its full picture to this file, replacing an earlier one; no
				// result is awaited, because onResume checks the file again.
				startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file(i))));
				return;
			}
		}
		// Only the back button reaches here, since every row returns above.
		getActivity().onBackPressed(); // back to the same form, as the Back key does
	}
}

/*
 * Fills the detail rows from string arguments that displayHistoryDetail puts under the same keys.
 * Its call button redials through the dialer, and its back button pops this screen off the back
 * stack.
 */
package com.renlevo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** One call of the call log, with a button to call that number again. */
public class HistoryDetailFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_detail, container, false);
		// Without arguments this is null and the lines below throw, so the fragment must be opened
		// with a bundle.
		final Bundle extras = getArguments();
		((TextView) view.findViewById(R.id.detail_name)).setText(extras.getString("DisplayName"));
		((TextView) view.findViewById(R.id.detail_number)).setText(extras.getString("number"));
		((TextView) view.findViewById(R.id.detail_status)).setText(extras.getString("CallStatus"));
		((TextView) view.findViewById(R.id.detail_time)).setText(extras.getString("CallTime"));
		((TextView) view.findViewById(R.id.detail_date)).setText(extras.getString("CallDate"));
		view.findViewById(R.id.detail_call).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No photo is passed; the stored display name goes with the number.
				LinphoneActivity.instance().setAddresGoToDialerAndCall(extras.getString("number"),
						extras.getString("DisplayName"), null);
			}
		});
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// HISTORY_DETAIL is added to the back stack, so this returns to the screen it was
				// opened from.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		return view;
	}
}

/*
 * Preference row with its title and summary tinted in a fixed color. Clicking it opens the URL set
 * through setUrl with an ACTION_VIEW intent.
 */
package com.cyterex.aircraft.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class AboutPreference extends Preference {
	private String url = "";
	private Context context;

	public AboutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		if (titleView != null) {
			// The color is an ARGB value with full alpha, so the text is opaque.
			titleView.setTextColor(0xff49b6d5);
		}
		if (summaryView != null) {
			summaryView.setTextColor(0xff49b6d5);
		} else {
			Log.w("PREF", "TV not found");
		}
	}

	@Override
	protected void onClick() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// The target is whatever setUrl stored last, so setUrl must be called before the row is
		// clicked.
		it.setData(Uri.parse(url));
		context.startActivity(it);
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

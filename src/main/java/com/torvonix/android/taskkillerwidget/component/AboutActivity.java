/*
 * Shows the about screen: it inflates the about layout, then fills the name view with the app name
 * and the version view with the aboutversion string formatted with DataUtils.getVersion.
 */
package com.torvonix.android.taskkillerwidget.component;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.utils.DataUtils;

/**
 * 关于界面: 应用名称和版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or the findViewById calls below return null and the casts
		// fail.
		setContentView(R.layout.about_layout);

		((TextView) findViewById(R.id.appNameTextView)).setText(R.string.app_name);
		((TextView) findViewById(R.id.versionTextView)).setText(getString(
				R.string.aboutversion, DataUtils.getVersion(this)));
	}
}

package com.torvonix.android.taskkillerwidget.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torvonix.android.widget.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetGuideActivityTest {

	@Test
	public void launcherIntentOpensGuideWithTwoButtons() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(WidgetGuideActivity.class.getName(), launch.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(WidgetGuideActivity.class, launch).setup().get();
		View download = guide.findViewById(R.id.loadzdboxImageView);
		View more = guide.findViewById(R.id.loadmoreImageView);
		assertTrue(download.isShown() && download.hasOnClickListeners());
		assertTrue(more.isShown() && more.hasOnClickListeners());
	}
}

/*
 * Shared helpers: the mapping between icon drawables and the integer indexes that notes store, a
 * short toast, the soft keyboard, timestamp formatting and calls into AdService. Both icon
 * mappings read resources through myApplication.appContext, so they work only after
 * myApplication.onCreate has set it.
 */
package com.draritro.quickreminders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.draritro.quickreminders.ads.AdService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Number of small icons, icon_1 to icon_76; big icons are offset by this count.
	 */
	private static final int ICON_COUNT = 76;

	/**
	 * Icon indexes as the provider stores them: icon_n is n and icon_n_big is n + 76, so a small
	 * and a big icon each map back to themselves.
	 */
	public static int getIconIndex(int iconResource) {
		String name = myApplication.appContext.getResources().getResourceEntryName(iconResource);
		// For "icon_5_big", split("_")[1] is "5" and the name ends with _big, so the result is 5 +
		// 76 = 81; "icon_5" gives 5.
		int index = Integer.parseInt(name.split("_")[1]);
		return name.endsWith("_big") ? index + ICON_COUNT : index;
	}

	public static int getIconResource(int iconIndex) {
		// 81 is over 76, so it becomes "icon_5_big"; 76 itself is not over, so it stays "icon_76".
		// getIdentifier returns 0 when no drawable has that name.
		String name = iconIndex > ICON_COUNT ? "icon_" + (iconIndex - ICON_COUNT) + "_big"
				: "icon_" + iconIndex;
		Resources resources = myApplication.appContext.getResources();
		return resources.getIdentifier(name, "drawable", myApplication.appContext.getPackageName());
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showKeyboard(View view, Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static String formatDate(Date date) {
		// A new formatter is built on each call, using the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String formatDateTime(long millis) {
		return formatDate(new Date(millis));
	}

	public static void showFirstAd(Activity activity) {
		AdService.show(1);
	}

	public static void showSecondAd() {
		AdService.show(2);
	}

	public static void showThirdAd(Activity activity) {
		AdService.show(3);
	}
}

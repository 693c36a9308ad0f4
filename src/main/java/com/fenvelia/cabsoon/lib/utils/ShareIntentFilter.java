/*
 * Builds share intents for email, SMS or generic text and routes them to installed apps whose
 * package name matches the chosen service. createIntentForsharing picks the action, MIME type and
 * extras per service. isShareable and shareTextToService ask the PackageManager which activities
 * resolve that intent and keep those whose package contains the substring from
 * getIntentPackageForService. shareTextToService then opens a chooser limited to those activities.
 */
package com.fenvelia.cabsoon.lib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentFilter {
	public static enum TargetIntent {
		EMAIL, SMS, FACEBOOK, TWITTER
	}

	/**
	 * Facebook and Twitter both fall into the generic text/plain ACTION_SEND branch; only the
	 * later package filter tells them apart.
	 */
	public static Intent createIntentForsharing(TargetIntent service, String shareBody, String subject) {
		Intent share = null;
		if (service == TargetIntent.SMS) {
			share = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			share.setType("vnd.android-dir/mms-sms");
			share.putExtra("sms_body", shareBody);

		} else if (service == TargetIntent.EMAIL) {
			share = new Intent(Intent.ACTION_SEND);
			share.setType("message/rfc822");
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		} else {
			share = new Intent();
			share.setAction(Intent.ACTION_SEND);

			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, shareBody);
		}
		return share;
	}

	public static boolean isShareable(TargetIntent service, Activity activity) {
		// An empty body and subject suffice, since only which activities resolve the intent
		// matters here.
		Intent shareIntent = createIntentForsharing(service, "", "");

		List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				if (packageName.contains(getIntentPackageForService(service))) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Matching is by substring, so TWITTER accepts any package whose name contains "twitter".
	 */
	private static String getIntentPackageForService(TargetIntent service) {
		switch (service) {
		case EMAIL:
			return "com.google.android.gm";
		case SMS:
			return "com.android.mms";
		case FACEBOOK:
			return "com.facebook.katana";
		case TWITTER:
			return "twitter";

		default:
			break;
		}
		return "";
	}

	/**
	 * Starts the chooser itself when any activity matches, and every path returns null, so callers
	 * get no Intent back.
	 */
	public static Intent shareTextToService(String shareBody, TargetIntent service, Activity activity) {
		Intent intent = null;
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		Intent shareIntent = createIntentForsharing(service, shareBody, "as subject as");

		List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				if (packageName.contains(getIntentPackageForService(service))) {
					intent = createIntentForsharing(service, shareBody, "as subject as");
					intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
					intent.setPackage(packageName);
					targetShareIntents.add(intent);
				}
			}
			if (!targetShareIntents.isEmpty()) {
				System.out.println("Have Intent");
				// The first matching intent becomes the chooser's main target and the rest go in
				// through EXTRA_INITIAL_INTENTS; with three matches, one is removed and two go in
				// the array.
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetShareIntents.toArray(new Parcelable[] {}));
				activity.startActivity(chooserIntent);
				return null;
			} else {
				System.out.println("Do not Have Intent");
				return null;
			}
		}
		return null;
	}
}

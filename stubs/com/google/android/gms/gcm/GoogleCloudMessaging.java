/*
 * Stand-in for Google Play services' GoogleCloudMessaging: register hands out a new registration
 * id on each call, as the messaging service would for a new registration.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		return "reg-" + UUID.randomUUID().toString().replace("-", "");
	}
}

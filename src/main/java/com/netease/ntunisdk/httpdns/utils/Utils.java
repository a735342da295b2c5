/*
 * A plain system DNS lookup, and loading the JSON config from a raw resource.
 */
package com.netease.ntunisdk.httpdns.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Scanner;

public final class Utils {
	private Utils() {
	}

	/** The plain system lookup of a domain; empty when it fails. */
	public static ArrayList<String> dns(String domain) {
		ArrayList<String> ips = new ArrayList<String>();
		try {
			// getAllByName returns every address, IPv4 and IPv6 alike, each written out as text.
			for (InetAddress address : InetAddress.getAllByName(domain)) {
				ips.add(address.getHostAddress());
			}
		} catch (Exception e) {
			// A failure is logged and gives an empty list, never null.
			LogUtil.w("Utils", "dns " + domain + ": " + e);
		}
		return ips;
	}

	/** The SDK's config file, res/raw/unisdk_httpdns_config (project, token, httpdns_url). */
	public static JSONObject getCfgFileContent(Context context) {
		// Looked up by name at run time, so an app without the resource gets id 0.
		int id = context.getResources().getIdentifier("unisdk_httpdns_config", "raw", context.getPackageName());
		if (id == 0) {
			return null;
		}
		try {
			InputStream in = context.getResources().openRawResource(id);
			// The \\A delimiter makes next() return the whole stream as one token.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			// An empty file gives "", which new JSONObject rejects, so null is returned.
			String text = scanner.hasNext() ? scanner.next() : "";
			in.close();
			// Malformed JSON or a read failure is logged and gives null, the same as a missing
			// file.
			return new JSONObject(text);
		} catch (Exception e) {
			LogUtil.w("Utils", "config: " + e);
			return null;
		}
	}
}

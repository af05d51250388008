/*
 * Static helpers used across screens: the content folder and package address, logging, folder
 * deletion, a connectivity check, a one-button dialog, and parsers for the bundled town list and
 * the programme JSON. The package address lives in a static field, so setURL must run before
 * DownloadActivity calls getURL.
 */
package com.lorlezo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the app's screens.
 */
public class Util {

	/** Folder of the downloaded content (the same as the downloaded database's). */
	public static final String FOLDER = Environment.getExternalStorageDirectory() + "/egd/sounds/egdsounds_v3/";

	/** Town list: code;county code;county;town per line. */
	private static final String POBLACIONS_ASSET = "poblacions.csv";

	/**
	 * Null until setURL is called, and shared by every caller in the process.
	 */
	private static String url;

	/** Address of the content package that DownloadActivity downloads. */
	public static void setURL(String newUrl) {
		url = newUrl;
	}

	public static String getURL() {
		return url;
	}

	public static void debug(String msg) {
		// String.valueOf lets a null message be logged as "null".
		Log.d("EGD", String.valueOf(msg));
	}

	/** Deletes the folder with all it holds. */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						// Depth first: a folder's children are removed before the folder itself.
						deleteDirectory(file);
					} else {
						file.delete();
					}
				}
			}
		}
		// Only the result for path itself is returned. A child that failed to delete leaves the
		// folder non-empty, so this returns false, and a missing path also gives false.
		return path.delete();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	/** A dialog with the message and an OK button, not yet shown. */
	public static Dialog createDialog(Context context, String message) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create();
	}

	public static List<Poblacio> getPoblacions(Context context) throws IOException {
		List<Poblacio> poblacions = new ArrayList<Poblacio>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(POBLACIONS_ASSET), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] camps = line.split(";");
				// split drops trailing empty fields, so a line such as "a;b;c;" yields three parts
				// and is skipped. Parts beyond the fourth are ignored.
				if (camps.length < 4) {
					continue;
				}
				Poblacio p = new Poblacio();
				p.setCodi(camps[0]);
				p.setCodiComarca(camps[1]);
				p.setComarca(camps[2]);
				p.setPoblacio(camps[3]);
				poblacions.add(p);
			}
		} finally {
			reader.close();
		}
		return poblacions;
	}

	/** Reads the programme: id, startDate (ms) and words (id, index, value, timeSpanIn, timeSpanOut). */
	public static Programa getPrograma(Context context, String json) throws IOException {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray words = obj.getJSONArray("words");
			ArrayList<Paraula> paraules = new ArrayList<Paraula>();
			for (int i = 0; i < words.length(); i++) {
				JSONObject w = words.getJSONObject(i);
				Paraula p = new Paraula();
				p.id = w.getInt("id");
				p.index = w.getInt("index");
				p.value = w.getString("value");
				p.timeSpanIn = w.getInt("timeSpanIn");
				p.timeSpanOut = w.getInt("timeSpanOut");
				paraules.add(p);
			}
			// startDate is read with getLong because millisecond values exceed the int range.
			return new Programa(obj.getInt("id"), obj.getLong("startDate"), paraules);
		} catch (JSONException e) {
			// A missing key or a wrong type ends parsing here, so callers handle a single
			// exception type.
			throw new IOException("Programa incorrecte: " + e.getMessage(), e);
		}
	}

	/** Puts a space between the characters: "0123" gives "0 1 2 3". */
	public static String getSeparatedString(String text) {
		StringBuilder sb = new StringBuilder();
		// Works per char, so an empty text gives an empty string and a one-character text comes
		// back unchanged.
		for (int i = 0; i < text.length(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}
}

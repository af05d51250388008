/*
 * Runs the content download off the main thread and then returns to the UI. onCreate reads
 * remoteVersion and hayPrograma from the intent and starts a worker thread. The worker fetches the
 * package at Util.getURL() into content.zip under Util.FOLDER, unzips it there, deletes the zip
 * and posts the outcome to finishDownload on the UI thread. Only a success records the download
 * flag and the new version; either way the screen moves on to MainMenuActivity.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.lorlezo.dataModel.DataBaseHelper;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the new content package (Util.setURL) and unzips it into Util.FOLDER.
 */
public class DownloadActivity extends Activity {

	private TextView status;
	private int remoteVersion;
	private boolean hayPrograma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		status = (TextView) findViewById(R.id.textView);
		remoteVersion = getIntent().getIntExtra("remoteVersion", 0);
		hayPrograma = getIntent().getBooleanExtra("hayPrograma", false);

		status.setText(R.string.downloading);
		// Network and file work run on this thread. Every view change goes back through
		// runOnUiThread, because views may only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					File folder = new File(Util.FOLDER);
					folder.mkdirs();
					File zip = new File(folder, "content.zip");
					download(Util.getURL(), zip);
					showStatus(R.string.unzipping);
					unzip(zip, folder);
					// Reached only when unzip returns, so a failed unzip leaves the zip in the
					// folder and sends false to finishDownload.
					zip.delete();
					ok = true;
				} catch (IOException e) {
					Log.e("DownloadActivity", "download failed: " + e);
					ok = false;
				}
				final boolean success = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishDownload(success);
					}
				});
			}
		}).start();
	}

	private void showStatus(final int text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				status.setText(text);
			}
		});
	}

	private void download(String url, File target) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			copy(in, target);
		} finally {
			in.close();
		}
	}

	/** Writes what is left of the stream into the file. */
	private static void copy(InputStream in, File target) throws IOException {
		// in is left open because unzip passes its ZipInputStream here once per entry. Each read
		// returns -1 at the end of that entry, and closing the stream here would end the whole
		// archive.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
		}
	}

	private void unzip(File zip, File folder) throws IOException {
		ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
		int entries = 0;
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				copy(in, file);
				entries++;
			}
		} finally {
			in.close();
		}
		// Directory entries are not counted, so an archive holding only folders, or nothing, fails
		// like a download error.
		if (entries == 0) {
			throw new IOException("empty or broken package");
		}
	}

	private void finishDownload(boolean success) {
		if (success) {
			status.setText(R.string.unzipgend);
			// commit writes synchronously before the next screen starts. On failure neither key is
			// touched, so the stored version keeps its earlier value.
			SharedPreferences.Editor prefs = getSharedPreferences(DataBaseHelper.PREFS_NAME, MODE_PRIVATE).edit();
			prefs.putBoolean("descargado", true);
			prefs.commit();
			SharedPreferences.Editor version = getSharedPreferences("version", MODE_PRIVATE).edit();
			version.putInt("egdResVersion", remoteVersion);
			version.commit();
		}
		// hayPrograma is passed on unchanged, whether or not the download succeeded.
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.putExtra("hayPrograma", hayPrograma);
		startActivity(intent);
		finish();
	}
}

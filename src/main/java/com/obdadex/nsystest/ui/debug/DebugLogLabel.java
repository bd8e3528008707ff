/*
 * A text label that shows "Debug level" and, when the view's "verbose" attribute is true, also the
 * current log level and log file size. Clicking it opens a dialog for choosing the level, and the
 * dialog also offers Send and Clear when a log file exists. The constructor reads the attribute,
 * loads the shared log settings and draws the text. Each dialog handler then changes the log state
 * and calls updateText so the label matches it.
 */
package com.obdadex.nsystest.ui.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obdadex.nsystest.R;

import java.io.File;
import java.util.Arrays;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import crash.CrashReporter;
import logging.AppLog;
import logging.LogSettings;

public class DebugLogLabel extends AppCompatTextView {
	
	/**
	 * Parallel to levelValues: index i in one array matches index i in the other.
	 */
	private final static CharSequence[] levelNames = new CharSequence[] {
		"off",
		"DEBUG",
		"INFO",
		"WARN",
		"ERROR"
	};
	
	/**
	 * Must stay sorted ascending because levelIndex uses binary search. The Android constants run
	 * DEBUG 3, INFO 4, WARN 5, ERROR 6, so 0 for "off" has to come first.
	 */
	private final static int[] levelValues = new int[] {
		0,
		Log.DEBUG,
		Log.INFO,
		Log.WARN,
		Log.ERROR
	};
	
	private boolean verbose;
	private LogSettings logSettings;
	
	public DebugLogLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In layout-editor previews it stops here, so no settings are loaded and no click handler
		// is set.
		if (isInEditMode())
			return;
		
		// Reads the "verbose" attribute with no namespace. If it is absent, the field's default of
		// false is kept.
		verbose = attrs.getAttributeBooleanValue(null, "verbose", verbose);
		logSettings = AppLog.getSettings();
		updateText();
		setOnClickListener(DebugLogLabel.this::onLabelClick);
	}

	private void showLevelDialog() {
		int selectedItem = levelIndex(logSettings.getLevel());
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogStyle);
		builder.setSingleChoiceItems(levelNames, selectedItem, DebugLogLabel.this::onLevelSelected);
		
		File logFile = getLogFile();
		// Send and Clear are only offered when there is a log file to act on.
		if (logFile.exists()) {
			// Resolved when the dialog is built and captured by the Send lambda. It is null if the
			// context chain holds no Activity.
			Activity activity = getActivity();
			builder.setPositiveButton("Send", (dialog, which) -> sendLog(activity, logFile, dialog, which));
			builder.setNeutralButton("Clear", DebugLogLabel.this::clearLog);
		}
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	@SuppressLint("SetTextI18n")
	private void updateText() {
		setText("Debug level" + getSummary());
	}
	
	private Activity getActivity() {
		Context context = getContext();
		// Unwraps nested ContextWrapper layers until it finds an Activity. It returns null when
		// the chain ends without one.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity)
				return (Activity)context;
			context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}

	private CharSequence getEntry() {
		int pos = levelIndex(logSettings.getLevel());
		// A level missing from levelValues gives a negative binary-search result. For example,
		// Log.VERBOSE (2) gives -2, so "off" is shown.
		if (pos >= 0 && pos < levelNames.length)
			return levelNames[pos];
		return "off";
	}

	private File getLogFile() {
		return AppLog.getFilesDirLogFile();
	}

	private String getSummary() {
		if (!verbose)
			return "";
		
		CharSequence level = getEntry();
		File logFile = getLogFile();
		// The size uses integer division, so 2047 bytes shows as "1kb".
		if (logFile.exists())
			return ": " + level + "\n" + logFile.length() / 1024 + "kb";
		else
			return ": " + level + "\nNo log found";
	}
	
	private int levelIndex(int level) {
		return Arrays.binarySearch(levelValues, level);
	}
	
	private void onLabelClick(View v) {
		showLevelDialog();
	}
	
	private void onLevelSelected(DialogInterface dialog, int item) {
		if (item >= 0 && item < levelValues.length) {
			int newLevel = levelValues[item];
			logSettings.setLevel(newLevel);
			// Updates both the stored settings and the live logger, so the new level takes effect
			// now and is also kept.
			AppLog.setLevel(newLevel);
			updateText();
		}
		dialog.dismiss();
	}
	
	@SuppressWarnings("unused") 
	private void sendLog(Activity activity, File logFile, DialogInterface dialog, int which) {
		String configString = CrashReporter.getConfiguration(getContext()).toString();
		CrashReporter.sendLogFile(activity, configString, logFile);
	}
	
	@SuppressWarnings("unused")
	private void clearLog(DialogInterface dialog, int which) {
		AppLog.clear();
		updateText();
	}
}

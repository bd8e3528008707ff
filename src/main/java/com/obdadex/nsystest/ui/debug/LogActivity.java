/*
 * A screen that reads the whole current log file into a text view and scrolls to its end. It also
 * wires Clear and Send buttons. If nothing ends up in the view, because the file is missing, empty
 * or failed to read, the view shows a placeholder and both buttons are disabled. Clearing empties
 * the log and the view, and disables the buttons again.
 */
package com.obdadex.nsystest.ui.debug;

import logging.AppLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.binding.ActivityLogBinding;

import com.obdadex.nsystest.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import crash.CrashReporter;

public class LogActivity extends AppCompatActivity {


    private ActivityLogBinding binding;

    private static void scrollToBottom(ScrollView logLayout) {
        logLayout.fullScroll(View.FOCUS_DOWN);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Read current log
        final File logFile = AppLog.getLogFile();
        if (logFile.exists()) {
            StringBuilder builder = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Every line gets "\n" appended, so the text ends with a newline even if the
                    // file did not.
                    builder.append(line).append("\n");
                }
                binding.logView.setText(builder);
                final ScrollView logLayout = findViewById(R.id.cnt_scroll);
                // Posting defers the scroll until after layout, when the height of the new text is
                // known.
                logLayout.post(() -> scrollToBottom(logLayout));
            } catch (IOException e) {
                // On a read error the view text is never set, so the empty check below decides the
                // button state.
                e.printStackTrace();
            }
        }

        // Check if log is empty
        if (binding.logView.getText().length() == 0) {
            binding.logView.setText("---Empty---");
            binding.clearButton.setEnabled(false);
            binding.sendButton.setEnabled(false);

        } else {
            // Setup buttons
            binding.clearButton.setOnClickListener(LogActivity.this::onClearClicked);
            // Sends the same file that was read when the screen was created.
            binding.sendButton.setOnClickListener(v -> onSendClicked(logFile, v));
        }
    }

    private void onClearClicked(View v) {
        AppLog.clear();
        binding.logView.setText("");
        binding.clearButton.setEnabled(false);
        binding.sendButton.setEnabled(false);
    }

    @SuppressWarnings("unused")
    private void onSendClicked(File logFile, View v) {
        String configString = CrashReporter.getConfiguration(this).toString();
        CrashReporter.sendLogFile(this, configString, logFile);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LogActivity.class));
    }
}

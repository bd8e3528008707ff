/*
 * Displays a screen inflated from the view_all_tags layout, with no further behavior.
 */
package com.obdadex.nsystest.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obdadex.nsystest.R

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including recreation after configuration changes.
        setContentView(R.layout.view_all_tags)
    }

    companion object {

    }
}

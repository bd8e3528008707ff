package com.obdadex.nsystest

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The tutorial's video view.
 */
class TextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    VideoView(context, attrs)

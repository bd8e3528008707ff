/*
 * Sets the GLES version before setRenderer, as GLSurfaceView requires, and then GlRenderer draws
 * continuously.
 */
package app.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;

import graphics2.GlRenderer;

/**
 * The battery load test's GL overlay: a GLES 2.0 surface drawn by GlRenderer.
 */
public class LoadSurfaceView extends GLSurfaceView {

    public LoadSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new GlRenderer(context));
    }
}

/*
 * Drives a GLSurfaceView through its three callbacks. onSurfaceCreated sets the clear color and
 * premultiplied-alpha blending, then builds the TextureSet and a SceneRenderer over a
 * FullScreenQuad. onSurfaceChanged records the size, resizes the textures and rebuilds the
 * combined matrix. onDrawFrame clears the buffers and has the scene draw with that matrix.
 * textures and scene stay null until onSurfaceCreated runs, which GLSurfaceView does before the
 * other two.
 */
package graphics2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import scene.SceneRenderer;
import graphics.FullScreenQuad;
import texture.TextureSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {
    private final Context context;
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    private int viewWidth;
    private int viewHeight;
    private SceneRenderer scene;

    private TextureSet textures;

    public GlRenderer(Context context) {
        this.context = context;
    }

    public void pause() {
    }
    public void resume() {
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        drawFrame(mvpMatrix);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // A zero width or height would give the textures and the viewport no area, so the previous
        // size and matrix are kept.
        if (width == 0 || height == 0)
            return; // ignore empty surface sizes
        this.viewWidth = width;
        this.viewHeight = height;
        textures.resize(width, height);

        GLES20.glViewport(0, 0, width, height);

        // x and y from 0 to 1 fill the viewport, with near 0 and far 50. The camera sits at z=1,
        // looks at the origin with y up, and sees the unit square at z=0 at distance 1.
        Matrix.orthoM(projectionMatrix, 0, 0, 1, 0, 1, 0, 50);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GL10.GL_BLEND);
        GLES20.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // viewWidth and viewHeight are still 0 on first creation; onSurfaceChanged resizes the
        // textures to the real size right after.
        textures = new TextureSet(context.getResources(), this.viewWidth, this.viewHeight);
        scene = new SceneRenderer(new FullScreenQuad(textures));
    }

    private void drawFrame(float[] mvpMatrix) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        scene.draw(mvpMatrix);
    }
}

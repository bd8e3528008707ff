/*
 * Forwards each draw to its single FrameDrawer with the caller's model-view-projection matrix,
 * keeping no state of its own.
 */
package scene;

import graphics2.FrameDrawer;

/**
 * The scene of the load overlay: one drawer, drawn with the renderer's matrix.
 */
public class SceneRenderer {
    private final FrameDrawer drawer;

    public SceneRenderer(FrameDrawer drawer) {
        this.drawer = drawer;
    }

    public void draw(float[] mvpMatrix) {
        drawer.draw(mvpMatrix);
    }
}

/*
 * Contract for rendering one frame from a 4x4 model-view-projection matrix given as 16 floats.
 */
package graphics2;

public interface FrameDrawer {
    void draw(float[] mvpMatrix);
}

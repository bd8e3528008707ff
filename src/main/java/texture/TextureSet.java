/*
 * GPU load for the overlay: a fragment shader colours every pixel from its position relative to
 * the surface size. The size is stored by resize and uploaded as a uniform each time the program
 * is put in use, so a resize takes effect on the next useProgram.
 */
package texture;

import android.content.res.Resources;
import android.opengl.GLES20;

import graphics2.MeshShader;

/**
 * The shader that fills the load overlay: a pattern computed per pixel over the surface size, to
 * keep the GPU busy. The resources are not needed by this pattern.
 */
public class TextureSet extends MeshShader {
    /**
     * Location of uSize, looked up once after the base class builds the program.
     */
    private final int sizeHandle;
    private int width;
    private int height;

    public TextureSet(Resources resources, int width, int height) {
        // The loop adds 64 sine terms per pixel, so v stays within -64..64 and 0.5 + v/128 keeps
        // blue within 0..1; red and green are the pixel's position as a fraction of uSize.
        super("precision mediump float;" +
                "uniform vec2 uSize;" +
                "void main() {" +
                "  vec2 p = gl_FragCoord.xy / uSize;" +
                "  float v = 0.0;" +
                "  for (int i = 0; i < 64; i++) { v += sin(p.x * float(i) + p.y * 3.0); }" +
                "  gl_FragColor = vec4(p, 0.5 + v / 128.0, 1.0);" +
                "}");
        this.sizeHandle = uniformLocation("uSize");
        resize(width, height);
    }

    /**
     * Only stores the size; nothing reaches the GPU until the next useProgram.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void useProgram() {
        super.useProgram();
        // The program must be current before glUniform2f, so this comes after super.useProgram.
        GLES20.glUniform2f(sizeHandle, width, height);
    }
}

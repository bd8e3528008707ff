/*
 * Shader program whose fixed vertex stage multiplies each position by the uMVPMatrix uniform,
 * paired with a fragment shader passed in by the caller. Attribute and uniform locations are
 * looked up once after linking. draw binds a client-side vertex buffer and the matrix, then draws
 * a range of indexed triangles.
 */
package graphics2;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshShader extends ShaderProgram {
    private int positionHandle;
    private int mvpHandle;

    public MeshShader(String fragmentShader) {
        super(createProgram("" +
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vPosition;" +
                "}",
                fragmentShader));
        initHandles();
    }
    private void initHandles() {
        positionHandle = attribLocation("vPosition");
        mvpHandle = uniformLocation("uMVPMatrix");
    }

    @Override
    public void useProgram() {
        super.useProgram();
    }

    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, ShortBuffer indexBuffer, int offset, int count) {
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Three floats per vertex, tightly packed because the stride is 0, read from the buffer's
        // current position.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        // The read-only view shares the data but has its own position, so moving it to offset
        // leaves the caller's buffer untouched. offset counts shorts: offset 6 with count 3 draws
        // the third triangle.
        ShortBuffer shortBuffer = indexBuffer.asReadOnlyBuffer();
        ((Buffer) shortBuffer).position(offset);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, shortBuffer);
        GLES20.glDisableVertexAttribArray(positionHandle);
    }
}

/*
 * Draws a unit square (x and y from 0 to 1, z = 0) as two triangles through a MeshShader, placed
 * by the matrix passed to draw. The constructor copies the four corners and six indices into
 * direct native-order buffers once. Each draw call then calls useProgram and hands the shader the
 * matrix, both buffers and the index range 0 to 6.
 */
package graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import buffers.BufferSizes;
import graphics2.FrameDrawer;
import graphics2.MeshShader;

public class FullScreenQuad implements FrameDrawer {
    private final MeshShader shader;
    private final FloatBuffer vertexBuffer;
    private final ShortBuffer indexBuffer;
    private final static short[] quadIndices = new short[] {
            0, 1, 2, 0, 2, 3
    };

    public FullScreenQuad(MeshShader shader) {
        this.shader = shader;

        // The corners are (0,1), (0,0), (1,0) and (1,1), three floats each. The indices 0,1,2 and
        // 0,2,3 split the square along the (0,1)-(1,0) diagonal.
        var vertices = new float[] {
                0f, 1f, 0f,
                0f, 0f, 0f,
                1f, 0f, 0f,
                1f, 1f, 0f
        };

        // Size in bytes is element count times bytes per element: 12 floats for the vertices, 6
        // shorts for the indices. Resetting the position to 0 after put makes readers start at the
        // first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * BufferSizes.bytesOf(vertices));
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        bb = ByteBuffer.allocateDirect(quadIndices.length * BufferSizes.bytesOf(quadIndices));
        bb.order(ByteOrder.nativeOrder());
        indexBuffer = bb.asShortBuffer();
        indexBuffer.put(quadIndices);
        ((Buffer) indexBuffer).position(0);
    }

    @Override
    public void draw(float[] matrix) {
        shader.useProgram();
        shader.draw(matrix, vertexBuffer, indexBuffer, 0, quadIndices.length);
    }

}

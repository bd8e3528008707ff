/*
 * Owns one GLES 2.0 program and the two shader objects it was built from. createProgram compiles
 * the vertex shader, then the fragment shader, deleting the vertex shader if the second compile
 * fails, and links both into a ProgramHandle. Subclasses pass that handle to the constructor and
 * look up locations through it. release deletes the program and shaders once and clears the
 * handle; finalize calls it as well.
 */
package graphics2;

import android.opengl.GLES20;

public class ShaderProgram {
    private ProgramHandle program;

    public ShaderProgram(ProgramHandle program) {
        this.program = program;
    }

    public static ProgramHandle createProgram(String vertexShaderCode, String fragmentShaderCode) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader;
        try {
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }

        int shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertexShader);
        // Both shaders stay attached and are recorded in the handle, so release can delete them
        // along with the program.
        GLES20.glAttachShader(shaderProgram, fragmentShader);
        GLES20.glLinkProgram(shaderProgram);

        return new ProgramHandle(shaderProgram, new int[] { vertexShader, fragmentShader });
    }

    private static int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // A zero status means failure; the shader is deleted before throwing, and the message
        // carries the info log and the full source.
        if (compileStatus[0] == 0) {
            String info = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile program: " + info + " | " + shaderCode);
        }
        return shader;
    }

    public void useProgram() {
        // Only valid before release, since the handle is then null and getProgramId dereferences
        // it.
        GLES20.glUseProgram(ProgramHandle.getProgramId(program));
    }

    public void release() {
        // A repeated release returns here, so the GL objects are deleted only once.
        if (this.program == null)
            return;
        GLES20.glDeleteProgram(ProgramHandle.getProgramId(this.program));
        for (int shader : ProgramHandle.getShaderIds(this.program)) {
            GLES20.glDeleteShader(shader);
        }
        this.program = null;
    }

    public int attribLocation(String location) {
        // GL returns -1 when the name is not an active attribute of the linked program.
        return GLES20.glGetAttribLocation(ProgramHandle.getProgramId(this.program), location);
    }
    public int uniformLocation(String location) {
        return GLES20.glGetUniformLocation(ProgramHandle.getProgramId(this.program), location);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * Pairs the program id with its shader ids; the static accessors take the handle as an
     * argument.
     */
    private static class ProgramHandle {
        private final int programId;
        private final int[] shaderIds;

        public ProgramHandle(int programId, int[] shaderIds) {
            this.programId = programId;
            this.shaderIds = shaderIds;
        }

        static int[] getShaderIds(ProgramHandle ph) {
            return ph.shaderIds;
        }
        static int getProgramId(ProgramHandle ph) {
            return ph.programId;
        }
    }
}

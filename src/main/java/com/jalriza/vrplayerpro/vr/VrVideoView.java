/*
 * Draws a MediaPlayer's frames with OpenGL ES 2.0 on GLSurfaceView's GL thread, and redraws only
 * when the player delivers a frame. onSurfaceCreated makes an external texture, wraps it in a
 * SurfaceTexture and a Surface, and hands that Surface to the player. Each frame-available
 * callback asks for a render. onDrawFrame then takes the newest frame and draws the quad once, or
 * twice into left and right half viewports when VrModeSettings says VR mode. That flag is a static
 * the constructor writes, so the value from the most recently built view is the one every instance
 * reads.
 */
package com.jalriza.vrplayerpro.vr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the MediaPlayer's video through an external OES texture. In VR mode the picture is drawn
 * twice, side by side, one copy per eye; otherwise once over the whole view.
 */
public class VrVideoView extends GLSurfaceView
        implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Passes each corner's clip-space position through unchanged. It maps the texture coordinate
     * by the SurfaceTexture's transform, which can flip or crop the decoded frame.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    /**
     * Sampling an external OES texture needs the extension line and a samplerExternalOES; a plain
     * sampler2D cannot read the video texture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    // Full-screen quad as a triangle strip: x, y, s, t per vertex.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
             1f, -1f, 1f, 0f,
            -1f,  1f, 0f, 1f,
             1f,  1f, 1f, 1f,
    };

    /**
     * Owned by the caller; this view only points its output at a Surface built here.
     */
    private final MediaPlayer mediaPlayer;
    /**
     * A direct buffer in native byte order, because GL reads client-side vertex data straight from
     * native memory.
     */
    private final FloatBuffer quadBuffer;
    /**
     * Refilled every frame from the SurfaceTexture, so it always matches the frame that was last
     * taken.
     */
    private final float[] texMatrix = new float[16];

    /**
     * Both are replaced on every onSurfaceCreated, and the previous pair is released there.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * The program and attribute/uniform locations are valid only in the context that created them,
     * so onSurfaceCreated looks them up again.
     */
    private int program;
    private int positionHandle, texCoordHandle, texMatrixHandle, textureHandle;
    private int textureId;
    /**
     * Set by onSurfaceChanged, which GLSurfaceView calls before the first onDrawFrame.
     */
    private int viewWidth, viewHeight;

    public VrVideoView(Context context, MediaPlayer mediaPlayer, boolean vrMode) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        VrModeSettings.setVrMode(vrMode);

        // 16 floats at 4 bytes each, so the buffer is 64 bytes.
        quadBuffer = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Moved back to 0 after the put, so reads start at the first vertex.
        quadBuffer.put(QUAD).position(0);

        // No GL calls here; they all run on the GL thread once the view has a surface.
        setEGLContextClientVersion(2);
        // GLSurfaceView needs the client version before setRenderer and the render mode after it,
        // so these three calls must stay in this order.
        setRenderer(this);
        // With this mode, a draw happens only after requestRender, which onFrameAvailable calls,
        // so the view idles while the video is paused.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Called again with a fresh context whenever the view is re-attached, so the video
        // texture and the player's surface are rebuilt each time.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures accept only nearest or linear filtering and clamp-to-edge wrapping,
        // with no mipmaps.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Kept until the player has the new Surface, so the player never points at a released one.
        SurfaceTexture oldTexture = surfaceTexture;
        Surface oldSurface = surface;

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);

        // The previous ones belonged to a context that is gone.
        if (oldSurface != null) {
            oldSurface.release();
        }
        if (oldTexture != null) {
            oldTexture.release();
        }

        // createProgram throws a RuntimeException on a compile or link failure, and that exception
        // surfaces on the GL thread.
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");

        // Black shows wherever no quad covers the view.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Read by onDrawFrame to size the full and half viewports.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Must run on the GL thread with this context current. It takes the newest queued frame,
        // so several frame callbacks between draws still give only one update.
        surfaceTexture.updateTexImage();
        // Read after the update because the transform belongs to the frame just taken.
        surfaceTexture.getTransformMatrix(texMatrix);

        // Reset to the whole view because the VR branch leaves the viewport on the right half
        // after the previous frame.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (VrModeSettings.isVrMode()) {
            // Left eye, then right eye.
            int half = viewWidth / 2;
            GLES20.glViewport(0, 0, half, viewHeight);
            drawQuad();
            GLES20.glViewport(half, 0, viewWidth - half, viewHeight);
            drawQuad();
        } else {
            // Uses the full viewport set above.
            drawQuad();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // May arrive on any thread; requestRender is safe to call from any.
        requestRender();
    }

    private void drawQuad() {
        // Program, texture and uniforms are set on each call, so the two VR draws do not rely on
        // state left over from a previous frame.
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Texture unit 0 is bound here, and the sampler uniform set just below points at the same
        // unit.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureHandle, 0);
        // Transpose must be false in OpenGL ES 2.0; the SurfaceTexture matrix is already
        // column-major.
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);

        // Stride 16 bytes: 2 position floats then 2 tex coord floats.
        quadBuffer.position(0);
        // From position 0 it reads x and y.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quadBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats in, which is 8 bytes, so this attribute reads s and t of each vertex.
        quadBuffer.position(2);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quadBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // Four vertices in a strip make the two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Leaves no attribute array enabled between draws.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Compiles both shaders, links them, and checks the link status. On failure it deletes the
     * program and throws with GL's info log.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    /**
     * Compiles one shader. If the compile status is 0, it deletes the shader and throws with the
     * compile log.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader: " + log);
        }
        return shader;
    }
}

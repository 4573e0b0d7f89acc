/*
 * A GLSurfaceView that asks for an ES 2.0 context and, when given a CameraGLRenderer, exposes its
 * SurfaceTexture and forwards pause to it.
 */
package com.valdavel.doctorQH.opengles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 本地摄像头预览视图（OpenGL ES 2.0），预览纹理由 CameraGLRenderer 提供
 */
public class CameraGLSurfaceView extends GLSurfaceView {

    private CameraGLRenderer renderer;

    public CameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView requires this to be set before setRenderer.
        setEGLContextClientVersion(2);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Other renderers are still installed, but getSurfaceTexture then returns null.
        if (renderer instanceof CameraGLRenderer) {
            this.renderer = (CameraGLRenderer) renderer;
        }
        super.setRenderer(renderer);
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer == null ? null : renderer.getSurfaceTexture();
    }

    @Override
    public void onPause() {
        if (renderer != null) {
            // Runs before the GL thread pauses, so the camera is closed first.
            renderer.onPause();
        }
        super.onPause();
    }
}

/*
 * Lets a GLSurfaceView host the camera preview. When the GL surface appears, it makes an external
 * OES texture, wraps it in a SurfaceTexture and asks the screen to open the camera, which can then
 * target getSurfaceTexture. Each drawn frame latches the newest camera image. onPause closes the
 * camera before releasing the texture.
 */
package com.valdavel.doctorQH.opengles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.valdavel.doctorQH.model.ScreenRotationDegree;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 摄像头预览渲染器：创建摄像头输出的纹理，并在纹理可用、尺寸变化和暂停时通知界面开关摄像头。
 * 预览只更新到纹理，不绘制到画面，所以不用预览尺寸和旋转角度。
 */
public class CameraGLRenderer implements GLSurfaceView.Renderer {

    public interface CameraGLRendererInterface {
        void openCamera();

        void closeCamera();

        void setCameraPreviewSize(int width, int height);
    }

    /**
     * The screen that opens, closes and sizes the camera when this renderer tells it to.
     */
    private final CameraGLRendererInterface callback;
    private final int[] texture = new int[1];
    private SurfaceTexture surfaceTexture;

    public CameraGLRenderer(CameraGLRendererInterface callback, int previewWidth, int previewHeight,
                            ScreenRotationDegree degree) {
        this.callback = callback;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // The texture exists before openCamera runs, so the camera has a target as soon as it
        // starts.
        surfaceTexture = new SurfaceTexture(texture[0]);
        callback.openCamera();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Passes the surface size in pixels on as the wanted preview size.
        callback.setCameraPreviewSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture != null) {
            // This must run on the GL thread with the context current; it takes the latest camera
            // frame into the texture.
            surfaceTexture.updateTexImage();
        }
    }

    /**
     * 界面暂停：关闭摄像头并释放纹理，恢复后 onSurfaceCreated 重新打开
     */
    public void onPause() {
        // The camera is closed first, so it stops feeding the SurfaceTexture before that is
        // released.
        callback.closeCamera();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}

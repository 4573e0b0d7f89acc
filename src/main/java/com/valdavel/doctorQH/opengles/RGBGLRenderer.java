/*
 * Takes RGB frames from any thread and uploads the latest one to a GL texture on the GL thread.
 * setPixelByteBuffer copies each frame into a direct buffer under its lock and sets hasNewFrame.
 * onDrawFrame, under the same lock, uploads only while that flag is set and then clears it. So
 * each frame is uploaded once, and a frame that arrives before the surface exists waits for the
 * first draw.
 */
package com.valdavel.doctorQH.opengles;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.valdavel.doctorQH.model.ScreenRotationDegree;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 远程画面渲染器：保存最新一帧 RGB24 图像（width x height x 3 字节），绘制时上传到纹理。
 * 纹理只上传，不绘制到画面，所以不用旋转角度。
 */
public class RGBGLRenderer implements GLSurfaceView.Renderer {

    private final int width;
    private final int height;
    private final int[] texture = new int[1];
    private final ByteBuffer pixels;
    private boolean hasNewFrame;

    public RGBGLRenderer(int width, int height, ScreenRotationDegree degree) {
        this.width = width;
        this.height = height;
        // A 320x240 frame needs 320 * 240 * 3 = 230400 bytes; the buffer is direct because GL
        // reads it outside the Java heap.
        pixels = ByteBuffer.allocateDirect(width * height * 3);
    }

    /**
     * 设置下一帧图像，长度不符的数据丢弃
     */
    public void setPixelByteBuffer(byte[] rgb) {
        // capacity never changes, so this check can safely run outside the lock.
        if (rgb == null || rgb.length != pixels.capacity()) {
            return;
        }
        synchronized (pixels) {
            pixels.clear();
            pixels.put(rgb);
            // flip moves the position back to 0, so the upload reads the frame from its start.
            pixels.flip();
            hasNewFrame = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glGenTextures(1, texture, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (pixels) {
            if (hasNewFrame) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0,
                        GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, pixels);
                hasNewFrame = false;
            }
        }
    }
}

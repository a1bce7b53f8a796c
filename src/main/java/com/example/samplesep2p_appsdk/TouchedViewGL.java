/*
 * Shows a live camera video stream in an OpenGL ES 2.0 surface and turns touch gestures into zoom,
 * pan and PTZ commands. Frames arrive through the IAVListener callbacks: updateFrameInfo stores
 * the size, updateBmpFrame copies the planar YUV bytes into the inner Renderer under its lock, and
 * onDrawFrame on the GL thread uploads the three planes as luminance textures that a fragment
 * shader converts to RGB. Touch events go through onTouch to a ScaleGestureDetector, whose
 * listener sets the zoom on the Renderer, and to a GestureDetector, whose fling handler sends
 * timed PTZ commands to the bound CamObj. The touchMode field is shared by these paths: 1 while
 * one finger drags, 2 while pinching, 0 otherwise.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view is its own touch listener and frame listener; bindCamera registers it with a CamObj and
 * unbindCamera unregisters it.
 */
public class TouchedViewGL extends GLSurfaceView implements View.OnTouchListener, IAVListener {
    //triggered events
    public interface TouchListener
    {
        /**
         * Called from onSingleTapConfirmed, that is, only after the detector has ruled out a
         * double tap.
         */
        void onSingleTap();
    }
    public interface DoubleClickListener
    {
        /**
         * Receives the view itself, so one listener can serve several views.
         */
        void onDoubleClick(TouchedViewGL iGL);
    }

    /**
     * Created in each constructor and handed to setRenderer, so it is non-null for the life of the
     * view.
     */
    private Renderer renderer = null;
    /**
     * Both detectors exist only when the AttributeSet constructor ran; the one-argument
     * constructor leaves them null and sets no touch listener.
     */
    private GestureDetector gestureDetector = null ;
    private ScaleGestureDetector scaleDetector  = null;

    /**
     * 0 means idle, 1 a one-finger drag started by ACTION_DOWN, 2 a pinch started by
     * ScaleListener; onFling moves the camera only while it is 0.
     */
    private int touchMode  = 0;
    /**
     * Cumulative pinch zoom, kept in the range 1 to 3 by ScaleListener.onScale and pushed to the
     * renderer on every scale step.
     */
    private float zoomScale  = 1.0f;
    /**
     * Where the current finger went down; drag offsets are measured from here, and it is not moved
     * during ACTION_MOVE.
     */
    private PointF downPoint = new PointF();
    /**
     * Copy of the down point, used on ACTION_UP to tell a tap (under 3 px in each axis) from a
     * drag.
     */
    private PointF pressPoint = new PointF();
    private TouchListener touchListener = null ;
    /**
     * Size of the incoming video as reported by updateFrameInfo; it stays 0 until then, so
     * updateFrame drops frames until the first report.
     */
    private int videoWidth =0;
    private int videoHeight  = 0;
    public  DoubleClickListener doubleClickListener =null ;
    /**
     * Surface size written in onSurfaceChanged on the GL thread and read by drawFrame to pick
     * portrait or landscape scaling.
     */
    private int viewWidth  = 0;
    private int viewHeight  = 0;
    private CamObj camera = null;
    /**
     * PTZ channel taken from the bound camera; -1 until bindCamera runs.
     */
    public int channel = -1;
    /**
     * Optional views that bindCamera and unbindCamera show or hide; either may stay null.
     */
    public ProgressBar loadingBar  = null;
    public LinearLayout  controlPanel  =null;

    /**
     * Most callbacks only log and defer to the base class; the double-tap, single-tap and fling
     * handlers carry the behaviour.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Fires for each event within the second tap, so acting only on ACTION_UP calls the
         * listener once per double tap. doubleClickListener must be set beforehand, since it is
         * called without a null check.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            System.out.println("onDoubleTapEvent");
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                doubleClickListener.onDoubleClick(TouchedViewGL.this);
            }
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            System.out.println("onDoubleTap");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            System.out.println("onDown");
            return super.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            System.out.println("onShowPress");
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            System.out.println("onSingleTapUp");
            return super.onSingleTapUp(e);
        }

        /**
         * touchListener must have been set through setiTouchView, as it is called unchecked.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            System.out.println("onSingleTapConfirmed");
            touchListener.onSingleTap();
            return super.onSingleTapConfirmed(e);
        }

        // Stops the PTZ movement when the delayed message 5 arrives
        private Handler ptzHandler = new Handler() {
            // Built when the GestureListener is created in the constructor, so it posts to that
            // thread's looper; PTZCtrol(0, 0, channel) runs 500 ms after each fling command.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5) {
                    camera.PTZCtrol(0, 0,channel);
                }
            }
        };

        /**
         * A fling counts only when the finger travels more than 100 px along an axis between e1
         * and e2. Example: e1.x=500 and e2.x=350 give 150 > 100, so command 4 is sent and message
         * 5 is queued for 500 ms later.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Skipped while pinching or while the picture is zoomed in, because then a drag pans
            // the image instead of moving the camera; the fling is consumed either way.
            if (touchMode == 0 && !renderer.isZoomedIn()) {
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
                    System.out.println("PTZ_CTRL_RIGHT");
                    if (camera != null) {
                        camera.PTZCtrol(4, 0, channel);
                        ptzHandler.sendEmptyMessageDelayed(5, 500);
                    }
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
                    System.out.println("PTZ_CTRL_LEFT");
                    if (camera != null) {
                        camera.PTZCtrol(3, 0, channel);
                        ptzHandler.sendEmptyMessageDelayed(5, 500);
                    }
                }
                // The vertical test is independent of the horizontal one, so a diagonal fling can
                // send two commands, each followed by its own delayed stop.
                if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {
                    System.out.println("PTZ_CTRL_DOWN");
                    if (camera != null) {
                        camera.PTZCtrol(2, 0, channel);
                        ptzHandler.sendEmptyMessageDelayed(5, 500);
                    }
                } else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 0) {
                    System.out.println("PTZ_CTRL_UP");
                    if (camera != null) {
                        camera.PTZCtrol(1, 0, channel);
                        ptzHandler.sendEmptyMessageDelayed(5, 500);
                    }
                }
                return true;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            System.out.println("onScroll");
            return super.onScroll(e1, e2, distanceX, distanceY);

        }

        @Override
        public void onLongPress(MotionEvent e) {
            System.out.println("onLongPress");
            super.onLongPress(e);
        }
    }

    /**
     * Drives the zoom: each factor is applied to the current zoomScale, so repeated small pinch
     * steps multiply together.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Setting touchMode to 2 stops onFling from sending camera commands during a pinch.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode =2 ;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each step is limited to ±5 percent, so a fast pinch cannot jump; e.g. a detector
            // factor of 1.2 is used as 1.05.
            float mScaleFactor = (float) Math.min(Math.max(.95f, detector.getScaleFactor()), 1.05);
            zoomScale *= mScaleFactor;
            touchMode = 2;
            {
                // Keeps the zoom between 1 and 3; e.g. 2.9 * 1.05 = 3.045 is cut back to 3.0, and
                // shrinking below 1 stops at 1.
                if(zoomScale > 3.0f)
                {
                    zoomScale = 3.0f;
                }else if(zoomScale < 1.0f)
                {
                    zoomScale = 1.0f;
                }
                renderer.setZoom(zoomScale);
                // No render mode is set, so the view keeps the default continuous mode, and the
                // next frame picks up the new zoom in any case.
                requestRender();
            }
            return true;
        }
    }

    //define a render
    private class Renderer implements GLSurfaceView.Renderer {
        /**
         * Requests an ES 2.0 context on the view, which must happen before setRenderer is called
         * on it.
         */
        public Renderer(GLSurfaceView view)
        {
            view.setEGLContextClientVersion(2);
            touchView = (TouchedViewGL) view;
        }

        /**
         * Returns the shader handle, or 0 when creation or compilation fails; a shader that fails
         * to compile has already been deleted.
         */
        public int compileShader(String shaderCode,int type) {
            int shaderHandle = GLES20.glCreateShader(type);
            if (shaderHandle != 0) {
                // Pass in the shader source.
                int[] compileStatus = new int[1];
                GLES20.glShaderSource(shaderHandle, shaderCode);
                // Compile the shader.
                GLES20.glCompileShader(shaderHandle);
                // Get the compilation status.
                GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
                // If the compilation failed, delete the shader.
                if (compileStatus[0] == 0) {
                    GLES20.glDeleteShader(shaderHandle);
                    shaderHandle = 0;
                }
            }
            return shaderHandle;
        }
        public long initProgram() {
            // The fragment shader below treats U and V as centred on 0.5: each constant term is a
            // coefficient times 0.5, e.g. 1.4022 * 0.5 = 0.7011 and (0.3456 + 0.7145) * 0.5 =
            // 0.53005, and every channel is clamped to 0..1.
            int[] linkStatus = new int[1];
            //The Y, U and V planes are sampled from three textures and converted to RGB.
            String fragmentShaderCode =
                    "uniform sampler2D Ytex;\n"
                            + "uniform sampler2D Utex;\n"
                            + "uniform sampler2D Vtex;\n"
                            + "precision mediump float;  \n"
                            + "varying vec4 VaryingTexCoord0; \n"
                            + "vec4 color;\n"
                            + "void main()\n"
                            + "{\n"
                            + "float yuv0 = (texture2D(Ytex,VaryingTexCoord0.xy)).r;\n"
                            + "float yuv1 = (texture2D(Utex,VaryingTexCoord0.xy)).r;\n"
                            + "float yuv2 = (texture2D(Vtex,VaryingTexCoord0.xy)).r;\n"
                            + "\n"
                            + "color.r = yuv0 + 1.4022 * yuv2 - 0.7011;\n"
                            + "color.r = (color.r < 0.0) ? 0.0 : ((color.r > 1.0) ? 1.0 : color.r);\n"
                            + "color.g = yuv0 - 0.3456 * yuv1 - 0.7145 * yuv2 + 0.53005;\n"
                            + "color.g = (color.g < 0.0) ? 0.0 : ((color.g > 1.0) ? 1.0 : color.g);\n"
                            + "color.b = yuv0 + 1.771 * yuv1 - 0.8855;\n"
                            + "color.b = (color.b < 0.0) ? 0.0 : ((color.b > 1.0) ? 1.0 : color.b);\n"
                            + "gl_FragColor = color;\n"
                            + "}\n";
            // Positions are multiplied by uMVPMatrix, which carries the zoom and pan from
            // drawFrame; texture coordinates pass through unchanged.
            String vertexShaderCode =
                    "uniform mat4 uMVPMatrix;   \n"//transformation matrix
                            + "attribute vec4 vPosition;  \n" //vertex position
                            + "attribute vec4 myTexCoord; \n"//texture coordinates
                            + "varying vec4 VaryingTexCoord0; \n"
                            + "void main(){               \n"
                            + "VaryingTexCoord0 = myTexCoord; \n"
                            + "gl_Position = uMVPMatrix * vPosition; \n"
                            + "}  \n";
            // Both shaders and the program handle are kept in fields, so releaseProgram can detach
            // and delete them later.
            vertexShader = compileShader(vertexShaderCode,GLES20.GL_VERTEX_SHADER);
            fragmentShader = compileShader(fragmentShaderCode,GLES20.GL_FRAGMENT_SHADER);
            programHandle = GLES20.glCreateProgram();
            GLES20.glAttachShader(programHandle, vertexShader);
            GLES20.glAttachShader(programHandle, fragmentShader);
            GLES20.glLinkProgram(programHandle);
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On link failure everything, including the vertex buffers, is released and the
            // handles are reset to 0; the method still returns 0.
            if (linkStatus[0] == 0) {
                releaseProgram();
            }
            // Attribute and uniform locations are cached once here; drawFrame relies on them
            // matching the names in the shader sources.
            texCoordHandle = GLES20.glGetAttribLocation(programHandle,"myTexCoord");
            samplerHandles[0] = GLES20.glGetUniformLocation(programHandle, "Ytex");
            samplerHandles[1] = GLES20.glGetUniformLocation(programHandle,"Utex");
            samplerHandles[2] = GLES20.glGetUniformLocation(programHandle,"Vtex");
            positionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
            return 0;
        }
        /**
         * Each handle is checked and zeroed after deletion, so a second call does nothing.
         */
        public long releaseProgram() {
            if(programHandle != 0) {
                GLES20.glDetachShader(programHandle,fragmentShader);
                GLES20.glDetachShader(programHandle,vertexShader);
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
            if(fragmentShader !=  0) {
                GLES20.glDeleteShader(fragmentShader);
                fragmentShader = 0;
            }
            if(vertexShader != 0) {
                GLES20.glDeleteShader(vertexShader);
                vertexShader = 0;
            }
            releaseVertexBuffers();
            return 0;
        }
        /**
         * The caller must select the texture unit with glActiveTexture first. The texture is
         * specified again in full on every call, so each frame replaces its contents with
         * width*height single-byte texels.
         */
        public int uploadTexture(int handle, int width, int height, Buffer data)
        {
            // Specify a 2D texture image, providing the a pointer to the image data in memory
            // Set the filtering mode
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Set the wrap mode
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            //Specify the format of the texture data. Here is a single color data, the corresponding OpenGL is GL_LUMINANCE.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
            return 0;
        }
        /**
         * Fills a four-vertex quad covering the whole clip space, drawn as a triangle strip in
         * drawFrame, with four floats per vertex.
         */
        public int initVertexBuffers()
        {
            //The texture vertex coordinates correspond to the orientation of the OpenGL texture.
            float  TexCoordVertex[] = {
                    0.0f, 0.0f, 0.f,1.0f,
                    0.0f, 1.0f,  0.f,1.0f,
                    1.0f, 0.0f,  0.f,1.0f,
                    1.0f, 1.0f, 0.f,1.0f,
            };
            // Direct buffers in native byte order are needed because glVertexAttribPointer reads
            // the memory directly; 16 floats take 64 bytes.
            texCoordBuffer = ByteBuffer.allocateDirect(TexCoordVertex.length
                    * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffer.put(TexCoordVertex).position(0);
            // Vertex order matches the texture coordinates above: the top-left corner (-1, 1) gets
            // texture (0, 0), so the first row of each plane is drawn at the top.
            float[] mTriangleVerticesData = {
                    -1.0f,  1.0f, 0.0f,1.0f,
                    -1.0f, -1.0f, 0.0f,1.0f,
                    1.0f, 1.0f,0.0f,1.0f,
                    1.0f,-1.0f, 0.0f,1.0f,
            };
            // Initialize the buffers.
            vertexBuffer = ByteBuffer.allocateDirect(mTriangleVerticesData.length
                    * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(mTriangleVerticesData).position(0);
            return 0;
        }
        /**
         * Only drops the references; the buffers are plain Java memory and need no GL call.
         */
        public int releaseVertexBuffers()
        {
            if(vertexBuffer!= null)
            {
                vertexBuffer = null;
            }
            if(texCoordBuffer!= null)
            {
                texCoordBuffer = null;
            }
            return  0;
        }
        /**
         * Logs and throws on the first pending GL error, so the frame is aborted with a
         * RuntimeException naming the operation.
         */
        public void checkGlError(String op) {
            int error;
            while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
                System.out.println(op + ": glError " + error);
                throw new RuntimeException(op + ": glError " + error);
            }
        }
        int programHandle = 0;//The program handle
        int vertexShader = 0;//The vertex shader handle
        int fragmentShader = 0;//The fragment shader handle
        int positionHandle = 0;//The vertex position handle variable
        int texCoordHandle = 0;//Texture coordinate handle
        /**
         * Generated together in onSurfaceCreated; index 0 holds the full-size plane, 1 and 2 the
         * quarter-size planes.
         */
        int[] textureIds = new int[3];//There is a 3 textures for 3 planes
        int[] samplerHandles = new int[3];//3 textures handle
        //Transformation matrix
        private final float[] mvpMatrix = new float[16];
        private final float[] projectionMatrix = new float[16];
        private final float[] viewMatrix = new float[16];
        FloatBuffer vertexBuffer = null;//A buffer of vertex
        FloatBuffer texCoordBuffer = null;//Texture coordinate buffer
        private int mvpHandle = 0;
        /**
         * Set by setZoom and never below 1; isZoomedIn and drawFrame both use the 1.001 threshold.
         */
        private float zoomFactor = 1.0f;
        /**
         * Pan offsets in clip-space units, kept within -1..1 by panBy and reset to 0 whenever the
         * zoom is back at 1.
         */
        private float offsetX = 0.0f;
        private float offsetY = 0.0f;
        /**
         * Plane copies written by updateFrame and read by onDrawFrame, each while holding the
         * Renderer's lock. vBuffer holds the first, full-size plane, and yBuffer and uBuffer hold
         * the two quarter-size planes that follow it.
         */
        ByteBuffer  yBuffer  = null ;
        ByteBuffer  uBuffer  = null ;
        ByteBuffer  vBuffer = null;
        int  frameHeight =0 ;
        int  frameWidth = 0;
        private TouchedViewGL touchView = null;

        /**
         * Builds the MVP matrix again every frame from the projection, the fixed view, the scale
         * and the pan, then uploads the three planes to texture units 0 to 2 and draws the quad.
         */
        public int drawFrame(ByteBuffer y,ByteBuffer u, ByteBuffer v,int videoWidth,int videoHeight,GL10 gl10) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0, 0, 0, 1);
            // Set the camera position (View matrix)
            Matrix.setLookAtM(viewMatrix, 0, 0, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0.0f);
            // Calculate the projection and view transformation
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
            //Sets the scaling factor; in portrait the height is scaled for a 16:9 image
            float scaleWidth, scaleHeight;
            // In portrait only the height is squeezed, while the width stays at the zoom; with
            // zoom 1 the height becomes 0.5625 / CamObj.m_fScreenWHScale of the clip space.
            if(viewWidth < viewHeight)//Vertical screens
            {
                scaleWidth = zoomFactor;
                scaleHeight = 9.0f * zoomFactor / (CamObj.m_fScreenWHScale * 16.0f);
            }
            else//Horizontal screen
            {
                scaleWidth = zoomFactor;
                scaleHeight = zoomFactor;
            }
            // The z scale of 0 flattens the quad onto z = 0. Because the translation is applied
            // after the scale, offsets are multiplied by the zoom: offsetX 0.5 at zoom 2 shifts
            // the image by 1.0.
            Matrix.scaleM(mvpMatrix,0,scaleWidth, scaleHeight, 0);
            // The 1.001 bound matches isZoomedIn, so pans made while not zoomed in are discarded
            // on the next frame.
            if(zoomFactor >= 1.0f && zoomFactor  <= 1.001f)//If the image is not zoomed, reset the offset
            {
                offsetX = 0;
                offsetY  = 0;
            }
            Matrix.translateM(mvpMatrix,0,offsetX,offsetY,0);
            GLES20.glUseProgram(programHandle);
            // This uniform location is looked up every frame rather than cached like the others.
            mvpHandle = GLES20.glGetUniformLocation(programHandle,"uMVPMatrix");
            checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(mvpHandle,1,false,mvpMatrix,0);
            checkGlError("glUniformMatrix4fv");
            //Bind Y
            y.position(0);
            // Positions are reset because updateFrame's put calls move them; the chroma textures
            // below use half the width and height, e.g. 640x480 gives 320x240.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            uploadTexture(textureIds[0],videoWidth,videoHeight,y);
            //bind U
            u.position(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            uploadTexture(textureIds[1],(videoWidth >> 1),(videoHeight >> 1),u);
            //bind V
            v.position(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            uploadTexture(textureIds[2],(videoWidth >> 1),(videoHeight >> 1),v);
            // Each sampler is pointed at the unit its plane was uploaded to.
            GLES20.glUniform1i(samplerHandles[0],0);
            GLES20.glUniform1i(samplerHandles[1],1);
            GLES20.glUniform1i(samplerHandles[2],2);
            // Vertex positions
            vertexBuffer.position(0);
            GLES20.glEnableVertexAttribArray(positionHandle);
            // Four floats per vertex with stride 0, matching the packed arrays from
            // initVertexBuffers.
            GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            texCoordBuffer.position(0);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 4, GLES20.GL_FLOAT, false,
                    0, texCoordBuffer);
            // Draw the square
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            //Disable the vertex array
            GLES20.glDisableVertexAttribArray(positionHandle);
            // Disabling both arrays leaves no attribute state enabled between frames.
            GLES20.glDisableVertexAttribArray(texCoordHandle);
            return 0;
        }

        /**
         * Draws only once a complete frame has arrived; until then the method does nothing.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            // Holding the Renderer's lock across the draw keeps updateFrame from rewriting or
            // reallocating the planes mid-upload.
            synchronized (this) {
                if(frameWidth != 0 && frameHeight != 0 && vBuffer!= null) {
                    if(yBuffer !=null && uBuffer!= null )
                        drawFrame(vBuffer, yBuffer, uBuffer, frameWidth, frameHeight, gl);
                }
            }
        }
        /**
         * Runs on the GL thread whenever a new EGL context is made, so textures, program and
         * buffers are rebuilt from scratch each time.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            System.out.println("TouchedViewGL.java, GLRender] onSurfaceCreated");
            GLES20.glGenTextures(3, textureIds, 0);
            initProgram();
            initVertexBuffers();
        }
        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            System.out.println("TouchedViewGL.java, GLRender] onSurfaceCreated,wxh="+width+","+height);
            viewWidth = width;
            viewHeight = height;
            // Set the viewport
            GLES20.glViewport(0, 0, width, height);
            // The projection is a fixed square -1..1 region whatever the surface's aspect ratio;
            // aspect is handled by the scale in drawFrame.
            Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -1f, 1f, 3f, -3f);
        }


        /**
         * True only once the zoom passes 1.001, leaving a small band above 1 that still counts as
         * not zoomed.
         */
        public boolean isZoomedIn() {
            return zoomFactor >= 1.001f;
        }
        public void setZoom(float zoom)
        {
            zoomFactor = zoom;
            if(zoomFactor < 1.0f)
            {
                zoomFactor  = 1.0f;
            }
        }
        /**
         * Adds to the current offsets and clamps each axis to -1..1; e.g. offsetX 0.98 plus 0.05
         * gives 1.0.
         */
        public void panBy(float offsetRateX,float offsetRateY)
        {
            float offsetInX = offsetX + offsetRateX;
            float offsetInY  = offsetY + offsetRateY;
            if(offsetInX > 1) {
                offsetInX = 1;
            } else if(offsetInX < -1) {
                offsetInX = -1;
            }
            if(offsetInY > 1){
                offsetInY = 1;
            } else if(offsetInY < -1){
                offsetInY  = -1;
            }
            offsetX  = offsetInX;
            offsetY  = offsetInY;
        }
        /**
         * Copies one frame laid out as a full plane of width*height bytes followed by two planes
         * of a quarter that size. It returns 1, or returns 0 without copying when a size is 0 or
         * data is null. For 640x480 the planes are 307200, 76800 and 76800 bytes at offsets 0,
         * 307200 and 384000, 460800 bytes in all.
         */
        int updateFrame(byte[] data, int width, int height)
        {
            synchronized (this) {
                if (width == 0 || height == 0 || data == null) {
                    return 0;
                }
                // Buffers are allocated again only when the size changes, so a steady stream
                // reuses them.
                if (width != frameWidth || height != frameHeight) {
                    frameWidth = width;
                    frameHeight = height;
                    vBuffer = ByteBuffer.allocate(frameWidth * frameHeight);
                    yBuffer = ByteBuffer.allocate(frameWidth * frameHeight / 4);
                    uBuffer = ByteBuffer.allocate(frameWidth * frameHeight / 4);
                }
                if (vBuffer != null) {
                    vBuffer.position(0);
                    // Each plane's position is reset before and after the copy; data must hold at
                    // least width*height*3/2 bytes, or put throws.
                    vBuffer.put(data, 0, frameWidth * frameHeight);
                    vBuffer.position(0);
                }
                if (yBuffer != null)
                {
                    yBuffer.position(0);
                    yBuffer.put(data,frameWidth * frameHeight,(frameWidth * frameHeight) / 4);
                    yBuffer.position(0);
                }
                if (uBuffer != null) {
                    uBuffer.position(0);
                    uBuffer.put(data,frameWidth * frameHeight * 5/4,(frameWidth * frameHeight) / 4);
                    uBuffer.position(0);
                }
                return 1;
            }
        }
    }
    /**
     * Only this constructor wires the touch listener and both gesture detectors.
     */
    public TouchedViewGL(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        // Also set in the Renderer constructor; either call is enough as long as it comes before
        // setRenderer.
        setEGLContextClientVersion(2);
        //Set up the rendering
        if (renderer == null) {
            renderer = new TouchedViewGL.Renderer(this);
        }
        if (renderer != null) {
            super.setRenderer(renderer);
        }
        this.setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, new TouchedViewGL.GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        System.out.println("TouchedViwGL.java] mScaleDetector");
    }
    /**
     * Builds the renderer but no touch handling, so gestures are ignored on views made this way.
     */
    public TouchedViewGL(Context context) {
        super(context);
        if (renderer == null) {
            renderer = new TouchedViewGL.Renderer(this);
        }
        if (renderer != null) {
            super.setRenderer(renderer);
        }
    }
    /**
     * Reads the PTZ channel from the camera, shows the loading bar and control panel, and
     * registers this view as the camera's AV listener so that frames start to arrive.
     */
    public void  bindCamera(CamObj _camera) {
        camera = _camera;
            channel = camera.getM_nvr_nchannel();
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if(controlPanel != null) {
            controlPanel.setVisibility(View.VISIBLE);
        }
        if(camera != null) {
            camera.regAVListener(this);
        }
    }
    /**
     * Hides the loading bar and stops frame delivery by unregistering; the camera reference and
     * channel are kept.
     */
    public void unbindCamera()
    {
        if(loadingBar!=null)
        {
            loadingBar.setVisibility(View.GONE);
        }
        if(controlPanel!=null)
        {
            controlPanel.setVisibility(View.VISIBLE);
        }
        //unregister
        if(camera!=null)
        {
            camera.unregAVListener(this);

        }
    }
    /**
     * Both detectors see every event before the handling below, and the method always returns
     * true, so the view keeps receiving the rest of the gesture.
     */
    public boolean  onTouch(View v, MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        PointF curPoint = new PointF(event.getX(), event.getY());
        // getAction is not masked, so ACTION_POINTER_UP matches only when the pointer at index 0
        // lifts; for other pointers the index bits are set and no case matches.
        int eventAction = event.getAction();
        switch (eventAction) {
            // A new drag starts in mode 1; ScaleListener may switch it to 2 when a second finger
            // arrives.
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                downPoint.set(event.getX(), event.getY());
                pressPoint.set(downPoint);
                break;
            case  MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Displacement is measured from the down point, not the previous move, so each
                    // event pans by the whole distance so far. Dividing by 8000 turns pixels into
                    // clip units, e.g. 400 px right gives 0.05, and y is negated because screen y
                    // grows downward.
                    float dx = curPoint.x - downPoint.x;
                    float dy = curPoint.y - downPoint.y;
                    dx = dx / 8000;
                    dy = - dy / 8000;
                    float absX = dx > 0 ? dx : -dx;
                    float absY = dy > 0 ? dy : -dy;
                    // When not zoomed in, the drag leaves mode 1 after its first move so that a
                    // fling can steer the camera; the pan still applied here is discarded by
                    // drawFrame.
                    if(!renderer.isZoomedIn()) {
                        touchMode = 0;
                    }
                    // Only the dominant axis is kept, so each pan step is purely horizontal or
                    // vertical.
                    if (absX> absY) {
                        dy = 0;
                    } else {
                        dx = 0;
                    }
                    renderer.panBy(dx,dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                // A release within 3 px of the press in both axes counts as a click, e.g. a 2 px
                // drift still triggers performClick.
                int moveX = (int) Math.abs(curPoint.x - pressPoint.x);
                int moveY = (int) Math.abs(curPoint.y - pressPoint.y);
                if(moveX < 3 && moveY < 3) {
                    performClick();
                    System.out.println("TouchedViwGL.java, performClick()");
                }
                break;
            // Lifting one finger of a pinch ends mode 2, and later moves don't pan because panning
            // needs mode 1.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }
        return  true;
    }
    /**
     * Must be called before the first single tap is confirmed.
     */
    public void setiTouchView(TouchListener listener)
    {
        touchListener = listener;
    }
    public void setiTouchViewGLDoubleClick(DoubleClickListener listener)
    {
        doubleClickListener= listener;
    }

    /**
     * Records the stream size used by later updateBmpFrame calls; frames can't be shown until it
     * has run.
     */
    @Override
    public void updateFrameInfo(Object sender, int nWidth, int nHeight) {
        videoWidth = nWidth;
        videoHeight = nHeight;
        System.out.println("TouchedViewGL.java, video W,H="+videoWidth+","+videoHeight);
    }
    /**
     * The Bitmap is not used; the raw planar bytes in buf are copied using the last reported size,
     * and updateFrame takes the Renderer's lock because onDrawFrame reads the same buffers on the
     * GL thread.
     */
    @Override
    public void updateBmpFrame(Object sender, byte[] buf,
                               Bitmap bmpFrame) {
            this.renderer.updateFrame(buf,videoWidth,videoHeight);
    }
    /**
     * Timestamps are not used by this view.
     */
    @Override
    public void updateFrameTimestamp(Object sender, long timestamp,
                                     long first, int type) {

    }
    /**
     * Messages from the camera are ignored here.
     */
    @Override
    public void updateMsg(Object sender, int nMsgId, byte[] btPara, int len,
                          int nAdd) {

    }
}

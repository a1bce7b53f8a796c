/*
 * Shows a live camera feed in a matrix-scaled ImageView and turns touches into pan, pinch-zoom and
 * pan-tilt commands. Frame callbacks from the attached camera post Messages to mInnerHandler. The
 * handler copies each bitmap into a reusable draw bitmap on the view's thread. updateFrameInfo
 * records the frame size and queues a clear, so the next frame rebuilds that bitmap. onMeasure
 * fits the frame into the view and resets zoom. onTouch and the pinch listener then move and scale
 * the same mImageMatrix within the limits held in mMaxOffsetX and mMaxOffsetY, and a fling sends a
 * camera move followed by a stop 500 ms later.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import obvarex.p2pipcam.database.CameraDatabase;
import mymcl1.p2pwificam.client.R;

/***
 * @description user touch view
 */
public class TouchedView extends ImageView implements View.OnTouchListener, IAVListener {

	/**
	 * Most recent frame handed to the handler; read through getLastFrame, and replaced even by a
	 * null frame.
	 */
	private Bitmap mLastFrame = null;
	/**
	 * Bitmap shown by the view; created at the size and config of the first frame after a clear,
	 * then overwritten in place through mCanvas.
	 */
	private Bitmap mDrawFrame = null;
	private Paint mBackgroundPaint = new Paint();
	/**
	 * Letterbox margin on each side after fitting the frame, in view pixels; set in onMeasure.
	 */
	private float mOffsetX = 0;
	private float mOffsetY = 0;
	private float m_viewWidth = 0, m_viewHeight = 0;
	/**
	 * Zoom on top of the fit scale, kept between 1 and 3 by onScale and reset to 1 by onMeasure.
	 */
	private float mScale = 1f;
	/**
	 * How far the matrix translation may go below zero on each axis: scaled content size minus
	 * view size.
	 */
	private float mMaxOffsetX, mMaxOffsetY;

	/**
	 * Frame size from updateFrameInfo; -1 means no size has arrived yet.
	 */
	private int m_bmWidth = -1;
	private int m_bmHeight = -1;

	/**
	 * Pointer position at the previous drag step; each ACTION_MOVE pans by the distance from here.
	 */
	private PointF lastTouch = new PointF();
	/**
	 * Where the current gesture began, used on ACTION_UP to tell a tap from a drag.
	 */
	private PointF mDownPoint = new PointF();

	private Context mContext = null;
	/**
	 * Draws into the shown bitmap; null means the next frame must allocate a new one.
	 */
	private Canvas mCanvas = null;
	private Paint mFramePaint = new Paint();

	private CamObj camera = null;
	private Matrix mImageMatrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues; index 2 and 5 hold the x and y translation.
	 */
	private float mImageMatrixValues[] = null;

	/**
	 * Size of the fitted frame inside the view at zoom 1, that is the view minus both letterbox
	 * margins.
	 */
	private float mContentWidth;
	private float mContentHeight;
	
	/**
	 * Placeholder image decoded once and shared by every instance.
	 */
	public static Bitmap backGround = null;
	public static int[] intBuffer = new int[] { 0 };
	
	/*** pinch to enlarge and shrink gesture variable start ***/
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	public boolean ifScale = false;
	/**
	 * 0 idle, 1 one-finger drag, 2 pinch; a pinch blocks both dragging and fling commands.
	 */
	public int touchMode = 0;
	
	public boolean ifEnabled = false;
	/**
	 * Channel passed with every pan-tilt command; copied from the camera in attachCamera.
	 */
	public int ifselected = -1;
	
	/**
	 * Loading indicators supplied by the owner; shown on attach and hidden once a frame size
	 * arrives.
	 */
	public ProgressBar loadprogressbar = null;
	public LinearLayout load_image = null;
	int i = 0;
	
	private CameraDatabase camManager;

	/**
	 * Uses the matrix scale type so every setImageMatrix call decides where the frame is drawn,
	 * and registers itself as touch listener so onTouch sees all events.
	 */
	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mBackgroundPaint.setARGB(255, 200, 200, 200);
		camManager = CameraDatabase.getInstance(context);
		mGestureDetector = new GestureDetector(context, new ViewGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(context, new ViewScaleListener());

		mImageMatrix.setTranslate(1f, 1f);

		mImageMatrixValues = new float[9];

		setImageMatrix(mImageMatrix);
		setScaleType(ScaleType.MATRIX);

		setLongClickable(true);
		setOnTouchListener(this);
		
		// Only the first instance decodes the resource; later ones reuse the static bitmap.
		if(backGround == null){
			backGround = BitmapFactory.decodeResource(getResources(), R.drawable.app_back); 
		}
		
	}

	/**
	 * attach the camera and register for its frames
	 */
	public void attachCamera(CamObj cam) {
		// Registers this view for the camera's frame callbacks and shows the loading indicators
		// until updateFrameInfo hides them via clearFrame. With a null camera only the indicators
		// change.
		this.camera = cam;
		// This reads the channel from cam only when a camera is given.
		if (camera != null)
			this.ifselected = camera.getM_nvr_nchannel();
		if(loadprogressbar != null){
			loadprogressbar.setVisibility(View.VISIBLE);
		}
		if(load_image != null){
			load_image.setVisibility(View.VISIBLE);
		}
		
		if (camera != null)
			camera.regAVListener(this);
	}

	/**
	 * Stops frame delivery; the progress bar is hidden but load_image is left visible, and the
	 * camera field keeps its value.
	 */
	public void detachCamera() {
		
		if(loadprogressbar != null){
	    	loadprogressbar.setVisibility(View.GONE);
	    }
		if(load_image != null){
	    	load_image.setVisibility(View.VISIBLE);
	    }
		
		if (camera != null)
			camera.unregAVListener(this);
	}

	/***
	 * return the last received frame
	 */
	public synchronized Bitmap getLastFrame() {
		// Returns the bitmap last handed over by the camera, which may be null before the first
		// frame.
		return mLastFrame;
	}

	/**
	 * Fits the whole frame into the view, centred, and resets zoom to 1 on each measure pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		m_viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		System.out.println("m_viewWidth,m_viewHeight=" + m_viewWidth + ","
				+ m_viewHeight);
		System.out.println("m_bmWidth,m_bmHeight" + m_bmWidth + ","
				+ m_bmHeight);
		if (mLastFrame != null) {
			System.out.println("mLastFrame.getWidth()"
					+ mLastFrame.getWidth());
		} else {
			System.out.println("mLastFrame.getWidth()=null");
		}

		// Fit scale is the smaller of the two ratios. Example: a 1280x720 frame in a 1080x720 view
		// gives min(0.84375, 1) = 0.84375, so the frame draws at 1080x607.5.
		float scale = Math.min(m_viewWidth / m_bmWidth, m_viewHeight
				/ m_bmHeight);

		mImageMatrix.setScale(scale, scale);
		setImageMatrix(mImageMatrix);
		mScale = 1f;

		// Half the unused space becomes each margin; in the example mOffsetX = 0 and mOffsetY =
		// (720 - 607.5) / 2 = 56.25.
		mOffsetY = m_viewHeight - m_bmHeight * scale;
		mOffsetX = m_viewWidth - m_bmWidth * scale;

		mOffsetX = mOffsetX / 2;
		mOffsetY = mOffsetY / 2;

		mImageMatrix.postTranslate(mOffsetX, mOffsetY);

		mContentWidth = m_viewWidth - mOffsetX * 2;
		mContentHeight = m_viewHeight - mOffsetY * 2;

		// At zoom 1 these are zero or negative. In the example at zoom 2, mMaxOffsetY = 1440 - 720
		// - 225 = 495, the 1215 pixel content height minus the 720 pixel view.
		mMaxOffsetX = m_viewWidth * mScale - m_viewWidth - mOffsetX * 2
				* mScale;
		mMaxOffsetY = m_viewHeight * mScale - m_viewHeight - mOffsetY * 2
				* mScale;

		setImageMatrix(mImageMatrix);
		
		i++;
	}

	/***
	 * ask the handler to clear the drawn frame
	 */
	protected void clearFrame() {
		
		// Routes through the handler so the draw bitmap is dropped on the view's thread, after any
		// frames already queued.
		Message msg = new Message();
		msg.what = WHAT_refeshNullFrame;
		mInnerHandler.sendMessage(msg);
	}

	/***
	 * post the frame to the handler
	 */
	protected void sendImageFrame(Bitmap bitmap) {

		// The handler takes no drawing action for this message type; only frames sent by
		// sendLastImage reach the screen.
		Message msg = new Message();
		msg.what = WHAT_updateFrame;
		Bundle bundle = new Bundle();
		bundle.putParcelable("image", bitmap);
		msg.setData(bundle);
		mInnerHandler.sendMessage(msg);
	}

	protected void sendLastImage(Bitmap bitmap) {

		// Hands the frame to the view's thread, where WHAT_updateLVFrame copies it into the shown
		// bitmap.
		Message msg = new Message();
		msg.what = WHAT_updateLVFrame;
		Bundle bundle = new Bundle();
		bundle.putParcelable("limage", bitmap);
		msg.setData(bundle);
		mInnerHandler.sendMessage(msg);
	
	}

	/**
	 * Message codes for mInnerHandler; code 4, which paints the placeholder, has no named
	 * constant.
	 */
	private static final int WHAT_updateFrame = 1;
	private static final int WHAT_updateLVFrame = 2;
	private static final int WHAT_refeshNullFrame = 3;
	private static final int PTZ_CTRL_STOP = 5;

	/**
	 * Created without a looper argument, so messages run on the thread that built the view; all
	 * drawing and indicator changes go through here.
	 */
	private Handler mInnerHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_updateLVFrame:
			{
				Bitmap bm = (Bitmap) msg.getData().getParcelable("limage");
				// Stored before the null check, so a null frame clears what getLastFrame returns
				// but leaves the picture as it is.
				mLastFrame = bm;
				if (bm == null)
					return;
				// Allocates the shown bitmap only after a clear, using the incoming frame's size
				// and config; if code 4 left a canvas, frames draw over that placeholder instead.
				if (mCanvas == null && mDrawFrame == null) {
					
					mDrawFrame = Bitmap.createBitmap(bm.getWidth(),
							bm.getHeight(), bm.getConfig());
					mCanvas = new Canvas(mDrawFrame);
					setImageBitmap(mDrawFrame);
					System.out.println("TouchedView.java, 0 WHAT_updateLVFrame, mLastFrame="+mLastFrame);
				}
				// Copies pixels into the existing bitmap at the origin instead of swapping
				// bitmaps, so the view keeps its matrix and bitmap.
				mCanvas.drawBitmap(mLastFrame, 0, 0, mFramePaint);
				invalidate();
			}
				break;

			case WHAT_updateFrame:
				break;

			// Sent when the frame size changes: hides the loading indicators and drops the draw
			// bitmap so the next frame rebuilds it at the new size.
			case WHAT_refeshNullFrame:
				
				if(loadprogressbar != null){
			    	loadprogressbar.setVisibility(View.GONE);
			    }
				if(load_image != null){
			    	load_image.setVisibility(View.GONE);
			    }
				
				mDrawFrame = null;
				mCanvas = null;
				invalidate();
				break;

			// Paints the shared placeholder into a new bitmap of the frame size; skipped while no
			// size is known.
			case 4:
				if (m_bmWidth > 0 && m_bmHeight > 0) {
					Bitmap bitmap = Bitmap.createBitmap(m_bmWidth,
							m_bmHeight, TouchedView.backGround.getConfig());
					mCanvas = new Canvas(bitmap);
					setImageBitmap(bitmap);
					mCanvas.drawBitmap(backGround, 0, 0, new Paint());
					invalidate();
				}
				break;
			// Ends the move started by onFling; posted 500 ms after each move command.
			case PTZ_CTRL_STOP:

				System.out.println("juju PTZ_CTRL_STOP");
				camera.PTZCtrol(0, 0, ifselected);
				break;
			}
		}

	};

	public static interface SingleTapListener {
		void onSingleTap2();
	}

	public static interface DoubleClickListener {
		void onDoubleClick(TouchedView touchedView);
	}

	/**
	 * onSingleTapConfirmed and onDoubleTap call these without a null check, so both should be set
	 * before the user can tap.
	 */
	private SingleTapListener singleTapListener = null;
	public DoubleClickListener doubleClickListener = null;

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {

		float transX = 0;
		float transY = 0;
		
		// Both detectors see the event first, so onScaleBegin can switch touchMode to 2 before the
		// drag code below reads it.
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);

		// Current translation, used to keep panning between 0 and -mMaxOffset.
		mImageMatrix.getValues(mImageMatrixValues);
		transX = mImageMatrixValues[2];
		transY = mImageMatrixValues[5];

		PointF curPoint = new PointF(event.getX(), event.getY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouch.set(event.getX(), event.getY());
			mDownPoint.set(lastTouch);
			touchMode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only one-finger drags pan; the delta is clamped so the new translation stays within
			// -mMaxOffset to 0.
			if (touchMode == 1) {
				float dx = curPoint.x - lastTouch.x;
				float dy = curPoint.y - lastTouch.y;

				// Rounded so that float noise does not change the comparison with the view size.
				float scaleWidth = Math.round(mContentWidth * mScale);
				float scaleHeight = Math.round(mContentHeight * mScale);

				// Content narrower than the view cannot pan sideways; only the vertical move is
				// clamped and applied.
				if (scaleWidth < m_viewWidth) {
					dx = 0;
					if (transY + dy > 0) {

						// Example: transY = -10 with dy = 30 would reach 20, so dy becomes 10 and
						// the edge stops at 0.
						dy = -transY;
					} else if (transY + dy < -mMaxOffsetY) {
						dy = -(transY + mMaxOffsetY);
					}
				} else if (scaleHeight < m_viewHeight) {
					dy = 0;

					if (transX + dx > 0) {

						dx = -transX;
					} else if (transX + dx < -mMaxOffsetX) {
						dx = -(transX + mMaxOffsetX);
					}

				} else {

					// Content covers the view in both axes, so each axis is clamped on its own.
					if (transX + dx > 0) {

						dx = -transX;
					} else if (transX + dx < -mMaxOffsetX) {
						dx = -(transX + mMaxOffsetX);
					}

					if (transY + dy > 0) {

						dy = -transY;
					} else if (transY + dy < -mMaxOffsetY) {
						dy = -(transY + mMaxOffsetY);
					}

				}

				// postTranslate adds the clamped step to whatever zoom and pan the matrix already
				// holds.
				mImageMatrix.postTranslate(dx, dy);
				lastTouch.set(curPoint.x, curPoint.y);
			}
			break;

		case MotionEvent.ACTION_UP:
			touchMode = 0;

			int xDiff = (int) Math.abs(curPoint.x - mDownPoint.x);
			int yDiff = (int) Math.abs(curPoint.y - mDownPoint.y);

			// Under 3 pixels of travel on both axes counts as a click.
			if (xDiff < 3 && yDiff < 3)
				performClick();

			break;

		case MotionEvent.ACTION_POINTER_UP:

			System.out.println("--ACTION_POINTER_UP--");
			touchMode = 0;
			break;
		}
		// Applied on every event, even ones that did not change the matrix.
		setImageMatrix(mImageMatrix);
		invalidate();

		// Consumes every event so the gesture detectors keep receiving the whole sequence.
		return true;
	}

	
	/***
	 * set the single tap listener
	 */
	public void setiTouchView(SingleTapListener singleTapListener2) {
		// Listener called from onSingleTapConfirmed.
		this.singleTapListener = singleTapListener2;
	}

	public void setiTouchViewDoubleClick(
			DoubleClickListener doubleClickListener2) {
		this.doubleClickListener = doubleClickListener2;
	}

	/**
	 * Turns taps into listener callbacks and flings into camera moves; the other overrides only
	 * log.
	 */
	public class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onSingleTapConfirmed(MotionEvent e) {
			System.out.println("onSingleTapConfirmed");
			singleTapListener.onSingleTap2();
			return super.onSingleTapConfirmed(e);
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			System.out.println("onDoubleTapEvent");
			return super.onDoubleTapEvent(e);
		}

		/**
		 * Passes this view to the listener, so the owner knows which view was tapped.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			System.out.println("onDoubleTap");
			doubleClickListener.onDoubleClick(TouchedView.this);
			return super.onDoubleTap(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
		 */
		public boolean onDown(MotionEvent e) {
			System.out.println("onDown");
			return super.onDown(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onShowPress(android.view.MotionEvent)
		 */
		public void onShowPress(MotionEvent e) {
			System.out.println("onShowPress");
			super.onShowPress(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Flings are ignored while ifScale is set or a pinch is active, so zooming does not
			// move the camera.
			if (ifScale || touchMode == 2) {
				return false;
			} else {
				System.out.println("juju" + " velocityX: "
						+ Math.abs(velocityX) + ","
						+ "velocityY: " + Math.abs(velocityY));

				// A horizontal swipe of over 100 pixels picks one of two move codes by direction.
				// The vertical test below runs independently, so a diagonal fling can send two
				// moves, each with its own stop 500 ms later.
				if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {

					if (camera != null) {
						camera.PTZCtrol(4, 0, ifselected);
						mInnerHandler.sendEmptyMessageDelayed(PTZ_CTRL_STOP, 500);
					}
				} else if (e2.getX() - e1.getX() > 100
						&& Math.abs(velocityX) > 0) {

					if (camera != null) {
						camera.PTZCtrol(3, 0, ifselected);
						mInnerHandler.sendEmptyMessageDelayed(PTZ_CTRL_STOP, 500);
					}
				}

				if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {

					if (camera != null) {
						camera.PTZCtrol(2, 0, ifselected);
						mInnerHandler.sendEmptyMessageDelayed(PTZ_CTRL_STOP, 500);
					}
				} else if (e2.getY() - e1.getY() > 100
						&& Math.abs(velocityY) > 0) {

					if (camera != null) {
						camera.PTZCtrol(1, 0, ifselected);

						mInnerHandler.sendEmptyMessageDelayed(PTZ_CTRL_STOP, 500);
					}
				}

				return true;
			}
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			System.out.println("onScroll");
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
		 */
		public void onLongPress(MotionEvent e) {
			System.out.println("onLongPress");
			super.onLongPress(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(android.view.MotionEvent)
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			System.out.println("onSingleTapUp");
			return super.onSingleTapUp(e);
		}
	}

	/**
	 * Pinch zoom on mImageMatrix, keeping mScale between 1 and 3.
	 */
	private class ViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		/* (non-Javadoc)
		 * @see android.view.ScaleGestureDetector.SimpleOnScaleGestureListener#onScaleBegin(android.view.ScaleGestureDetector)
		 */
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			touchMode = 2;
			return true;
		}

		/* (non-Javadoc)
		 * @see android.view.ScaleGestureDetector.SimpleOnScaleGestureListener#onScale(android.view.ScaleGestureDetector)
		 */
		public boolean onScale(ScaleGestureDetector detector) {

			// Each event may change zoom by at most 5 percent either way, which evens out jumpy
			// factors.
			float scale = (float) Math.min(
					Math.max(.95f, detector.getScaleFactor()), 1.05);

			float origScale = mScale;
			mScale *= scale;

			System.out.println("saveScale" + mScale + "mScaleFactor,"
					+ scale + ",origScale," + origScale);

			touchMode = 2;
			// Past a bound, the step is recomputed to land exactly on it. Example: origScale 2.9
			// times 1.05 gives 3.045, so mScale becomes 3 and scale = 3 / 2.9, about 1.0345.
			if (mScale > 3f) {

				mScale = 3f;
				scale = 3f / origScale;
			} else if (mScale < 1f) {

				mScale = 1f;
				scale = 1f / origScale;
			}

			// Pan limits grow with zoom and must be refreshed before the clamping below.
			mMaxOffsetX = m_viewWidth * mScale - m_viewWidth - mOffsetX * 2
					* mScale;
			mMaxOffsetY = m_viewHeight * mScale - m_viewHeight - mOffsetY * 2
					* mScale;

			ifScale = scale != 1;

			// While the content still fits the view in either axis, zoom about the view centre so
			// it stays centred; once it overflows both, zoom about the fingers.
			if (mContentWidth * mScale <= m_viewWidth
					|| mContentHeight * mScale <= m_viewHeight) {
				mImageMatrix.postScale(scale, scale, m_viewWidth / 2,
						m_viewHeight / 2);

				// Shrinking can leave an edge inside the view, so the translation is pulled back
				// into range on the axis that can pan.
				if (scale < 1) {

					mImageMatrix.getValues(mImageMatrixValues);
					float transX = mImageMatrixValues[2];
					float transY = mImageMatrixValues[5];

					if (scale < 1) {

						float scaleWidth = Math.round(mContentWidth * mScale);

						if (scaleWidth < m_viewWidth) {

							if (transY < -mMaxOffsetY) {
								mImageMatrix.postTranslate(
										0,
										-(transY + mMaxOffsetY));
							} else if (transY > 0) {
								mImageMatrix.postTranslate(0,
										-transY);
							}
						} else {

							if (transX < -mMaxOffsetX) {
								mImageMatrix.postTranslate(
										-(transX + mMaxOffsetX), 0);
							} else if (transX > 0) {
								mImageMatrix.postTranslate(-transX,
										0);

							}
						}

					}

				}

			} else {
				// The focus point stays under the fingers; shrinking then re-clamps both axes.
				mImageMatrix.postScale(scale, scale, detector.getFocusX(),
						detector.getFocusY());
				mImageMatrix.getValues(mImageMatrixValues);
				float transX = mImageMatrixValues[2];
				float transY = mImageMatrixValues[5];

				if (scale < 1) {

					if (transX < -mMaxOffsetX) {
						mImageMatrix.postTranslate(
								-(transX + mMaxOffsetX), 0);
					} else if (transX > 0) {
						mImageMatrix.postTranslate(-transX, 0);
					}

					if (transY < -mMaxOffsetY) {
						mImageMatrix.postTranslate(0, -(transY
								+ mMaxOffsetY));
					} else if (transY > 0) {
						mImageMatrix.postTranslate(0, -transY);
					}

				}
				// Marks a pinch so onFling ignores this gesture.
				ifScale = true;
			}
			return true;

		}

	}

	/*********** pinch to enlarge and shrink gesture variable end ******************/

	@Override
	public void updateFrameInfo(Object sender, int nWidth, int nHeight) {
		// Called when the camera reports a new frame size; stores it and queues a clear.
		m_bmWidth = nWidth;
		m_bmHeight = nHeight;
		clearFrame();
	}

	@Override
	public void updateBmpFrame(Object sender, byte[] btData, Bitmap bm) {
		
		// Picks the message type by product series; only series 76 goes through sendLastImage.
		if(camera.getProductSeriesInt() == 76)
			sendLastImage(bm);
		else
			sendImageFrame(bm);
	}

	/**
	 * The timestamp and message callbacks are not used by this view.
	 */
	@Override
	public void updateFrameTimestamp(Object sender, long nTimeSec,
			long nTimeUSec, int nPlayDuration) {
		
	}

	@Override
	public void updateMsg(Object sender, int nMsgId, byte[] data, int nTotal,
			int nValue) {
		
	}
}

/*
 * Plays a video from a path or URL through a MediaPlayer drawn onto a full-size SurfaceView, and
 * can add a transparent top-right SurfaceView that paints a translucent box with one line of text
 * over the video. Callers set a source with setData (asynchronous) or setSynchroData (blocking)
 * and then call start; a start requested before preparation is remembered in isStart and carried
 * out by the prepared callback. The overlay drawing is scaled by widthScale, the ratio of the
 * video surface width to the screen width, which the surface and global-layout callbacks keep
 * current, and a layout pass redraws the stored text at the new scale. Full-screen toggling
 * switches the layout between the screen's pixel size and match-parent, saving the earlier size
 * and restoring it on exit. After release the player is null, so the methods that use it do
 * nothing or return false or 0.
 */
package com.zalranex.tvs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalranex.tvs.utils.TvBlackDebug;
import com.zalranex.tvs.utils.display.WindowSizeUtils;

import java.io.IOException;

public class VideoPlayerView extends FrameLayout {

    private static final String TAG = "";
    /**
     * Created in init and set to null only by release; every public method null-checks it so calls
     * after release are ignored.
     */
    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    private int viewWidth;
    private int viewHeight;

    /**
     * Overlay surface and its holder stay null until showCountDown runs, and until then setText
     * only stores the text.
     */
    private SurfaceView txtView;
    private SurfaceHolder txtSurfaceHolder;
    /**
     * howidth is the overlay surface width reported by surfaceChanged and is 0 before that;
     * spacing starts as a dp value that init converts to pixels once, while showCountDown(lw)
     * stores lw without conversion, so lw is taken as pixels.
     */
    private int howidth = 0, spacing = 174;
    private boolean isFullScreen;
    /**
     * isVideoPrepared gates start(); isStart records a start() made while unprepared and is
     * cleared by onPrepared once playback begins.
     */
    private boolean isVideoPrepared;
    private boolean isStart;

    /**
     * onVideoPrepared receives the player's video width, height and duration; onVideoError always
     * receives 1, whatever the player's error codes were.
     */
    public interface VideoListener {
        void onVideoPrepared(int width, int height, int duration);

        void onVideoCompletion();

        void onVideoGetFocus();

        void onVideoLoseFocus();

        void onVideoError(int code);
    }

    private VideoListener listener;

    private Context context;

    /**
     * Same as the three-argument constructor with the video surface left in its normal z-order.
     */
    public VideoPlayerView(Context context, VideoListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        isVideoPrepared = false;
        isStart = false;
        TvBlackDebug.v(TAG, "---111221111");
        init(false);
    }

    public VideoPlayerView(Context context, boolean isZOrderOnTop, VideoListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        isVideoPrepared = false;
        isStart = false;
        TvBlackDebug.v(TAG, "---111221111");
        init(isZOrderOnTop);
    }

    /**
     * Builds the video surface first, because the holder callback and layout listener both read
     * it, and only then creates the player whose listeners drive preparation and completion.
     */
    private void init(boolean isZOrderOnTop) {
        // 创建SurfaceView
        surfaceView = new SurfaceView(context);
        if (isZOrderOnTop)
            surfaceView.setZOrderOnTop(true);
        // Only the constructors call init, so this dp-to-pixel conversion happens once per view.
        spacing = WindowSizeUtils.dip2px(context, spacing);
        FrameLayout.LayoutParams sflp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(surfaceView, sflp);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Attaches the player output to the new surface; widthScale is then seeded from
                // the surface frame, e.g. a 960-pixel frame on a 1920-pixel-wide screen gives 0.5.
                player.setDisplay(holder);
                surfaceHolder = holder;

                float screen_wSc = getResources().getDisplayMetrics().widthPixels;
                widthScale = holder.getSurfaceFrame().width() / screen_wSc;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                TvBlackDebug.v(TAG, "surfaceChanged called");
                // Fixes the buffer size to whatever size the surface reports, so frames are
                // rendered at the current view size.
                surfaceHolder.setFixedSize(width, height);
            }
        });

        // Recomputes widthScale and redraws the overlay after each layout pass, e.g. after a
        // full-screen toggle.
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null)
                    listener.onVideoCompletion();
            }
        });

        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener and the listener receives onVideoError and then onVideoCompletion.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                TvBlackDebug.v(TAG, "onError called");
                if (listener != null)
                    listener.onVideoError(1);
                return false;
            }
        });

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // No info code is handled; every one returns false.
                switch (what) {
                    default:
                        return false;
                }
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs after every asynchronous preparation, including the one stop() starts, so a
                // start() queued during that time is honoured here too.
                isVideoPrepared = true;
                if (player != null && isStart && !player.isPlaying()) {
                    player.start();
                    // The stored text is redrawn right after playback begins so the overlay shows
                    // it with the current scale.
                    if (mText != null) {
                        setText(mText);
                    }
                    isStart = false;
                }

                if (listener != null) {
                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    int duration = mp.getDuration();

                    listener.onVideoPrepared(width, height, duration);

                }
            }
        });

        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                TvBlackDebug.v(TAG, "onSeekComplete called");
            }
        });

        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                TvBlackDebug.v(TAG, "onVideoSizeChanged called");
            }
        });

    }

    /**
     * Blocks in prepare() until the source is ready; isVideoPrepared becomes true only if no
     * exception is thrown, and any caught exception leaves it false so a later start() only
     * queues.
     */
    public void setSynchroData(String strData) {
        if (player != null) {
            try {
                isVideoPrepared = false;
                if (player.isPlaying())
                    player.stop();
                player.reset();
                player.setDataSource(strData);
                player.prepare();
                isVideoPrepared = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares asynchronously. The flag stays false until onPrepared sets it. reset() first returns
     * the player to the idle state that setDataSource requires.
     */
    public void setData(String strData) {
        if (player != null) {
            try {
                // Cleared before reset so a start() issued while loading is deferred to onPrepared
                // instead of calling start on an unprepared player.
                isVideoPrepared = false;
                if (player.isPlaying())
                    player.stop();
                player.reset();
                player.setDataSource(strData);
                player.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void start() {
        // Does nothing when already playing; otherwise starts now, or sets isStart so onPrepared
        // starts playback once it arrives.
        if (player != null && !player.isPlaying()) {
            if (isVideoPrepared) {
                player.start();
            } else {
                isStart = true;
                TvBlackDebug.v(TAG, "视频没有准备好");
            }
        }
    }

    /**
     * A stopped player must be prepared again before it can start, so it is prepared anew and a
     * later start() waits for onPrepared.
     */
    public void stop() {
        // Only a playing player is stopped; a paused one keeps its state and its prepared flag.
        if (player != null && player.isPlaying()) {
            player.stop();
            isVideoPrepared = false;
            player.prepareAsync();
        }
    }

    public boolean isVideoPrepared() {
        return isVideoPrepared;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    /**
     * Reports 0 once the player has been released.
     */
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * removeOnGlobalLayoutListener needs API level 16, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }

            // The layout listener is removed before the player is released so no later layout pass
            // redraws the overlay; removeAllViews then detaches both the video and overlay
            // surfaces.
            surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);

            player.release();
            player = null;
        }

        removeAllViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public void exitFullScreen() {
        setVideoParams(player, false);
    }

    public void enterFullScreen() {
        setVideoParams(player, true);
    }

    /**
     * Acts only when the requested mode differs from the current one. Entering saves the current
     * size, e.g. 960x540, sizes both views and the surface buffer to the screen, e.g. 1920x1080,
     * and exiting returns to match-parent with the buffer restored to 960x540.
     */
    public void setVideoParams(MediaPlayer mp, boolean _isFullScreen) {
        if (isFullScreen != _isFullScreen) {
            if (isFullScreen) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                surfaceView.setLayoutParams(layoutParams);

                setLayoutParams(layoutParams);
                // viewWidth and viewHeight are always set here, since this branch runs only after
                // an earlier enter recorded them.
                surfaceHolder.setFixedSize(viewWidth, viewHeight);
                isFullScreen = _isFullScreen;
            } else {
                float screen_wSc = getResources().getDisplayMetrics().widthPixels;
                float screen_hSc = getResources().getDisplayMetrics().heightPixels;
                viewWidth = getWidth();
                viewHeight = getHeight();

                LayoutParams layoutParams = new LayoutParams((int) screen_wSc, (int) screen_hSc);
                surfaceHolder.setFixedSize((int) screen_wSc, (int) screen_hSc);
                surfaceView.setLayoutParams(layoutParams);

                setLayoutParams(layoutParams);
                isFullScreen = _isFullScreen;
            }

        }
    }

    /**
     * Walks the ContextWrapper chain through base contexts and returns the first Activity found,
     * or null when the chain ends without one.
     */
    public Activity scanForActivity(Context cont) {
        if (cont == null) return null;
        else if (cont instanceof Activity) return (Activity) cont;
        else if (cont instanceof ContextWrapper) return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * Keeps the centring mode of the previous call; a null string redraws the last stored text.
     */
    public void setText(String str) {
        setText(str, isCenter);
    }

    private String mText;
    private boolean isCenter;
    /**
     * Draws only when the player exists and an overlay has been created; when lockCanvas returns
     * null because the overlay surface is not ready, the text is stored and drawn on a later call.
     */
    public void setText(String str, boolean isCenter) {
        if (str != null) {
            mText = str;
        }
        this.isCenter = isCenter;
        if (player != null && txtView != null && txtSurfaceHolder != null) {
            Canvas canvas = txtSurfaceHolder.lockCanvas();

            if (canvas != null) {
                Paint paint = new Paint();

                // Clears the whole overlay to transparent first, then switches to SRC so the box
                // colour and alpha replace pixels instead of blending with the old frame.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                paint.setColor(Color.BLACK);
                // Alpha 153 of 255 makes the box 60 percent opaque over the video.
                paint.setAlpha(153);
                // Shifts the box right by (1 - widthScale) of the overlay width so a shrunk box stays
                // at the right edge. At widthScale 1.0 the shift is 0 and the box spans 0 to spacing.
                RectF rect = new RectF(0.0f * widthScale + (1 - widthScale) * (spacing + WindowSizeUtils.dip2px(context, 45)),
                        WindowSizeUtils.dip2px(context, 30) * widthScale,
                        spacing * widthScale + (1 - widthScale) * (spacing + WindowSizeUtils.dip2px(context, 45)),
                        WindowSizeUtils.dip2px(context, 71) * widthScale);
                // Vertically the box spans 30 dp to 71 dp, scaled by widthScale, and both text
                // modes use a baseline at 57 dp inside it.
                canvas.drawRect(rect, paint);
                paint.setTextSize(WindowSizeUtils.dip2px(context, 18) * widthScale);
                paint.setColor(Color.WHITE);
                // no text has been set yet: only the background is drawn
                if (mText != null) {
                    // Centring treats each character as wide as the text size, e.g. spacing 300,
                    // text size 36 and three characters give x = 150 - 54 = 96; spacing / 2 is
                    // integer division.
                    if (isCenter)
                        canvas.drawText(mText, spacing / 2 - WindowSizeUtils.dip2px(context, 18) * widthScale * mText.length() / 2, WindowSizeUtils.dip2px(context, 57) * widthScale, paint);
                    else
                        canvas.drawText(mText, (howidth - spacing - WindowSizeUtils.dip2px(context, 32)) * widthScale + (1 - widthScale) * (spacing + WindowSizeUtils.dip2px(context, 45)), WindowSizeUtils.dip2px(context, 57) * widthScale, paint);
                }

                // Posts the frame and releases the lock taken above; this runs only when
                // lockCanvas returned a canvas.
                txtSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }


    /**
     * Takes a View visibility constant and applies it to both the video and overlay surfaces.
     */
    public void setVisible(int visible) {
        if (surfaceView != null)
            surfaceView.setVisibility(visible);

        if (txtView != null)
            txtView.setVisibility(visible);
    }

    /**
     * Unlike start(), skips the prepared check and does not queue a start request.
     */
    public void playerStart() {
        if (player != null && !player.isPlaying())
            player.start();
    }

    public void playerPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void showCountDown() {
        showCountDown(0);
    }

    /**
     * Each call creates and adds a new overlay, spacing + 45 dp wide and 200 dp tall, at the top
     * right; it is put on top in z-order with a transparent format so cleared pixels show the
     * video beneath.
     */
    public void showCountDown(int lw) {
        if (lw > 0)
            spacing = lw;
        FrameLayout.LayoutParams cameraFL = new FrameLayout.LayoutParams(spacing + WindowSizeUtils.dip2px(context, 45),
                WindowSizeUtils.dip2px(context, 200), Gravity.RIGHT | Gravity.TOP);
        txtView = new SurfaceView(context);
        txtView.setZOrderOnTop(true);
        addView(txtView, cameraFL);

        txtSurfaceHolder = txtView.getHolder();
        txtSurfaceHolder.setFormat(PixelFormat.TRANSPARENT); // 设置背景透明
        txtSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Records the overlay width that the non-centred text position is measured from.
                howidth = width;
                TvBlackDebug.v(TAG, "howidth----" + width);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                txtSurfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Stays 1.0, meaning unscaled overlay drawing, until surfaceCreated or a layout pass computes
     * the real ratio.
     */
    private float widthScale = 1.0f;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            float mLayerWidth = surfaceView.getWidth();
            // Skips passes where the surface has no width yet or no overlay exists, which also
            // avoids dividing a zero width.
            if (mLayerWidth != 0 && txtView != null) {
                float screen_wSc = getResources().getDisplayMetrics().widthPixels;
                widthScale = mLayerWidth / screen_wSc;
                setText(null);
            }
        }
    };
}

/*
 * Shows a chat image in a view, painting a turning loading sprite until the bitmap arrives and
 * then filling the view with the bitmap scaled to cover it, with rounded, inset corners when
 * showBorder is set. loadImage fetches through the shared LruCacheImageLoader, and loadLocalImage
 * decodes a file on a worker thread. Both set the loading flag, start the 300 ms redraw loop and
 * hand a result for the current path to render. render builds the shader and scale matrix only
 * once the view has a size, so onSizeChanged calls it again; it then clears loading and stops the
 * loop. setNeedPreview adds a tap that opens the loaded bitmap in ImageViewer.
 */
package com.fenvitix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvitix.customer.R;
import com.fenvitix.preview.ImageViewer;
import com.fenvitix.utils.LruCacheImageLoader;

public class ChatImageView extends AppCompatImageView {
    private static final String TAG = "ChatImageView";

    /**
     * Built by render from the current bitmap and null until the first successful render; onDraw
     * sets it on paint each frame.
     */
    private BitmapShader shader; // 着色器
    private final Matrix matrix = new Matrix();  // 渲染矩阵，缩放操作将会作用于此
    /**
     * Set to the full view bounds by render; onDraw fills it, or an inset copy of it when a border
     * is shown.
     */
    private RectF drawRect = new RectF();

    private float borderWidth;  //边框宽度

    // 边框圆角
    private float borderRadius;

    private Boolean showBorder = false;
    private Bitmap imageBitmap;
    private String filePath;
    /**
     * While true, onDraw shows only the sprite; the load methods set it, and render or a failed
     * load clears it.
     */
    private Boolean loading = false;
    private Boolean needPreview = false;

    private Paint paint;
    private Paint borderPaint;
    private Bitmap loadingBitmap;
    private Paint loadingPaint;
    /**
     * Created on the thread that builds the view, so its posts run there; it carries both the
     * redraw loop and the decoded results of loadLocalImage.
     */
    private Handler handler;
    private Boolean timerRuning;
    /**
     * Counts redraw ticks; its value modulo 4 picks the sprite's quarter turn.
     */
    private int loopCount;
    private int align;

    private static final int MAX_LOOP_COUNT = 4000;

    public static final int ALIGN_DEFAULT = 1;
    public static final int ALIGN_LEFT_TOP = 2;
    public static final int ALIGN_RIGHT_TOP = 3;

    public ChatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化画笔
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL); // 实心
        paint.setAntiAlias(true);

        // 初始化边框
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE); // 空心
        borderPaint.setAntiAlias(true);//抗锯齿
        borderPaint.setColor(getResources().getColor(R.color.line));
        borderWidth = getResources().getDimensionPixelSize(R.dimen.borderWidth);
        borderPaint.setStrokeWidth(borderWidth);

        // 初始化loading
        loadingBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
        loadingPaint = new Paint();
        loadingPaint.setStyle(Paint.Style.FILL); // 实心
        loadingPaint.setAntiAlias(true);

        // 初始化精灵帧
        this.handler  = new Handler();
        this.timerRuning = false;
        this.loopCount = 0;

        this.align = ALIGN_DEFAULT;
        this.borderRadius = getResources().getDimensionPixelSize(R.dimen.borderRadius);
    }

    /**
     * view尺寸发生变化时，重新计算缩放尺寸
     * @param w 当前宽
     * @param h 当前高
     * @param oldw 上次宽
     * @param oldh 上次高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the shader for the new size; a bitmap that arrived while the view still had
        // zero size is first shown here.
        this.render();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.loading) {
            this.drawLoading(canvas);
        } else {
            paint.setShader(shader);
            // 从文件加载图片，完成后开始渲染
            if (this.imageBitmap != null) {
                // With a border the fill is inset by borderWidth on every side and drawn with
                // borderRadius corners, e.g. a 0,0 to 200,100 rect with borderWidth 2 becomes 2,2
                // to 198,98.
                if (this.showBorder) {
                    // 减去borderWidth，避免border宽度超出bounds
                    RectF rectF = new RectF(this.drawRect.left + this.borderWidth, this.drawRect.top + this.borderWidth,
                            this.drawRect.right - borderWidth, this.drawRect.bottom - borderWidth);
                    canvas.drawRoundRect(rectF, borderRadius, borderRadius, this.paint);
                } else {
                    canvas.drawRect(this.drawRect, this.paint);
                }
            }
        }
    }

    private void drawLoading(Canvas canvas) {
        int srcWidth = this.getWidth();
        int srcHeight = this.getHeight();

        if (srcWidth > 0 && srcHeight > 0) {
            // Centres the sprite: a 200 px wide view and a 48 px sprite give left = 76.
            float left = (srcWidth - this.loadingBitmap.getWidth()) / 2f;
            float top = (srcHeight - this.loadingBitmap.getHeight()) / 2f;
            // 精灵帧只有4帧，所以对4取模
            int rotate = (loopCount % 4);
            // rotate 0 to 3 gives 0, 90, 180 or 270 degrees, so the sprite turns a quarter per
            // tick.
            canvas.drawBitmap(this.rotateBitmap(this.loadingBitmap, rotate * 90, left, top), left, top, this.loadingPaint);
        }
    }

    /**
     * Returns origin turned by degrees; null gives null, an empty size returns origin, and when
     * createBitmap hands back origin itself that is returned as is.
     */
    private Bitmap rotateBitmap(Bitmap origin, float degrees, float x, float y) {
        if (origin == null) {
            return null;
        }
        float width = origin.getWidth();
        float height = origin.getHeight();

        if (width == 0 || height <= 0) {
            return origin;
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        matrix.setRotate(degrees);

        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, false);

        if (newBitmap.equals(origin)) {
            return origin;
        }
        return newBitmap;
    }

    /**
     * Redraws once now, then posts a runnable that redraws, counts and re-posts itself every 300
     * ms while timerRuning holds. Clearing the handler also drops a decoded result still queued
     * from an earlier local load.
     */
    private void startTimer() {
        // Drops the loop of an earlier load, so only one runs.
        handler.removeCallbacksAndMessages(null);
        this.timerRuning = true;
        this.loopCount = 0;
        // 定义一个 Runnable，启动后立即执行 invalidate 方法
        Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                // 立即重绘 View
                invalidate(); // 调用 invalidate() 来重绘 View
                loopCount++;
                // 计数超过上限后重置，计时器运行时每300ms重绘View
                if (loopCount > MAX_LOOP_COUNT) {
                    // Resets to 1, not 0, so after 4000 (a multiple of 4) the quarter turns go on
                    // with 1 as they would have.
                    loopCount = 1;
                }
                if (timerRuning) {
                    handler.postDelayed(this, 300);
                }
            }
        };
        invalidate(); // 调用 invalidate() 来重绘 View
        handler.postDelayed(timerTask, 300);
    }

    /**
     * Only clears the flag: a tick already queued still runs once, redraws, and then does not
     * re-post.
     */
    private void stopTimer() {
        this.timerRuning = false;
    }

    /**
     * The listener reads the needPreview field again at tap time and opens the viewer only when
     * loading is over and a bitmap is held.
     */
    public void setNeedPreview(Boolean needPreview) {
        this.needPreview = needPreview;
        if (needPreview) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 控制大图预览
                    if (ChatImageView.this.needPreview && !loading && ChatImageView.this.imageBitmap != null) {
                        // 展示当前消息的图片
                        ImageViewer.show(ChatImageView.this.imageBitmap);
                    }
                }
            });
        } else {
            this.setOnClickListener(null);
        }
    }

    /**
     * Values other than the three ALIGN constants are ignored and the current alignment is kept.
     */
    public void setAlign(int align) {
        if (align == ALIGN_DEFAULT || align == ALIGN_LEFT_TOP || align == ALIGN_RIGHT_TOP) {
            this.align = align;
        }
    }

    public void loadImage(String filePath) {
        this.loadImage(filePath, false);
    }

    /**
     * A null or empty path still updates filePath and showBorder but starts no fetch, leaving the
     * current bitmap and loading state as they are.
     */
    public void loadImage(String filePath, Boolean showBorder) {
        this.filePath = filePath;
        this.showBorder = showBorder;

        if (this.filePath != null && !this.filePath.isEmpty()) {
            this.loading = true;
            // 开始缓冲，计时器
            startTimer();

            // Inside the callback filePath is this call's argument, compared with the field to
            // spot a newer load.
            LruCacheImageLoader.getInstance().fetchBitmap(this.filePath, new LruCacheImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoad(Bitmap bitmap) {
                    // A late answer for an earlier path is dropped, so a reused row keeps its image.
                    if (!filePath.equals(ChatImageView.this.filePath)) {
                        return;
                    }
                    if (bitmap != null) {
                        imageBitmap = bitmap;
                        // 加载完图片再渲染
                        render();
                    } else {
                        // A failed fetch clears both image and sprite, leaving an empty view.
                        imageBitmap = null;
                        loading = false;
                        stopTimer();
                        invalidate();
                    }
                }
            });
        }
    }

    public void loadLocalImage(String filePath) {
        this.loadLocalImage(filePath, false);
    }

    public void loadLocalImage(String filePath, Boolean showBorder) {
        this.filePath = filePath;
        this.showBorder = showBorder;

        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        this.loading = true;
        // 开始缓冲，计时器
        startTimer();

        // Decoding runs off the handler's thread; the result is posted back, so fields and the
        // view change only there.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 子线程中运行的代码

                // 本地图片，利用Decode类来解析本地文件为Bitmap对象
                final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!filePath.equals(ChatImageView.this.filePath)) {
                            return;
                        }
                        // Assigned before render so render sees it; on null, render does nothing
                        // and the block below ends the sprite.
                        imageBitmap = bitmap;
                        // 加载完图片再渲染
                        render();
                        if (bitmap == null) {
                            loading = false;
                            stopTimer();
                            invalidate();
                        }
                    }
                });
            }
        };
        thread.start();

    }

    /**
     * Cover scaling: scale = max(viewW/bmpW, viewH/bmpH), e.g. a 400x400 bitmap in a 200x100 view
     * gives max(0.5, 0.25) = 0.5, a 200x200 image of which the rect shows the top 100 rows.
     */
    private void render() {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        if (this.imageBitmap != null && viewWidth > 0 && viewHeight > 0) {
            int bitmapWidth = this.imageBitmap.getWidth();
            int bitmapHeight = this.imageBitmap.getHeight();

            // 创建着色器，超出"图片"范围的区域用边缘像素填充
            this.shader = new BitmapShader(this.imageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // 按比例缩放铺满视图区域，多余部分被剪裁
            float scale = Math.max(viewWidth / (float) bitmapWidth, viewHeight / (float) bitmapHeight);
            drawRect.set(0, 0, viewWidth, viewHeight);
            matrix.setScale(scale, scale);

            // The matrix field is reused, so each render replaces the previous scale.
            this.shader.setLocalMatrix(matrix);
            this.loading = false;
            this.stopTimer();
            this.invalidate();
        }
    }
}

/*
 * Full-screen image view that inflates the image_viewer layout and shows a bitmap in its
 * iverHolder image view. A tap closes it by passing the dismiss up to its listener, which
 * ImageViewer sets to itself. When its size changes, it enlarges a bitmap that is smaller than the
 * view so that it fits.
 */
package com.fenvitix.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;

public class ImageViewerView extends RelativeLayout implements OnDismissListener {

    private OnDismissListener onDismissListener; //the listener of imageviewerview, you can regard as the listener of dialog
    private ImageView ivHolder;
    private Bitmap bitmap;

    public ImageViewerView(Context context) {
        super(context);
        init();
    }

    public ImageViewerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors. The click listener is on the whole layout, so a tap
     * anywhere dismisses the viewer.
     */
    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.image_viewer, this);
        ivHolder = findViewById(R.id.iverHolder);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
    }

    public void setBitmapResource(Bitmap source) {
        if (null != source) {
            // Kept so that onSizeChanged can rescale it; a null source is ignored and the old
            // image stays.
            bitmap = source;
            ivHolder.setImageBitmap(source);
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss() {
        if (null != onDismissListener) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != bitmap) {
            try {
                float maxWidth = getWidth();
                float maxHeight = getHeight();
                float bitmapRealWidth = bitmap.getWidth();
                float bitmapRealHeight = bitmap.getHeight();
                // Only a bitmap smaller than the view in both dimensions is enlarged; larger ones
                // are left as the image view shows them. Scaling by the smaller ratio keeps the
                // aspect ratio. For example, a 540x480 bitmap in a 1080x1920 view has ratios 2 and
                // 4, so it is drawn at 2x as 1080x960.
                if (bitmapRealWidth > 0 && bitmapRealHeight > 0 && bitmapRealWidth < maxWidth && bitmapRealHeight < maxHeight) {
                    float scaleX = maxWidth / bitmapRealWidth;
                    float scaleY = maxHeight / bitmapRealHeight;
                    float fitScale = scaleX > scaleY ? scaleY : scaleX;

                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    drawable.setBounds(0, 0, (int) (bitmapRealWidth * fitScale), (int) (bitmapRealHeight * fitScale));
                    ivHolder.setImageDrawable(drawable);
                }
            } catch (Throwable e) {
                // Any scaling error is logged and the image already set stays shown.
                INTLLog.e(Log.getStackTraceString(e));
            }
        }
    }
}

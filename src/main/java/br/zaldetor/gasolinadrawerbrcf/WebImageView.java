package br.zaldetor.gasolinadrawerbrcf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that shows an image downloaded from a URL; a failed download leaves the view as it was.
 */
public class WebImageView extends ImageView {

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageFromURL(final String url) {
        // Network access is refused on the main thread, so the download runs on its own thread and
        // the bitmap is posted back to the view.
        new Thread() {
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        post(new Runnable() {
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}

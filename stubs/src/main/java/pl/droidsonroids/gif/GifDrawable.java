// Stand-in for android-gif-drawable's GifDrawable (its decoder is native code): shows the image resource as a still bitmap.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    /**
     * Declares no IOException, unlike the library's constructor.
     */
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /** A still image has no loops to count. */
    public void setLoopCount(int loopCount) {
    }
}

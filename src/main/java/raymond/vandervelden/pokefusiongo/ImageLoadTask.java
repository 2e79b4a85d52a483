/*
 * Downloads an image from a URL on a background thread, then shows it on the main thread. If
 * nothing decodes, it logs the URL and shows the placeholder drawable instead.
 */
package raymond.vandervelden.pokefusiongo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final String url;
    private final ImageView imageView;

    public ImageLoadTask(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Any exception becomes null. decodeStream also gives null for data that is not an image,
        // so both cases end in the placeholder.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Log.d("FUSION", "no sprite at " + url);
            imageView.setImageResource(R.drawable.placeholder);
        }
    }
}

/*
 * Checks that ImageActivity loads the picture named by the "url" extra into its image view from
 * the test server, and leaves the view empty when the intent carries no url.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import norrira.com.norrira.worksafety.activity.ImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest extends AppTestSupport {

    private static ImageView show(Intent intent) {
        Activity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        return a.findViewById(R.id.img);
    }

    @Test
    public void showsPictureOfUrl() {
        ImageView image = show(new Intent().putExtra("url", server.getBaseUrl() + "/worksafety/files/cam1.png"));
        // Loading is asynchronous, so await runs the main looper until a drawable is set.
        await(() -> image.getDrawable() != null);
        // The server's cam1.png is 32 pixels wide.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        ImageView empty = show(new Intent());
        // The always-true condition idles the main looper once, so posted work runs before the
        // null check.
        await(() -> true);
        assertNull(empty.getDrawable());
    }
}

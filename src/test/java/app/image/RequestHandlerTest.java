package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourceHandlerLoadsDrawableAndSamplesItToSize() throws Exception {
        // A framework drawable, so the test needs no image resource of its own.
        int id = android.R.drawable.star_big_on;
        ResourceRequestHandler handler = new ResourceRequestHandler(context);
        assertTrue(handler.canHandleRequest(new Request.Builder(id).build()));
        // 0 sets no network policy flags; a resource load never uses the network.
        RequestHandler.Result result = handler.load(new Request.Builder(id).build(), 0);
        Bitmap full = result.getBitmap();
        assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
        // Asking for half the width and height checks sampling: a drawable 97 pixels wide must
        // come back 48 wide, the same integer division as the expected value.
        Request half = new Request.Builder(id).resize(full.getWidth() / 2, full.getHeight() / 2).build();
        assertEquals(full.getWidth() / 2, handler.load(half, 0).getBitmap().getWidth());
    }

    @Test
    public void assetHandlerLoadsAsset() throws Exception {
        Request request = new Request.Builder(Uri.parse("file:///android_asset/sample.txt")).build();
        AssetRequestHandler handler = new AssetRequestHandler(context);
        assertTrue(handler.canHandleRequest(request));
        // getSource gives an okio Source that is buffered and read fully as UTF-8; the asset must
        // hold the word asset and a newline.
        assertEquals("asset\n", Okio.buffer(handler.load(request, 0).getSource()).readUtf8());
    }
}

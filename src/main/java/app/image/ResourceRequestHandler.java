/*
 * Lets Picasso decode images from app resources, given either a nonzero resource id or an
 * android.resource URI; ResourceUtils resolves the Resources and id, and the bitmap is reported as
 * loaded from disk.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.FileNotFoundException;

import static app.image.ResourceUtils.*;

class ResourceRequestHandler extends RequestHandler {
    private final Context context;

    ResourceRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request request) {
        // A nonzero id is accepted without reading the URI; otherwise the request must carry a
        // URI.
        if (request.resourceId != 0) {
            return true;
        }
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(request.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws FileNotFoundException {
        Resources res = ResourceUtils.getResources(context, request);
        int id = ResourceUtils.getResourceId(res, request);
        return new Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
    }

    private static Bitmap decodeResource(Resources resources, int id, Request data) {
        final BitmapFactory.Options options = createBitmapOptions(data);
        // When requiresDecodeBounds says so, a first decode with the same options lets
        // calculateInSampleSize fit the target width and height before the real decode.
        if (requiresDecodeBounds(options)) {
            BitmapFactory.decodeResource(resources, id, options);
            calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }
        return BitmapFactory.decodeResource(resources, id, options);
    }
}

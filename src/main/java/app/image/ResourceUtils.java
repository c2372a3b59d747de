/*
 * Finds the Resources and resource id a request points to, and prepares the BitmapFactory options
 * for decoding it. getResources picks either the app's own resources or another installed
 * package's, and getResourceId takes the id from the request or from its URI path. A sized request
 * is decoded in two passes: createBitmapOptions turns on the bounds-only pass, then
 * calculateInSampleSize picks the sampling and turns that pass off for the real decode.
 */
package app.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Request;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * The helpers ResourceRequestHandler calls that Picasso keeps package-private.
 */
final class ResourceUtils {

    private ResourceUtils() {}

    /**
     * The app's resources for a resource id; for an android.resource URI, those of the package it names.
     */
    static Resources getResources(Context context, Request request) throws FileNotFoundException {
        // A request without a URI has no authority, so it falls through to the app's own
        // resources.
        String pkg = request.uri == null ? null : request.uri.getAuthority();
        // A nonzero resource id is always looked up in the app's resources, even when the URI
        // names another package.
        if (request.resourceId != 0 || pkg == null || pkg.equals(context.getPackageName())) {
            return context.getResources();
        }
        try {
            return context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed surfaces as FileNotFoundException, the same
            // exception the id lookup throws.
            throw new FileNotFoundException("Unknown package: " + request.uri);
        }
    }

    /**
     * The request's resource id, else the one its URI names as .../type/name or .../id.
     */
    static int getResourceId(Resources resources, Request request) throws FileNotFoundException {
        if (request.resourceId != 0) {
            return request.resourceId;
        }
        // When resourceId is 0 the URI must be set, since its path is read here without a check.
        List<String> segments = request.uri.getPathSegments();
        int id = 0;
        // Two segments are type then name: drawable/icon looks up the name icon of type drawable
        // in the authority's package, and getIdentifier gives 0 when there is no such resource.
        if (segments.size() == 2) {
            id = resources.getIdentifier(segments.get(1), segments.get(0), request.uri.getAuthority());
        } else if (segments.size() == 1 && segments.get(0).matches("\\d+")) {
            id = Integer.parseInt(segments.get(0));
        }
        // Any other path shape leaves id at 0 and ends here.
        if (id == 0) {
            throw new FileNotFoundException("No resource: " + request.uri);
        }
        return id;
    }

    /**
     * A request with a target size decodes the bounds first.
     */
    static BitmapFactory.Options createBitmapOptions(Request request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = request.hasSize();
        if (request.config != null) {
            options.inPreferredConfig = request.config;
        }
        return options;
    }

    static boolean requiresDecodeBounds(BitmapFactory.Options options) {
        return options.inJustDecodeBounds;
    }

    /**
     * Samples down as far as the bitmap still covers the target size (0 leaves a side free), and
     * turns the bounds-only decode off for the next one.
     */
    static void calculateInSampleSize(int width, int height, BitmapFactory.Options options, Request request) {
        // Example: a 1000x800 image for a 250x300 target gives ratios 4 and 2 by integer division,
        // so inSampleSize is 2 and the result of 500x400 still covers the target. A target larger
        // than the image gives 0, which is raised to 1.
        int widthRatio = width == 0 ? Integer.MAX_VALUE : options.outWidth / width;
        int heightRatio = height == 0 ? Integer.MAX_VALUE : options.outHeight / height;
        options.inSampleSize = Math.max(1, Math.min(widthRatio, heightRatio));
        // Turning this off makes the next decode with these options load pixels.
        options.inJustDecodeBounds = false;
    }
}

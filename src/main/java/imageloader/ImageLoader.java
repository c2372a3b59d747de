package imageloader;

/**
 * The same loader under the name the referral screen imports; see app.images.ImageLoader.
 */
public class ImageLoader extends app.images.ImageLoader {
}

/*
 * Turns a File source into a FileResource for Glide: the untyped handles and decode cast the
 * source to File and call typed methods that accept every file.
 */
package app.decoder;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

public class FileResourceDecoder implements ResourceDecoder {

    @Override
    public boolean handles(Object source, Options options) {
        return acceptsFile((File) source, options);
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) {
        return decodeFile((File) source, width, height, options);
    }

    public Resource decodeFile(File source, int width, int height, Options options) {
        // Width, height and options are ignored, and the file is wrapped as it is.
        return new FileResource(source);
    }

    public boolean acceptsFile(File source, Options options) {
        return true;
    }
}

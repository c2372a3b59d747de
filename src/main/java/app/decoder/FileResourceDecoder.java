package app.decoder;

import java.io.File;

import p1.j_2;
import p1.k_2;

import s1.u_2;

public class FileResourceDecoder implements k_2 {

    /**
     * Accepts every source; the cast throws ClassCastException for anything but a File.
     */
    @Override
    public boolean a(Object source, j_2 options) {
        return acceptsFile((File) source, options);
    }

    @Override
    public u_2 b(Object source, int width, int height, j_2 options) {
        return decodeFile((File) source, width, height, options);
    }

    /**
     * Size and options are ignored.
     */
    public u_2 decodeFile(File source, int width, int height, j_2 options) {
        return new FileResource(source);
    }

    public boolean acceptsFile(File source, j_2 options) {
        return true;
    }
}

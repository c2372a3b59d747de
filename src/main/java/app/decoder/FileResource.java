package app.decoder;

import java.io.File;

/**
 * Holds the given File; created by FileResourceDecoder.decodeFile.
 */
public class FileResource extends z1.a_2 {
    public FileResource(File file) {
        super(file);
    }
}

/*
 * Wraps a File as a resource by passing it to ResourceHolder.
 */
package app.decoder;

import java.io.File;

public class FileResource extends app.resource.ResourceHolder<File> {
    public FileResource(File file) {
        super(file);
    }
}

package app.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.resource.IdentityTransformation;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import org.junit.Test;

public class FileResourceDecoderTest {

    @Test
    public void decodesFileIntoResourceHoldingIt() {
        File file = new File("any.txt");
        FileResourceDecoder decoder = new FileResourceDecoder();
        assertTrue(decoder.handles(file, new Options()));
        Resource resource = decoder.decode(file, 10, 10, new Options());
        assertSame(file, resource.get());
        assertEquals(File.class, resource.getResourceClass());
        assertEquals(1, resource.getSize());
        assertSame(resource, IdentityTransformation.getInstance().transform(null, resource, 10, 10));
    }
}

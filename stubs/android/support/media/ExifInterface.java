// Stand-in for the old support library's ExifInterface (used by Picasso): the androidx ExifInterface under the old name.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends androidx.exifinterface.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}

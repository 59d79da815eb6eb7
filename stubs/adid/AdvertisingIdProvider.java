// STAND-IN for the advertising-id service (not served by any registry here). It has no id:
// getInfo fails with AdIdException unless a test's own call to setId gave one.
package adid;

import android.content.Context;

import errors.AdIdException;

import java.io.IOException;

public final class AdvertisingIdProvider {
    public static final class Info {
        public final String id;

        Info(String id) {
            this.id = id;
        }
    }

    private static volatile String id;

    public static void setId(String value) {
        id = value;
    }

    public static Info getInfo(Context context) throws IOException, AdIdException {
        String current = id;
        if (current == null) {
            throw new AdIdException("Advertising id service is not available.");
        }
        return new Info(current);
    }
}

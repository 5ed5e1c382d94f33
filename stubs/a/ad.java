// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import java.io.IOException;

import okhttp3.ResponseBody;

/** ResponseBody. */
public class ad {
    private final ResponseBody body;

    ad(ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String d() throws IOException {
        return body.string();
    }
}

// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import okhttp3.MediaType;

/** MediaType. */
public class v {
    final MediaType type;

    v(MediaType type) {
        this.type = type;
    }

    /** parse */
    public static v a(String s) {
        return new v(MediaType.parse(s));
    }
}

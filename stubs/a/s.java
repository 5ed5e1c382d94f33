// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import okhttp3.Headers;

/** Headers. */
public class s {
    final Headers headers;

    s(Headers headers) {
        this.headers = headers;
    }

    /** of */
    public static s a(String... namesAndValues) {
        return new s(Headers.of(namesAndValues));
    }
}

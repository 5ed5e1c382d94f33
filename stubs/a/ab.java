// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import java.io.File;

import okhttp3.RequestBody;

/** RequestBody. */
public class ab {
    final RequestBody body;

    ab(RequestBody body) {
        this.body = body;
    }

    /** create from text; a null type is allowed, as in OkHttp */
    public static ab a(v type, String content) {
        return new ab(RequestBody.create(type == null ? null : type.type, content));
    }

    /** create from a file */
    public static ab a(v type, File file) {
        return new ab(RequestBody.create(type.type, file));
    }
}

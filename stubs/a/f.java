// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import java.io.IOException;

/** Callback. */
public interface f {
    /** onFailure */
    void a(e call, IOException e);

    /** onResponse */
    void a(e call, ac response) throws IOException;
}

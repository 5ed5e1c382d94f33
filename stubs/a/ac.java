// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import okhttp3.Response;

/** Response. */
public class ac {
    private final Response response;

    ac(Response response) {
        this.response = response;
    }

    /** request */
    public aa a() {
        return new aa(response.request());
    }

    /** body */
    public ad e() {
        return new ad(response.body());
    }
}

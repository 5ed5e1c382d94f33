// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import okhttp3.Request;

/** Request. */
public class aa {
    final Request request;

    aa(Request request) {
        this.request = request;
    }

    /** Request.Builder */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** post (a FormBody or a MultipartBody) */
        public a_2 a(ab body) {
            builder.post(body.body);
            return this;
        }

        /** tag */
        public a_2 a(Object tag) {
            builder.tag(tag);
            return this;
        }

        /** build */
        public aa a() {
            return new aa(builder.build());
        }
    }
}

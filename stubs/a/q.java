// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import okhttp3.FormBody;

/** FormBody. */
public class q extends ab {
    q(FormBody body) {
        super(body);
    }

    /** FormBody.Builder */
    public static class a_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        /** add */
        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build */
        public q a() {
            return new q(builder.build());
        }
    }
}

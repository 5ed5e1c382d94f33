// Stand-in for the renamed OkHttp 3 classes the app was built against: hands each call on to okhttp3 (OkHttp 3.14.9).
package a;

import okhttp3.MultipartBody;

/** MultipartBody. */
public class w extends ab {
    /** FORM */
    public static final v e = new v(MultipartBody.FORM);

    w(MultipartBody body) {
        super(body);
    }

    /** MultipartBody.Builder */
    public static class a_2 {
        private final MultipartBody.Builder builder;

        public a_2(String boundary) {
            builder = new MultipartBody.Builder(boundary);
        }

        /** setType */
        public a_2 a(v type) {
            builder.setType(type.type);
            return this;
        }

        /** addPart */
        public a_2 a(s headers, ab body) {
            builder.addPart(headers.headers, body.body);
            return this;
        }

        /** build */
        public w a() {
            return new w(builder.build());
        }
    }
}

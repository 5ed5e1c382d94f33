/* Stand-in for libcodec (the player's video/audio codecs and its FFMPEG file player; the
 * vendor's native library can't be had here). No real decoding: the decoder reads the picture
 * size from the stream's own header (H.264 SPS: pic_width_in_mbs, pic_height_in_map_units,
 * frame_mbs_only, cropping; JPEG SOF0-2: height, width) and fills the RGB565 frame from the
 * input, a pattern derived from the slice / scan bytes.
 * - DecoderNal / DecoderNal2: one or more units (H.264 with start codes, or a whole JPEG);
 *   returns the frame bytes written when a slice (NAL 1 or 5) or a JPEG gave a picture, 0 for
 *   units without one (SPS, PPS, SEI, nothing), -1 for a picture whose size is not yet known.
 * - InitPlayer / Play / Stop (PLAYER_FFMPEG): InitPlayer reads the file (a path or file: URL)
 *   and takes the size from its SPS; Play fills the buffer from getBuffer() for each slice after
 *   the SPS and calls displayBuffer(), 25 frames a second, until the end or Stop.
 *   InitPlayer("pipe", ...) readies the decoder from the first unit of a stream (RTMP).
 * - allocNativeBuffer / freeNativeBuffer: malloc / free behind a direct ByteBuffer.
 * - Audio and video encoders / audio decoder: copy their input. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "net.h"

#define JNI(name) Java_norrira_video_VideoMiniPlayer_##name

static int dec_type = 1;        /* 1 H.264, 2 MJPEG */
static int pic_w, pic_h;        /* picture size from the stream's header */
static volatile int player_stop;
static unsigned char *file_data;
static int file_len;

/* ---- bits of an H.264 SPS ---- */

typedef struct {
    const unsigned char *p;
    int len, pos, err;
} bits;

static unsigned u(bits *b, int n)
{
    unsigned v = 0;
    while (n--) {
        if (b->pos >= b->len * 8) {
            b->err = 1;
            return 0;
        }
        v = v << 1 | ((b->p[b->pos >> 3] >> (7 - (b->pos & 7))) & 1);
        b->pos++;
    }
    return v;
}

static unsigned ue(bits *b) /* exp-Golomb */
{
    int zeros = 0;
    while (!u(b, 1)) {
        if (b->err || ++zeros > 31) {
            b->err = 1;
            return 0;
        }
    }
    return zeros ? (1u << zeros) - 1 + u(b, zeros) : 0;
}

static int se(bits *b)
{
    unsigned k = ue(b);
    return (k & 1) ? (int)((k + 1) / 2) : -(int)(k / 2);
}

/* nal: the unit after its start code (header byte first) */
static int parse_sps(const unsigned char *nal, int len, int *w, int *h)
{
    unsigned char rbsp[1024];
    int i, j, n = 0, zeros = 0;
    int profile, chroma = 1, separate = 0, poc, wmbs, hmap, frame_mbs_only;
    int cl = 0, cr = 0, ct = 0, cb = 0, cux, cuy;
    bits b;

    for (i = 1; i < len && n < (int)sizeof rbsp; i++) { /* drop emulation prevention bytes */
        if (zeros >= 2 && nal[i] == 3) {
            zeros = 0;
            continue;
        }
        zeros = nal[i] == 0 ? zeros + 1 : 0;
        rbsp[n++] = nal[i];
    }
    b.p = rbsp;
    b.len = n;
    b.pos = b.err = 0;

    profile = u(&b, 8);
    u(&b, 16);                  /* constraint flags, level_idc */
    ue(&b);                     /* seq_parameter_set_id */
    if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
            || profile == 83 || profile == 86 || profile == 118 || profile == 128
            || profile == 138 || profile == 139 || profile == 134 || profile == 135) {
        chroma = ue(&b);
        if (chroma == 3)
            separate = u(&b, 1);
        ue(&b);                 /* bit_depth_luma_minus8 */
        ue(&b);                 /* bit_depth_chroma_minus8 */
        u(&b, 1);               /* qpprime_y_zero_transform_bypass_flag */
        if (u(&b, 1)) {         /* seq_scaling_matrix_present_flag */
            for (i = 0; i < (chroma != 3 ? 8 : 12) && !b.err; i++) {
                if (u(&b, 1)) {
                    int size = i < 6 ? 16 : 64, last = 8, next = 8;
                    for (j = 0; j < size && !b.err; j++) {
                        if (next != 0)
                            next = (last + se(&b) + 256) % 256;
                        last = next == 0 ? last : next;
                    }
                }
            }
        }
    }
    ue(&b);                     /* log2_max_frame_num_minus4 */
    poc = ue(&b);
    if (poc == 0) {
        ue(&b);                 /* log2_max_pic_order_cnt_lsb_minus4 */
    } else if (poc == 1) {
        unsigned cycle;
        u(&b, 1);
        se(&b);
        se(&b);
        cycle = ue(&b);
        for (i = 0; i < (int)cycle && !b.err; i++)
            se(&b);
    }
    ue(&b);                     /* max_num_ref_frames */
    u(&b, 1);                   /* gaps_in_frame_num_value_allowed_flag */
    wmbs = ue(&b) + 1;
    hmap = ue(&b) + 1;
    frame_mbs_only = u(&b, 1);
    if (!frame_mbs_only)
        u(&b, 1);               /* mb_adaptive_frame_field_flag */
    u(&b, 1);                   /* direct_8x8_inference_flag */
    if (u(&b, 1)) {             /* frame_cropping_flag */
        cl = ue(&b);
        cr = ue(&b);
        ct = ue(&b);
        cb = ue(&b);
    }
    if (b.err)
        return -1;
    if (separate || chroma == 0) {
        cux = 1;
        cuy = 2 - frame_mbs_only;
    } else {
        cux = chroma == 3 ? 1 : 2;
        cuy = (chroma == 1 ? 2 : 1) * (2 - frame_mbs_only);
    }
    *w = wmbs * 16 - cux * (cl + cr);
    *h = (2 - frame_mbs_only) * hmap * 16 - cuy * (ct + cb);
    return (*w > 0 && *h > 0) ? 0 : -1;
}

/* ---- units and pictures ---- */

/* Next NAL unit from *pos: returns its offset after the start code and its length in *ulen
 * (zero bytes before the following start code dropped), -1 at the end. A buffer without any
 * start code is one unit. */
static int next_unit(const unsigned char *d, int len, int *pos, int *ulen)
{
    int sc = find_start(d, len, *pos), start, next, end;

    if (sc < 0) {
        if (*pos != 0 || len <= 0)
            return -1;
        *pos = *ulen = len;
        return 0;
    }
    start = sc + 3;
    next = find_start(d, len, start);
    end = next < 0 ? len : next;
    if (next >= 0)
        while (end > start && d[end - 1] == 0)
            end--;
    *ulen = end - start;
    *pos = next < 0 ? len : next;
    return start;
}

/* RGB565 frame of w x h from the data: a pattern seeded by the bytes' FNV-1a hash */
static int fill(unsigned char *out, long cap, int w, int h, const unsigned char *data, int len)
{
    unsigned seed = 2166136261u;
    long i, n = (long)w * h;
    int x, y;

    for (i = 0; i < len; i++)
        seed = (seed ^ data[i]) * 16777619u;
    if (n * 2 > cap)
        n = cap / 2;
    for (i = 0; i < n; i++) {
        unsigned r, g, b, v;
        x = i % w;
        y = i / w;
        r = (seed + x / 8) & 31;
        g = ((seed >> 5) + y / 8) & 63;
        b = ((seed >> 11) + (x + y) / 16) & 31;
        v = r << 11 | g << 5 | b;
        out[2 * i] = v;
        out[2 * i + 1] = v >> 8;
    }
    return (int)(n * 2);
}

static void take_sps(const unsigned char *nal, int len)
{
    int w, h;
    if (parse_sps(nal, len, &w, &h) == 0) {
        pic_w = w;
        pic_h = h;
    }
}

static int decode_h264(const unsigned char *d, int len, unsigned char *out, long cap)
{
    int pos = 0, ulen, start, ret = 0;

    while ((start = next_unit(d, len, &pos, &ulen)) >= 0) {
        int type;
        if (ulen <= 0)
            continue;
        type = d[start] & 0x1F;
        if (type == 7)
            take_sps(d + start, ulen);
        else if (type == 1 || type == 5)
            ret = pic_w > 0 ? fill(out, cap, pic_w, pic_h, d + start, ulen) : -1;
    }
    return ret;
}

static int decode_jpeg(const unsigned char *d, int len, unsigned char *out, long cap)
{
    int i = 2, w = 0, h = 0;

    if (len < 4 || d[0] != 0xFF || d[1] != 0xD8)
        return -1;
    while (i + 3 < len && d[i] == 0xFF) {
        int marker = d[i + 1], seglen;
        if (marker == 0xFF) {           /* fill byte */
            i++;
            continue;
        }
        if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
            i += 2;
            continue;
        }
        seglen = d[i + 2] << 8 | d[i + 3];
        if (marker >= 0xC0 && marker <= 0xC2 && i + 8 < len) { /* SOF0-2 */
            h = d[i + 5] << 8 | d[i + 6];
            w = d[i + 7] << 8 | d[i + 8];
        }
        i += 2 + seglen;
        if (marker == 0xDA)             /* SOS: the scan data follows */
            break;
    }
    if (w <= 0 || h <= 0 || i > len)
        return -1;
    pic_w = w;
    pic_h = h;
    return fill(out, cap, w, h, d + i, len - i);
}

static jint decode(JNIEnv *env, jbyteArray inBuf, jint inLen, jbyteArray outBuf,
        jintArray width, jintArray height, int type)
{
    unsigned char *in, *out;
    long cap = (*env)->GetArrayLength(env, outBuf);
    int ret;

    if (inLen <= 0)
        return 0;
    if (inLen > (*env)->GetArrayLength(env, inBuf))
        inLen = (*env)->GetArrayLength(env, inBuf);
    in = (*env)->GetPrimitiveArrayCritical(env, inBuf, NULL);
    out = (*env)->GetPrimitiveArrayCritical(env, outBuf, NULL);
    ret = type == 2 ? decode_jpeg(in, inLen, out, cap) : decode_h264(in, inLen, out, cap);
    (*env)->ReleasePrimitiveArrayCritical(env, outBuf, out, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, inBuf, in, JNI_ABORT);
    if (pic_w > 0) {
        jint w = pic_w, h = pic_h;
        (*env)->SetIntArrayRegion(env, width, 0, 1, &w);
        (*env)->SetIntArrayRegion(env, height, 0, 1, &h);
    }
    return ret;
}

/* ---- decoder ---- */

JNIEXPORT jint JNICALL JNI(InitDecoder)(JNIEnv *env, jobject thiz, jint type, jint width,
        jint height, jstring packageName, jobject context)
{
    if (type != 1 && type != 2)
        return -1;
    dec_type = type;
    pic_w = pic_h = 0;
    return 0;
}

JNIEXPORT jint JNICALL JNI(ResetDecoder)(JNIEnv *env, jobject thiz, jint width, jint height)
{
    return 0;
}

JNIEXPORT jint JNICALL JNI(UninitDecoder)(JNIEnv *env, jobject thiz)
{
    pic_w = pic_h = 0;
    return 0;
}

JNIEXPORT jint JNICALL JNI(DecoderNal)(JNIEnv *env, jobject thiz, jbyteArray inBuf, jint inLen,
        jbyteArray outBuf, jintArray width, jintArray height)
{
    return decode(env, inBuf, inLen, outBuf, width, height, dec_type);
}

/* RTMP frames: H.264 */
JNIEXPORT jint JNICALL JNI(DecoderNal2)(JNIEnv *env, jobject thiz, jbyteArray inBuf, jint inLen,
        jbyteArray outBuf, jintArray width, jintArray height)
{
    return decode(env, inBuf, inLen, outBuf, width, height, 1);
}

/* ---- PLAYER_FFMPEG ---- */

JNIEXPORT jint JNICALL JNI(InitPlayer)(JNIEnv *env, jobject thiz, jstring filename,
        jintArray width, jintArray height, jstring packageName, jobject context,
        jbyteArray pipe, jint len)
{
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL), *path = name;
    int ret = 0;

    player_stop = 0;
    dec_type = 1;
    pic_w = pic_h = 0;
    free(file_data);
    file_data = NULL;
    if (strcmp(name, "pipe") == 0) { /* first unit of a stream */
        if (pipe != NULL && len > 0) {
            unsigned char *in = (*env)->GetPrimitiveArrayCritical(env, pipe, NULL);
            decode_h264(in, len, NULL, 0);
            (*env)->ReleasePrimitiveArrayCritical(env, pipe, in, JNI_ABORT);
        }
    } else {
        FILE *f;
        if (strncmp(path, "file:", 5) == 0)
            path += strncmp(path, "file://", 7) == 0 ? 7 : 5;
        f = fopen(path, "rb");
        if (f != NULL && fseek(f, 0, SEEK_END) == 0 && (file_len = ftell(f)) > 0) {
            rewind(f);
            file_data = malloc(file_len);
            if (fread(file_data, 1, file_len, f) != (size_t)file_len) {
                free(file_data);
                file_data = NULL;
            }
        }
        if (f != NULL)
            fclose(f);
        if (file_data != NULL)
            decode_h264(file_data, file_len, NULL, 0);
        ret = pic_w > 0 ? 0 : -1;
    }
    if (pic_w > 0) {
        jint w = pic_w, h = pic_h;
        (*env)->SetIntArrayRegion(env, width, 0, 1, &w);
        (*env)->SetIntArrayRegion(env, height, 0, 1, &h);
    }
    (*env)->ReleaseStringUTFChars(env, filename, name);
    return ret;
}

/* returns the number of frames shown */
JNIEXPORT jint JNICALL JNI(Play)(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID getBuffer = (*env)->GetMethodID(env, cls, "getBuffer", "()Ljava/nio/ByteBuffer;");
    jmethodID displayBuffer = (*env)->GetMethodID(env, cls, "displayBuffer", "()V");
    int pos = 0, ulen, start, frames = 0;

    if (file_data == NULL)
        return -1;
    pic_w = pic_h = 0; /* no picture before the file's SPS */
    while (!player_stop && (start = next_unit(file_data, file_len, &pos, &ulen)) >= 0) {
        int type = ulen > 0 ? file_data[start] & 0x1F : 0;
        if (type == 7) {
            take_sps(file_data + start, ulen);
        } else if ((type == 1 || type == 5) && pic_w > 0) {
            jobject buf = (*env)->CallObjectMethod(env, thiz, getBuffer);
            if ((*env)->ExceptionCheck(env))
                break;
            if (buf != NULL) {
                unsigned char *addr = (*env)->GetDirectBufferAddress(env, buf);
                jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
                if (addr != NULL)
                    fill(addr, cap, pic_w, pic_h, file_data + start, ulen);
                (*env)->DeleteLocalRef(env, buf);
            }
            (*env)->CallVoidMethod(env, thiz, displayBuffer);
            if ((*env)->ExceptionCheck(env))
                break;
            frames++;
            usleep(40000);
        }
    }
    free(file_data);
    file_data = NULL;
    return frames;
}

JNIEXPORT jint JNICALL JNI(Stop)(JNIEnv *env, jobject thiz)
{
    player_stop = 1;
    return 0;
}

JNIEXPORT jobject JNICALL JNI(allocNativeBuffer)(JNIEnv *env, jobject thiz, jlong size)
{
    void *p = malloc(size > 0 ? size : 1);
    return p ? (*env)->NewDirectByteBuffer(env, p, size) : NULL;
}

JNIEXPORT void JNICALL JNI(freeNativeBuffer)(JNIEnv *env, jobject thiz, jobject buffer)
{
    free((*env)->GetDirectBufferAddress(env, buffer));
}

/* ---- audio and the publisher's video encoder: the data passes through ---- */

static jint copy(JNIEnv *env, jbyteArray in, jint len, jbyteArray out)
{
    jbyte *data;

    if (len > (*env)->GetArrayLength(env, in))
        len = (*env)->GetArrayLength(env, in);
    if (len > (*env)->GetArrayLength(env, out))
        len = (*env)->GetArrayLength(env, out);
    if (len <= 0)
        return 0;
    data = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, data);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    return len;
}

JNIEXPORT jint JNICALL JNI(InitAudioDecoder)(JNIEnv *env, jobject thiz, jint audiotype,
        jstring packageName, jobject context)
{
    return 0;
}

JNIEXPORT jint JNICALL JNI(DecoderAudio)(JNIEnv *env, jobject thiz, jbyteArray inBuf, jint inLen,
        jbyteArray outBuf)
{
    return copy(env, inBuf, inLen, outBuf);
}

JNIEXPORT jint JNICALL JNI(UninitAudioDecoder)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL JNI(InitAudioEncoder)(JNIEnv *env, jobject thiz, jint audiotype) { return 0; }

JNIEXPORT jint JNICALL JNI(EncodeAudio)(JNIEnv *env, jobject thiz, jint encoderType,
        jbyteArray buf, jint len, jbyteArray output)
{
    return copy(env, buf, len, output);
}

JNIEXPORT jint JNICALL JNI(UninitAudioEncoder)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL JNI(InitVideoEncoder)(JNIEnv *env, jclass cls, jint encoderType) { return 0; }

JNIEXPORT jint JNICALL JNI(EncodeVideo)(JNIEnv *env, jclass cls, jint encoderType, jbyteArray yuv,
        jint len, jbyteArray h264, jint width, jint height)
{
    return copy(env, yuv, len, h264);
}

JNIEXPORT jint JNICALL JNI(UninitVideoEncoder)(JNIEnv *env, jclass cls) { return 0; }

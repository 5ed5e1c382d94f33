/* Stand-in for libcellcomvideo (the player's stream sources, protocols and talk requests; the
 * vendor's native library can't be had here).
 * - private: / mjpeg: (InitPrivate, InitMJPEG) and rtsp: (RTSPInit) read plain bytes from the
 *   TCP address in the URL on a receiver thread; buffer: takes what FillBuffer (WriteBuffer) is
 *   given. RcvVideoBuf / RTSPRcv hand the bytes out in arrival order with type 0x301 (private
 *   and rtsp: as received, for the Java side to split into NAL units; mjpeg: one JPEG, SOI to
 *   EOI, per call), 0 when nothing is waiting; once the peer has closed and everything is
 *   handed out, they return -1 with type 1 (the Java side's broken pipe). FillBuffer with a
 *   negative size marks the end of a fed stream the same way (librtmp uses it).
 * - QueryVideoQueueSize / RTSPQueryQueueSize: pieces waiting; NextTime / RTSPNextTime: arrival
 *   time (ms) of the next piece. Flow: bytes received by the current stream, QueryFlow in
 *   bytes, RTSPQueryFlow in thousands of bytes (the Java side multiplies it by 1000).
 * - Audio, heartbeats, talk requests and the RTSP server: no audio arrives, the requests
 *   answer success. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "net.h"

#define JNI(name) Java_norrira_video_VideoMiniPlayer_##name

typedef struct piece {
    struct piece *next;
    int len, off;
    long long time;
    unsigned char data[];
} piece;

typedef struct {
    pthread_mutex_t lock;   /* queue and flags */
    pthread_mutex_t ctl;    /* start / stop */
    piece *head, *tail;
    int count;
    int fd, running, stopping, closed, active, mjpeg;
    pthread_t thread;
    unsigned char *acc;     /* mjpeg: bytes of the frame being gathered */
    int acc_len, acc_cap;
} source;

static source priv = { PTHREAD_MUTEX_INITIALIZER, PTHREAD_MUTEX_INITIALIZER, .fd = -1 };
static source rtsp = { PTHREAD_MUTEX_INITIALIZER, PTHREAD_MUTEX_INITIALIZER, .fd = -1 };
static long long flow; /* bytes received by the current stream */

static void push(source *s, const unsigned char *data, int len)
{
    piece *p = malloc(sizeof(piece) + len);
    p->next = NULL;
    p->len = len;
    p->off = 0;
    p->time = now_ms();
    memcpy(p->data, data, len);
    pthread_mutex_lock(&s->lock);
    if (s->tail)
        s->tail->next = p;
    else
        s->head = p;
    s->tail = p;
    s->count++;
    pthread_mutex_unlock(&s->lock);
}

/* mjpeg: queues each whole JPEG (FF D8 ... FF D9) */
static void gather_jpeg(source *s, const unsigned char *data, int len)
{
    int i, start = -1;

    if (s->acc_len + len > s->acc_cap) {
        s->acc_cap = (s->acc_len + len) * 2;
        s->acc = realloc(s->acc, s->acc_cap);
    }
    memcpy(s->acc + s->acc_len, data, len);
    s->acc_len += len;
    for (i = 0; i + 1 < s->acc_len; i++) {
        if (s->acc[i] != 0xFF)
            continue;
        if (start < 0 && s->acc[i + 1] == 0xD8) {
            start = i;
        } else if (start >= 0 && s->acc[i + 1] == 0xD9) {
            push(s, s->acc + start, i + 2 - start);
            memmove(s->acc, s->acc + i + 2, s->acc_len - i - 2);
            s->acc_len -= i + 2;
            i = -1;
            start = -1;
        }
    }
    if (start < 0 && s->acc_len > 1) { /* nothing begun: keep only a possible FF */
        s->acc[0] = s->acc[s->acc_len - 1];
        s->acc_len = 1;
    } else if (start > 0) {
        memmove(s->acc, s->acc + start, s->acc_len - start);
        s->acc_len -= start;
    }
}

static void *receive(void *arg)
{
    source *s = arg;
    unsigned char buf[32768];
    ssize_t n;

    while ((n = recv(s->fd, buf, sizeof buf, 0)) > 0) {
        __atomic_add_fetch(&flow, n, __ATOMIC_RELAXED);
        if (s->mjpeg)
            gather_jpeg(s, buf, (int)n);
        else
            push(s, buf, (int)n);
    }
    pthread_mutex_lock(&s->lock);
    if (!s->stopping)
        s->closed = 1;
    pthread_mutex_unlock(&s->lock);
    return NULL;
}

/* closes the connection, empties the queue */
static void source_stop(source *s)
{
    piece *p;

    pthread_mutex_lock(&s->ctl);
    pthread_mutex_lock(&s->lock);
    s->stopping = 1;
    pthread_mutex_unlock(&s->lock);
    if (s->running) {
        shutdown(s->fd, SHUT_RDWR);
        pthread_join(s->thread, NULL);
        s->running = 0;
    }
    if (s->fd >= 0)
        close(s->fd);
    s->fd = -1;
    pthread_mutex_lock(&s->lock);
    while ((p = s->head) != NULL) {
        s->head = p->next;
        free(p);
    }
    s->tail = NULL;
    s->count = 0;
    s->stopping = s->closed = s->active = 0;
    s->acc_len = 0;
    pthread_mutex_unlock(&s->lock);
    pthread_mutex_unlock(&s->ctl);
}

static int source_start(source *s, const char *host, int port, int mjpeg)
{
    int fd;

    source_stop(s);
    fd = net_connect(host, port);
    if (fd < 0)
        return -1;
    pthread_mutex_lock(&s->ctl);
    s->fd = fd;
    s->mjpeg = mjpeg;
    s->active = 1;
    __atomic_store_n(&flow, 0, __ATOMIC_RELAXED);
    s->running = pthread_create(&s->thread, NULL, receive, s) == 0;
    pthread_mutex_unlock(&s->ctl);
    return s->running ? 0 : -1;
}

static jint source_rcv(JNIEnv *env, source *s, jbyteArray buffer, jintArray type, jlongArray current)
{
    jint cap = (*env)->GetArrayLength(env, buffer), n = 0, t = 0;
    jlong time = 0;
    piece *p;

    pthread_mutex_lock(&s->lock);
    if ((p = s->head) != NULL) {
        n = p->len - p->off < cap ? p->len - p->off : cap;
        (*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *)p->data + p->off);
        p->off += n;
        t = 0x301;
        time = p->time;
        if (p->off == p->len) {
            s->head = p->next;
            if (s->head == NULL)
                s->tail = NULL;
            s->count--;
            free(p);
        }
    } else if (s->closed) {
        s->closed = 0;
        n = -1;
        t = 1;
    }
    pthread_mutex_unlock(&s->lock);
    if (t != 0) {
        (*env)->SetIntArrayRegion(env, type, 0, 1, &t);
        (*env)->SetLongArrayRegion(env, current, 0, 1, &time);
    }
    return n;
}

static jint next_time(JNIEnv *env, source *s, jlongArray next)
{
    jint ret = 0;
    jlong time;

    pthread_mutex_lock(&s->lock);
    if (s->head != NULL) {
        time = s->head->time;
        (*env)->SetLongArrayRegion(env, next, 0, 1, &time);
        ret = 1;
    }
    pthread_mutex_unlock(&s->lock);
    return ret;
}

static jint queue_size(source *s)
{
    jint n;

    pthread_mutex_lock(&s->lock);
    n = s->count;
    pthread_mutex_unlock(&s->lock);
    return n;
}

/* ---- private: / mjpeg: / buffer: ---- */

JNIEXPORT jint JNICALL JNI(InitPrivate)(JNIEnv *env, jobject thiz, jstring ip, jint port,
        jstring user, jstring passwd, jstring packageName, jobject context)
{
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    jint ret = source_start(&priv, host, port, 0);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    return ret;
}

JNIEXPORT jint JNICALL JNI(InitMJPEG)(JNIEnv *env, jobject thiz, jstring ip, jint port,
        jstring user, jstring passwd, jstring packageName)
{
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    jint ret = source_start(&priv, host, port, 1);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    return ret;
}

JNIEXPORT jint JNICALL JNI(ExitPrivate)(JNIEnv *env, jobject thiz)
{
    source_stop(&priv);
    return 0;
}

JNIEXPORT jint JNICALL JNI(FillBuffer)(JNIEnv *env, jobject thiz, jbyteArray in, jint size)
{
    jbyte *data;

    if (size < 0) { /* end of the fed stream */
        pthread_mutex_lock(&priv.lock);
        priv.closed = 1;
        pthread_mutex_unlock(&priv.lock);
        return 0;
    }
    if (size > (*env)->GetArrayLength(env, in))
        size = (*env)->GetArrayLength(env, in);
    if (size == 0)
        return 0;
    pthread_mutex_lock(&priv.lock);
    if (!priv.active) { /* first bytes of a new buffer: stream */
        priv.active = 1;
        __atomic_store_n(&flow, 0, __ATOMIC_RELAXED);
    }
    pthread_mutex_unlock(&priv.lock);
    data = (*env)->GetByteArrayElements(env, in, NULL);
    push(&priv, (unsigned char *)data, size);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    __atomic_add_fetch(&flow, size, __ATOMIC_RELAXED);
    return size;
}

JNIEXPORT jint JNICALL JNI(RcvVideoBuf)(JNIEnv *env, jobject thiz, jbyteArray buffer,
        jintArray type, jlongArray current)
{
    return source_rcv(env, &priv, buffer, type, current);
}

JNIEXPORT jint JNICALL JNI(NextTime)(JNIEnv *env, jobject thiz, jlongArray next)
{
    return next_time(env, &priv, next);
}

JNIEXPORT jint JNICALL JNI(QueryVideoQueueSize)(JNIEnv *env, jobject thiz)
{
    return queue_size(&priv);
}

JNIEXPORT jdouble JNICALL JNI(QueryFlow)(JNIEnv *env, jobject thiz)
{
    return (jdouble)__atomic_load_n(&flow, __ATOMIC_RELAXED);
}

/* ---- rtsp: / httprtsp: ---- */

JNIEXPORT jint JNICALL JNI(RTSPInit)(JNIEnv *env, jobject thiz, jstring sdp, jint port,
        jstring packageName, jobject context)
{
    const char *url = (*env)->GetStringUTFChars(env, sdp, NULL);
    char host[256];
    int p = net_parse_url(url, host, sizeof host, port > 0 ? port : 554);
    jint ret = p > 0 ? source_start(&rtsp, host, p, 0) : -1;
    (*env)->ReleaseStringUTFChars(env, sdp, url);
    return ret;
}

JNIEXPORT jint JNICALL JNI(RTSPRcv)(JNIEnv *env, jobject thiz, jbyteArray buffer,
        jintArray type, jlongArray current)
{
    return source_rcv(env, &rtsp, buffer, type, current);
}

JNIEXPORT jint JNICALL JNI(RTSPNextTime)(JNIEnv *env, jobject thiz, jlongArray next)
{
    return next_time(env, &rtsp, next);
}

JNIEXPORT jint JNICALL JNI(RTSPQueryQueueSize)(JNIEnv *env, jobject thiz)
{
    return queue_size(&rtsp);
}

JNIEXPORT jdouble JNICALL JNI(RTSPQueryFlow)(JNIEnv *env, jobject thiz)
{
    return __atomic_load_n(&flow, __ATOMIC_RELAXED) / 1000.0;
}

JNIEXPORT jint JNICALL JNI(RTSPExit)(JNIEnv *env, jobject thiz)
{
    source_stop(&rtsp);
    return 0;
}

JNIEXPORT jint JNICALL JNI(RTSPServerStart)(JNIEnv *env, jobject thiz)
{
    return 0;
}

/* ---- audio, heartbeats, talk: no audio arrives, requests succeed ---- */

JNIEXPORT jint JNICALL JNI(RcvAudioBuf)(JNIEnv *env, jobject thiz, jbyteArray buffer,
        jintArray type, jlongArray current)
{
    return 0;
}

JNIEXPORT jint JNICALL JNI(SendHeartBeat)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL JNI(SendMJPEGHeartBeat)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL JNI(SendReqAudioStream)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL JNI(SendMJPEGReqAudioStream)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL JNI(SendCancelAudioStream)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL JNI(SendMJPEGReqCancelAudioStream)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL JNI(SendReqTalk)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL JNI(SendCancelTalk)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL JNI(SendAudioStream)(JNIEnv *env, jobject thiz, jbyteArray buffer, jint length)
{
    return 0;
}

/* Stand-in for librtmp (the player's RTMP client and publisher; the vendor's native library
 * can't be had here). RTMPPlay reads the stream as plain bytes from the TCP address in the
 * rtmp: URL (port 1935 when none is given), cuts it into whole H.264 units at the start codes,
 * as RTMP messages carry them, and hands each one (with a 4-byte start code) to the player's
 * FillBuffer, where the player's PrivateThread reads it through RcvVideoBuf. When the peer
 * closes (or cannot be reached) it calls FillBuffer(null, -1), which the player reports as a
 * network error. RTMPStop ends RTMPPlay and empties the player's queue (ExitPrivate). The
 * publisher calls answer success. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "net.h"

#define JNI(name) Java_norrira_video_VideoMiniPlayer_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t done = PTHREAD_COND_INITIALIZER;
static int play_fd = -1, playing, stopping;

static void fill_buffer(JNIEnv *env, jobject thiz, jmethodID fillBuffer,
        const unsigned char *unit, int len)
{
    static const jbyte start_code[4] = { 0, 0, 0, 1 };
    jbyteArray arr = (*env)->NewByteArray(env, len + 4);

    (*env)->SetByteArrayRegion(env, arr, 0, 4, start_code);
    (*env)->SetByteArrayRegion(env, arr, 4, len, (const jbyte *)unit);
    (*env)->CallIntMethod(env, thiz, fillBuffer, arr, len + 4);
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT jint JNICALL JNI(RTMPPlay)(JNIEnv *env, jobject thiz, jstring sdp)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID fillBuffer = (*env)->GetMethodID(env, cls, "FillBuffer", "([BI)I");
    const char *url = (*env)->GetStringUTFChars(env, sdp, NULL);
    char host[256];
    int port = net_parse_url(url, host, sizeof host, 1935), fd = port > 0 ? net_connect(host, port) : -1;
    unsigned char *acc = NULL;
    int len = 0, cap = 0, end, sc, next, stopped;
    ssize_t n;

    (*env)->ReleaseStringUTFChars(env, sdp, url);
    pthread_mutex_lock(&lock);
    play_fd = fd;
    playing = 1;
    pthread_mutex_unlock(&lock);

    while (fd >= 0) {
        if (len + 65536 > cap) {
            cap = (len + 65536) * 2;
            acc = realloc(acc, cap);
        }
        n = recv(fd, acc + len, 65536, 0);
        if (n <= 0)
            break;
        len += n;
        /* every unit followed by another start code is whole */
        while ((sc = find_start(acc, len, 0)) >= 0 && (next = find_start(acc, len, sc + 3)) >= 0) {
            for (end = next; end > sc + 3 && acc[end - 1] == 0; end--)
                ;
            if (end > sc + 3)
                fill_buffer(env, thiz, fillBuffer, acc + sc + 3, end - sc - 3);
            memmove(acc, acc + next, len - next);
            len -= next;
        }
    }

    pthread_mutex_lock(&lock);
    stopped = stopping;
    pthread_mutex_unlock(&lock);
    if (!stopped) { /* the peer closed: the last unit is whole, then the end */
        if ((sc = find_start(acc, len, 0)) >= 0 && len > sc + 3)
            fill_buffer(env, thiz, fillBuffer, acc + sc + 3, len - sc - 3);
        (*env)->CallIntMethod(env, thiz, fillBuffer, NULL, -1);
    }
    free(acc);
    if (fd >= 0)
        close(fd);
    pthread_mutex_lock(&lock);
    play_fd = -1;
    playing = 0;
    pthread_cond_broadcast(&done);
    pthread_mutex_unlock(&lock);
    return fd >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(RTMPStop)(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);

    pthread_mutex_lock(&lock);
    stopping = 1;
    if (play_fd >= 0)
        shutdown(play_fd, SHUT_RDWR);
    while (playing)
        pthread_cond_wait(&done, &lock);
    stopping = 0;
    pthread_mutex_unlock(&lock);
    (*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, cls, "ExitPrivate", "()I"));
    return 0;
}

/* ---- publisher ---- */

JNIEXPORT jint JNICALL JNI(RTMPInitPublisher)(JNIEnv *env, jclass cls, jstring sdp) { return 0; }

JNIEXPORT jint JNICALL JNI(RTMPPublish)(JNIEnv *env, jclass cls, jbyteArray buffer, jint position)
{
    return 0;
}

JNIEXPORT jint JNICALL JNI(RTMPClosePublisher)(JNIEnv *env, jclass cls) { return 0; }

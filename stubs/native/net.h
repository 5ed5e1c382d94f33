/* Stand-in helpers shared by the player's native stand-ins: TCP connect, host/port from a URL, a
 * millisecond clock, the search for an H.264 start code. */
#ifndef NET_H
#define NET_H

#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

/* Connects to host:port over TCP; returns the socket or -1. */
static inline int net_connect(const char *host, int port)
{
    struct addrinfo hints, *res, *ai;
    char service[16];
    int fd = -1;

    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (port <= 0 || getaddrinfo(host, service, &hints, &res) != 0)
        return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0)
            continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
            break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* "scheme://[user:password@]host[:port][/path]": copies the host, returns the port or defport. */
static inline int net_parse_url(const char *url, char *host, size_t hostlen, int defport)
{
    const char *p = strstr(url, "://"), *end, *at, *colon = NULL;
    size_t n;

    p = p ? p + 3 : url;
    end = p + strcspn(p, "/?#");
    for (at = p; at < end; at++)
        if (*at == '@')
            p = at + 1;
    if (*p == '[') { /* [IPv6] */
        const char *close = memchr(p, ']', end - p);
        if (close == NULL)
            return -1;
        n = close - p - 1;
        p++;
        colon = close[1] == ':' ? close + 1 : NULL;
    } else {
        colon = memchr(p, ':', end - p);
        n = (colon ? colon : end) - p;
    }
    if (n == 0 || n >= hostlen)
        return -1;
    memcpy(host, p, n);
    host[n] = 0;
    return (colon && colon + 1 < end) ? atoi(colon + 1) : defport;
}

static inline long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Index of the next 00 00 01 start code at or after from, or -1. */
static inline int find_start(const unsigned char *d, int len, int from)
{
    int i;
    for (i = from; i + 2 < len; i++)
        if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1)
            return i;
    return -1;
}

#endif

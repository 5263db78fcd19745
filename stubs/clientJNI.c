/* Stands in for the native WAP client stack clientJNI that com.nokia.comm.wap.wps loads: WSP
 * without a session (Get, Post, Reply, Push), WSP sessions (Connect, ConnectReply, Disconnect,
 * Get, Post, Reply, Push, ConfirmedPush) over WTP classes 0-2 (Invoke, Result, Ack, Abort, with
 * a retransmission timer) and the WSP header codec ("Name: value" lines <-> WSP encoding).
 * Datagrams go through the Java Bearer the stack installs: open, close and sendBuffer, and a
 * reader thread calling receiveBuffer. Only the natives that GatewayLoader's paths call; one
 * bearer at a time; no WTLS and no WTP segmentation. Result codes are those of the Java side. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <sys/time.h>

#define MAXC 32
#define MAXS 16
#define MAXT 64
#define MAXQ 100
#define RETRY_MS 2000 /* WTP retransmission interval */
#define MAX_RCR 8     /* retransmissions before a transaction is aborted */
#define BB "Lcom/nokia/comm/wap/wps/ByteBuffer;"
#define BM "Lcom/nokia/comm/wap/wps/BearerMessage;"

enum { K_CONNECT = 1, K_METHOD, K_PUSH };
/* Event.type values */
enum { E_CONNECT_CNF = 1, E_DISCONNECT, E_METHOD_RESULT, E_PUSH, E_CONFIRMED_PUSH, E_ABORT = 9 };

typedef struct dgram { struct dgram *next; int n; unsigned char d[1]; } dgram;
typedef struct { int used, lport, rport, layer; char raddr[64]; dgram *q; } conn_t;
typedef struct { int used, conn, connected; unsigned long sid; int ev[MAXQ][2], head, cnt; } ses_t;
typedef struct {
    int used, ses, kind, tid, tcl, done, acked, tries, status, hn, bn, pn;
    long long sent; unsigned char *pdu, *hdrs, *body;
} trans_t;
typedef struct { unsigned char *d; int n, cap; } out_t;

static JavaVM *vm;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static jobject bearer;
static jclass msgcls;
static int bearer_id, use_codec, next_tid;
static conn_t conns[MAXC];
static ses_t sess[MAXS];
static trans_t trs[MAXT];

/* ---- JNI helpers ---- */
static JNIEnv *jenv(void)
{
    JNIEnv *e;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK)
        (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&e, NULL);
    return e;
}

static jfieldID fid(JNIEnv *e, jobject o, const char *n, const char *s)
{
    jclass c = (*e)->GetObjectClass(e, o);
    jfieldID f = (*e)->GetFieldID(e, c, n, s);
    (*e)->DeleteLocalRef(e, c);
    return f;
}
static int geti(JNIEnv *e, jobject o, const char *n) { return (*e)->GetIntField(e, o, fid(e, o, n, "I")); }
static void seti(JNIEnv *e, jobject o, const char *n, int v)
{
    (*e)->SetIntField(e, o, fid(e, o, n, "I"), v);
}
static jobject geto(JNIEnv *e, jobject o, const char *n, const char *s)
{
    return (*e)->GetObjectField(e, o, fid(e, o, n, s));
}

static unsigned char *bytes(JNIEnv *e, jbyteArray a, int len, int *n)
{
    unsigned char *p = malloc(len + 1);
    if (len > 0) (*e)->GetByteArrayRegion(e, a, 0, len, (jbyte *)p);
    p[len] = 0;
    *n = len;
    return p;
}

/* The bytes in use of a ByteBuffer, NUL-terminated, in malloc'd memory. */
static unsigned char *bbget(JNIEnv *e, jobject b, int *n)
{
    jbyteArray a = b ? geto(e, b, "buf", "[B") : NULL;
    return bytes(e, a, a ? geti(e, b, "len") : 0, n);
}

static void bbset(JNIEnv *e, jobject b, const void *p, int n)
{
    jbyteArray a = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, a, 0, n, p);
    (*e)->SetObjectField(e, b, fid(e, b, "buf", "[B"), a);
    seti(e, b, "len", n);
}
static void bbfield(JNIEnv *e, jobject o, const char *n, const void *p, int len)
{
    bbset(e, geto(e, o, n, BB), p, len);
}

static int bcall(JNIEnv *e, const char *name, const char *sig, ...)
{
    va_list ap;
    jclass c = (*e)->GetObjectClass(e, bearer);
    jmethodID m = (*e)->GetMethodID(e, c, name, sig);
    va_start(ap, sig);
    int r = (*e)->CallIntMethodV(e, bearer, m, ap);
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); r = -1; }
    return r;
}

/* ---- byte output and WSP primitives ---- */
static void put(out_t *o, const void *p, int n)
{
    if (o->n + n + 1 > o->cap) o->d = realloc(o->d, o->cap = (o->n + n + 1) * 2);
    memcpy(o->d + o->n, p, n);
    o->n += n;
    o->d[o->n] = 0;
}
static void put1(out_t *o, int b) { unsigned char c = b; put(o, &c, 1); }
static void puts0(out_t *o, const char *s) { put(o, s, strlen(s)); }
static void putuv(out_t *o, unsigned long v)
{
    unsigned char t[5];
    int i = 5;
    t[--i] = v & 0x7f;
    while (v >>= 7) t[--i] = 0x80 | (v & 0x7f);
    put(o, t + i, 5 - i);
}
static unsigned long uv(const unsigned char **p, const unsigned char *end)
{
    unsigned long v = 0;
    while (*p < end) {
        int b = *(*p)++;
        v = (v << 7) | (b & 0x7f);
        if (!(b & 0x80)) break;
    }
    return v;
}

/* ---- header codec ---- */
static const char *fields[] = { "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language",
    "Accept-Ranges", "Age", "Allow", "Authorization", "Cache-Control", "Connection", "Content-Base",
    "Content-Encoding", "Content-Language", "Content-Length", "Content-Location", "Content-MD5",
    "Content-Range", "Content-Type", "Date", "Etag", "Expires", "From", "Host", "If-Modified-Since",
    "If-Match", "If-None-Match", "If-Range", "If-Unmodified-Since", "Location", "Last-Modified",
    "Max-Forwards", "Pragma", "Proxy-Authenticate", "Proxy-Authorization", "Public", "Range",
    "Referer", "Retry-After", "Server", "Transfer-Encoding", "Upgrade", "User-Agent", "Vary", "Via",
    "Warning", "WWW-Authenticate", "Content-Disposition", "X-Wap-Application-Id",
    "X-Wap-Content-URI", "X-Wap-Initiator-URI", "Accept-Application", "Bearer-Indication",
    "Push-Flag", "Profile", "Profile-Diff", "Profile-Warning", "Expect", "TE", "Trailer",
    "Accept-Charset", "Accept-Encoding", "Cache-Control", "Content-Range", "X-Wap-Tod",
    "Content-ID", "Set-Cookie", "Cookie", "Encoding-Version", "Profile-Warning",
    "Content-Disposition", "X-WAP-Security", "Cache-Control" };
static const char *ctypes[] = { "*/*", "text/*", "text/html", "text/plain", "text/x-hdml",
    "text/x-ttml", "text/x-vCalendar", "text/x-vCard", "text/vnd.wap.wml", "text/vnd.wap.wmlscript",
    "text/vnd.wap.wta-event", "multipart/*", "multipart/mixed", "multipart/form-data",
    "multipart/byteranges", "multipart/alternative", "application/*", "application/java-vm",
    "application/x-www-form-urlencoded", "application/x-hdmlc", "application/vnd.wap.wmlc",
    "application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
    "application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate",
    "application/x-x509-ca-cert", "application/x-x509-user-cert", "image/*", "image/gif",
    "image/jpeg", "image/tiff", "image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*",
    "application/vnd.wap.multipart.mixed", "application/vnd.wap.multipart.form-data",
    "application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative",
    "application/xml", "text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert",
    "application/x-x968-ca-cert", "application/x-x968-user-cert", "text/vnd.wap.si",
    "application/vnd.wap.sic", "text/vnd.wap.sl", "application/vnd.wap.slc", "text/vnd.wap.co",
    "application/vnd.wap.coc", "application/vnd.wap.multipart.related", "application/vnd.wap.sia" };
static const char *cachectl[] = { "no-cache", "no-store", "max-age", "max-stale", "min-fresh",
    "only-if-cached", "public", "private", "no-transform", "must-revalidate", "proxy-revalidate",
    "s-maxage" };
static const struct { int mib; const char *name; } charsets[] = { { 3, "us-ascii" },
    { 4, "iso-8859-1" }, { 106, "utf-8" }, { 1000, "iso-10646-ucs-2" }, { 1015, "utf-16" } };
#define N(a) (int)(sizeof(a) / sizeof(a[0]))

static void putnum(out_t *o, unsigned long v) { char s[24]; sprintf(s, "%lu", v); puts0(o, s); }
static void putname(out_t *o, const char **t, int n, unsigned long v)
{
    if (v < (unsigned long)n) puts0(o, t[v]); else putnum(o, v);
}
static void putcharset(out_t *o, unsigned long mib)
{
    for (int i = 0; i < N(charsets); i++)
        if (charsets[i].mib == (int)mib) { puts0(o, charsets[i].name); return; }
    putnum(o, mib);
}
static void putdate(out_t *o, time_t t)
{
    static const char *wd[] = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    static const char *mo[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
        "Oct", "Nov", "Dec" };
    struct tm tm;
    char s[40];
    gmtime_r(&t, &tm);
    sprintf(s, "%s, %02d %s %d %02d:%02d:%02d GMT", wd[tm.tm_wday], tm.tm_mday, mo[tm.tm_mon],
        tm.tm_year + 1900, tm.tm_hour, tm.tm_min, tm.tm_sec);
    puts0(o, s);
}

/* Text-string or Quoted-string; returns the byte after its NUL. */
static const unsigned char *text(out_t *o, const unsigned char *p, const unsigned char *end)
{
    int quoted = *p == '"';
    if (*p == 0x7f) p++;
    const unsigned char *z = memchr(p, 0, end - p);
    if (!z) z = end;
    put(o, p, z - p);
    if (quoted) put1(o, '"');
    return z < end ? z + 1 : end;
}

/* An Integer-value (Short-integer or Long-integer). */
static unsigned long intval(const unsigned char **p, const unsigned char *end)
{
    unsigned long v = 0;
    int b = *(*p)++;
    if (b & 0x80) return b & 0x7f;
    while (b-- > 0 && *p < end) v = (v << 8) | *(*p)++;
    return v;
}

/* One field value of well-known field f (-1: an application header). */
static const unsigned char *value(out_t *o, int f, const unsigned char *p, const unsigned char *end)
{
    int v = *p;
    int cc = f == 0x08 || f == 0x3d || f == 0x47;
    if (p >= end) return end;
    if (v >= 0x80) {
        p++;
        if (f == 0x00 || f == 0x11) putname(o, ctypes, N(ctypes), v & 0x7f);
        else if (f == 0x01 || f == 0x3b) putcharset(o, v & 0x7f);
        else if (cc) putname(o, cachectl, N(cachectl), v & 0x7f);
        else putnum(o, v & 0x7f);
        return p;
    }
    if (v >= 0x20 || f < 0) return text(o, p, end);
    p++;
    unsigned long len = v == 0x1f ? uv(&p, end) : (unsigned long)v;
    const unsigned char *q = p, *e = len < (unsigned long)(end - p) ? p + len : end;
    if (f == 0x12 || f == 0x14 || f == 0x17 || f == 0x1b || f == 0x1d) { /* dates */
        q--;
        putdate(o, (time_t)intval(&q, e));
    } else if (f == 0x11 || f == 0x00) { /* Content-Type, Accept: media type and parameters */
        if (*q >= 0x80) putname(o, ctypes, N(ctypes), *q++ & 0x7f);
        else q = *q < 0x20 ? (putnum(o, intval(&q, e)), q) : text(o, q, e);
        while (q < e) {
            int pb = *q++;
            puts0(o, "; ");
            if (pb == 0x81) { puts0(o, "charset="); putcharset(o, intval(&q, e)); }
            else if (pb < 0x80) { q = text(o, q - 1, e); put1(o, '='); q = text(o, q, e); }
            else {
                putnum(o, pb & 0x7f);
                put1(o, '=');
                q = *q < 0x20 || *q >= 0x80 ? (putnum(o, intval(&q, e)), q) : text(o, q, e);
            }
        }
    } else if (cc && *q >= 0x80) { /* Cache-Control token with its seconds */
        putname(o, cachectl, N(cachectl), *q++ & 0x7f);
        if (q < e) { put1(o, '='); putnum(o, intval(&q, e)); }
    } else {
        q--;
        putnum(o, intval(&q, e));
    }
    return e;
}

/* WSP headers to "Name: value" lines; with ctype the first field is the content type. */
static void decode_headers(out_t *o, const unsigned char *p, const unsigned char *end, int ctype)
{
    if (!use_codec) { put(o, p, end - p); return; }
    if (ctype && p < end) { puts0(o, "Content-Type: "); p = value(o, 0x11, p, end); put1(o, '\n'); }
    while (p < end) {
        int b = *p;
        if (b == 0x7f || b < 0x20) { p += b == 0x7f ? 2 : 1; continue; } /* code page shifts */
        if (b >= 0x80) {
            p++;
            putname(o, fields, N(fields), b & 0x7f);
            puts0(o, ": ");
            p = value(o, b & 0x7f, p, end);
        } else {
            p = text(o, p, end);
            puts0(o, ": ");
            p = value(o, -1, p, end);
        }
        put1(o, '\n');
    }
}

/* "Name: value" lines to WSP: a content type first when ctype, others as application headers. */
static void encode_headers(out_t *o, const unsigned char *h, int n, int ctype)
{
    if (!use_codec) { put(o, h, n); return; }
    out_t rest = { 0 };
    const char *ct = "application/octet-stream";
    char *s = strndup((const char *)h, n), *save, *line;
    for (line = strtok_r(s, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
        char *colon = strchr(line, ':'), *v;
        if (!colon) continue;
        *colon = 0;
        for (v = colon + 1; *v == ' ' || *v == '\t'; v++) ;
        if (!strcasecmp(line, "Content-Type")) { ct = v; continue; }
        put(&rest, line, strlen(line) + 1);
        put(&rest, v, strlen(v) + 1);
    }
    if (ctype) {
        int i;
        for (i = 0; i < N(ctypes) && strcasecmp(ctypes[i], ct); i++) ;
        if (i < N(ctypes)) put1(o, 0x80 | i); else put(o, ct, strlen(ct) + 1);
    }
    if (rest.n) put(o, rest.d, rest.n);
    free(rest.d);
    free(s);
}

/* A WSP Get or Post PDU (without the TID byte) from method, uri, header lines and body. */
static void method_pdu(out_t *o, int method, unsigned char *uri, int un, unsigned char *h, int hn,
    unsigned char *body, int bn)
{
    out_t hd = { 0 };
    encode_headers(&hd, h, hn, method >= 0x60);
    put1(o, method);
    putuv(o, un);
    if (method >= 0x60) putuv(o, hd.n);
    put(o, uri, un);
    put(o, hd.d, hd.n);
    put(o, body, bn);
    free(hd.d);
}

/* ---- bearer and WTP ---- */
static void send_dgram(conn_t *c, const unsigned char *d, int n)
{
    JNIEnv *e = jenv();
    (*e)->PushLocalFrame(e, 16);
    jobject m = (*e)->NewObject(e, msgcls, (*e)->GetMethodID(e, msgcls, "<init>", "()V"));
    seti(e, m, "lPort", c->lport);
    seti(e, m, "rPort", c->rport);
    bbfield(e, m, "rAddr", c->raddr, strlen(c->raddr));
    bbfield(e, m, "buf", d, n);
    bcall(e, "sendBuffer", "(" BM ")I", m);
    (*e)->PopLocalFrame(e, NULL);
}

static void wtp_send(conn_t *c, int b0, int tid, int b3, const unsigned char *pl, int n)
{
    out_t o = { 0 };
    put1(&o, b0);
    put1(&o, tid >> 8);
    put1(&o, tid & 0xff);
    if (b3 >= 0) put1(&o, b3);
    put(&o, pl, n);
    send_dgram(c, o.d, o.n);
    free(o.d);
}

static long long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

/* Sends a transaction's Invoke (RID set when again) and starts its timer. */
static void invoke(trans_t *t, int again)
{
    wtp_send(&conns[sess[t->ses].conn - 1], 0x0e | again, t->tid, t->tcl, t->pdu, t->pn);
    t->sent = now_ms();
}

static void event(int s, int type, int id)
{
    ses_t *ss = &sess[s];
    if (!ss->used || ss->cnt == MAXQ) return;
    int i = (ss->head + ss->cnt++) % MAXQ;
    ss->ev[i][0] = type;
    ss->ev[i][1] = id;
}

static trans_t *new_trans(int s, int kind)
{
    for (int i = 0; i < MAXT; i++)
        if (!trs[i].used) {
            memset(&trs[i], 0, sizeof trs[i]);
            trs[i].used = 1;
            trs[i].ses = s;
            trs[i].kind = kind;
            return &trs[i];
        }
    return NULL;
}

static void free_trans(trans_t *t)
{
    free(t->pdu);
    free(t->hdrs);
    free(t->body);
    t->used = 0;
}

/* Keeps the header and body parts of a Reply or Push PDU (p after type and status). */
static void keep_parts(trans_t *t, const unsigned char *p, const unsigned char *end)
{
    unsigned long hl = uv(&p, end);
    if (hl > (unsigned long)(end - p)) hl = end - p;
    int n;
    t->hdrs = malloc(hl + 1);
    memcpy(t->hdrs, p, t->hn = hl);
    n = end - p - hl;
    t->body = malloc(n + 1);
    memcpy(t->body, p + hl, t->bn = n);
}

static void wtp_input(int ci, conn_t *c, const unsigned char *d, int n)
{
    int type = (d[0] >> 3) & 15, tid = (d[1] << 8) | d[2], i = type == 1 || type == 4 ? 4 : 3, b, s;
    if (d[0] & 0x80) /* skip the TPIs */
        do {
            if (i >= n) return;
            b = d[i];
            i += b & 4 ? 2 + (i + 1 < n ? d[i + 1] : 0) : 1 + (b & 3);
        } while (b & 0x80);
    if (i > n) return;
    for (s = 0; s < MAXS && !(sess[s].used && sess[s].conn == ci); s++) ;
    if (s == MAXS) return;
    trans_t *t = NULL;
    for (int k = 0; k < MAXT; k++)
        if (trs[k].used && trs[k].ses == s && trs[k].tid == (tid & 0x7fff)
            && (trs[k].kind == K_PUSH) == !(tid & 0x8000)) t = &trs[k];
    const unsigned char *p = d + i, *end = d + n;
    if (type == 2 && t) { /* Result */
        if (!t->done) {
            t->done = 1;
            if (t->kind == K_CONNECT && p < end && *p == 0x02) {
                p++;
                sess[s].sid = uv(&p, end);
                sess[s].connected = 1;
                event(s, E_CONNECT_CNF, t - trs + 1);
            } else if (t->kind == K_CONNECT) {
                event(s, E_DISCONNECT, t - trs + 1);
            } else if (end - p >= 2 && *p == 0x04) {
                t->status = p[1];
                keep_parts(t, p + 2, end);
                event(s, E_METHOD_RESULT, t - trs + 1);
            } else {
                t->done = 2;
                event(s, E_ABORT, t - trs + 1);
            }
        }
        wtp_send(c, 0x18, t->tid, -1, NULL, 0);
    } else if (type == 3 && t && !t->done) { /* Ack: hold on, or a TID verification question */
        if (d[0] & 4) wtp_send(c, 0x1c, t->tid, -1, NULL, 0);
        else t->acked = 1;
    } else if (type == 4 && t && !t->done) { /* Abort */
        t->done = 2;
        if (t->kind == K_CONNECT) sess[s].connected = 0;
        event(s, t->kind == K_CONNECT ? E_DISCONNECT : E_ABORT, t - trs + 1);
    } else if (type == 1 && !(tid & 0x8000) && p < end) { /* Invoke from the server */
        if (t) { /* a repeat */
            if (t->acked) wtp_send(c, 0x18, tid | 0x8000, -1, NULL, 0);
        } else if (*p == 0x05) {
            sess[s].connected = 0;
            event(s, E_DISCONNECT, 0);
        } else if ((*p == 0x06 || *p == 0x07) && (t = new_trans(s, K_PUSH))) {
            t->tid = tid;
            t->tcl = d[3] & 3;
            keep_parts(t, p + 1, end);
            event(s, *p == 0x06 ? E_PUSH : E_CONFIRMED_PUSH, t - trs + 1);
        }
    }
}

static void input(int lport, const unsigned char *d, int n)
{
    for (int i = 0; i < MAXC; i++) {
        conn_t *c = &conns[i];
        if (!c->used || c->lport != lport) continue;
        if (c->layer & 2) {
            if (n >= 3) wtp_input(i + 1, c, d, n);
        } else {
            dgram *g = malloc(sizeof *g + n), **q;
            g->next = NULL;
            memcpy(g->d, d, g->n = n);
            for (q = &c->q; *q; q = &(*q)->next) ;
            *q = g;
        }
        return;
    }
}

static void *reader(void *x)
{
    JNIEnv *e = jenv();
    jmethodID ctor = (*e)->GetMethodID(e, msgcls, "<init>", "()V");
    for (;;) {
        (*e)->PushLocalFrame(e, 16);
        jobject m = (*e)->NewObject(e, msgcls, ctor);
        if (bcall(e, "receiveBuffer", "(" BM ")I", m) == 0) {
            int n, lport = geti(e, m, "lPort");
            unsigned char *d = bbget(e, geto(e, m, "buf", BB), &n);
            pthread_mutex_lock(&mu);
            input(lport, d, n);
            pthread_cond_broadcast(&cv);
            pthread_mutex_unlock(&mu);
            free(d);
        }
        (*e)->PopLocalFrame(e, NULL);
    }
    return x;
}

/* Waits on cv until deadline (ms; 0 = for ever); returns nonzero when it has passed. */
static int wait_until(long long deadline)
{
    struct timespec ts;
    if (!deadline) { pthread_cond_wait(&cv, &mu); return 0; }
    if (now_ms() >= deadline) return 1;
    ts.tv_sec = deadline / 1000;
    ts.tv_nsec = deadline % 1000 * 1000000;
    pthread_cond_timedwait(&cv, &mu, &ts);
    return 0;
}
static long long deadline(int timeout) { return timeout < 0 ? 0 : now_ms() + timeout; }

/* ---- Stack ---- */
#define F(cls, name) JNICALL Java_com_nokia_comm_wap_wps_##cls##_##name

JNIEXPORT jint F(Stack, cInit)(JNIEnv *e, jobject self) { (*e)->GetJavaVM(e, &vm); return 1; }
JNIEXPORT jint F(Stack, cFinish)(JNIEnv *e, jobject self) { return 1; }
JNIEXPORT void F(Stack, cSetUseCodec)(JNIEnv *e, jobject self, jboolean b) { use_codec = b; }
JNIEXPORT void F(Stack, cSetDebugLog)(JNIEnv *e, jobject self, jbyteArray name) { }
JNIEXPORT void F(Stack, cSetLog)(JNIEnv *e, jobject self, jbyteArray name) { }

/* ---- Bearer ---- */
JNIEXPORT jint F(Bearer, install)(JNIEnv *e, jobject self)
{
    pthread_t th;
    jclass c = (*e)->FindClass(e, "com/nokia/comm/wap/wps/BearerMessage");
    msgcls = (*e)->NewGlobalRef(e, c);
    bearer = (*e)->NewGlobalRef(e, self);
    bcall(e, "init", "()I");
    pthread_create(&th, NULL, reader, NULL);
    pthread_detach(th);
    return ++bearer_id;
}

JNIEXPORT jint F(Bearer, uninstall)(JNIEnv *e, jobject self) { return bcall(e, "closeAll", "()I"); }

/* ---- Connection ---- */
static jint new_conn(JNIEnv *e, jobject self, const char *raddr)
{
    int i, lport = geti(e, self, "lPort"), port;
    if (!bearer) return 9;
    port = bcall(e, "open", "(IZ)I", lport, (jboolean)(lport == 0));
    if (port <= 0) return 7;
    pthread_mutex_lock(&mu);
    for (i = 0; i < MAXC && conns[i].used; i++) ;
    if (i < MAXC) {
        conn_t *c = &conns[i];
        memset(c, 0, sizeof *c);
        c->used = 1;
        c->lport = port;
        c->layer = geti(e, self, "layerCfg");
        c->rport = geti(e, self, "rPort");
        snprintf(c->raddr, sizeof c->raddr, "%s", raddr);
    }
    pthread_mutex_unlock(&mu);
    if (i == MAXC) { bcall(e, "close", "(I)I", port); return 10; }
    seti(e, self, "id", i + 1);
    seti(e, self, "lPort", port);
    return 1;
}

JNIEXPORT jint F(Connection, wpsCreateConnection)(JNIEnv *e, jobject self)
{
    int n;
    unsigned char *a = bytes(e, geto(e, self, "rAddr", "[B"),
        (*e)->GetArrayLength(e, geto(e, self, "rAddr", "[B")), &n);
    jint r = new_conn(e, self, (char *)a);
    free(a);
    return r;
}

JNIEXPORT jint F(Connection, wpsCreateBoundConnection)(JNIEnv *e, jobject self)
{
    return new_conn(e, self, "");
}

static conn_t *conn_of(int id) { return id > 0 && id <= MAXC && conns[id - 1].used ? &conns[id - 1] : NULL; }

JNIEXPORT jint F(Connection, wpsReleaseConnection)(JNIEnv *e, jobject self, jint id)
{
    pthread_mutex_lock(&mu);
    conn_t *c = conn_of(id);
    int port = c ? c->lport : 0;
    if (c) {
        while (c->q) { dgram *g = c->q; c->q = g->next; free(g); }
        c->used = 0;
    }
    pthread_mutex_unlock(&mu);
    if (!c) return 11;
    bcall(e, "close", "(I)I", port);
    return 1;
}

JNIEXPORT jint F(Connection, wspUnitInvoke)(JNIEnv *e, jobject self, jobject p)
{
    int un, hn, bn;
    unsigned char *uri = bbget(e, geto(e, p, "uri", BB), &un), *h = bbget(e, geto(e, p, "headers", BB), &hn),
        *body = bbget(e, geto(e, p, "body", BB), &bn);
    out_t o = { 0 };
    put1(&o, geti(e, p, "tid"));
    method_pdu(&o, geti(e, p, "method"), uri, un, h, hn, body, bn);
    pthread_mutex_lock(&mu);
    conn_t *c = conn_of(geti(e, geto(e, p, "conn", "Lcom/nokia/comm/wap/wps/Connection;"), "id"));
    if (c) send_dgram(c, o.d, o.n);
    pthread_mutex_unlock(&mu);
    free(uri); free(h); free(body); free(o.d);
    return c ? 1 : 2;
}

/* Takes datagrams from this connection until one is a PDU of the given type; fills the packet. */
static jint unit_wait(JNIEnv *e, jobject self, jobject p, int type, int timeout)
{
    long long dl = deadline(timeout);
    pthread_mutex_lock(&mu);
    for (;;) {
        conn_t *c = conn_of(geti(e, self, "id"));
        if (!c) { pthread_mutex_unlock(&mu); return 2; }
        dgram *g = c->q;
        if (!g) {
            if (wait_until(dl)) { pthread_mutex_unlock(&mu); return 3; }
            continue;
        }
        c->q = g->next;
        if (g->n >= 3 && g->d[1] == type) {
            pthread_mutex_unlock(&mu);
            trans_t t = { 0 };
            out_t o = { 0 };
            int st = type == 0x04;
            keep_parts(&t, g->d + 2 + st, g->d + g->n);
            decode_headers(&o, t.hdrs, t.hdrs + t.hn, 1);
            seti(e, p, type == 0x04 ? "tid" : "pushId", g->d[0]);
            if (st) seti(e, p, "status", g->d[2]);
            bbfield(e, p, "headers", o.d, o.n);
            bbfield(e, p, "body", t.body, t.bn);
            free(t.hdrs); free(t.body); free(o.d); free(g);
            return 1;
        }
        free(g);
    }
}

JNIEXPORT jint F(Connection, wspUnitWaitResult)(JNIEnv *e, jobject self, jobject p, jint timeout)
{
    return unit_wait(e, self, p, 0x04, timeout);
}
JNIEXPORT jint F(Connection, wspUnitWaitPush)(JNIEnv *e, jobject self, jobject p, jint timeout)
{
    return unit_wait(e, self, p, 0x06, timeout);
}

/* ---- Session ---- */
static ses_t *ses_of(int id) { return id > 0 && id <= MAXS && sess[id - 1].used ? &sess[id - 1] : NULL; }
static trans_t *tr_of(int id) { return id > 0 && id <= MAXT && trs[id - 1].used ? &trs[id - 1] : NULL; }

JNIEXPORT jint F(Session, wspCreateSession)(JNIEnv *e, jobject self, jint qlen)
{
    int i;
    pthread_mutex_lock(&mu);
    for (i = 0; i < MAXS && sess[i].used; i++) ;
    if (i < MAXS) { memset(&sess[i], 0, sizeof sess[i]); sess[i].used = 1; }
    pthread_mutex_unlock(&mu);
    if (i == MAXS) return 5;
    seti(e, self, "id", i + 1);
    return 1;
}

JNIEXPORT jint F(Session, wspConnect)(JNIEnv *e, jobject self, jint cid, jobject capa, jobject hdrs)
{
    int cn, hn, r = 5;
    unsigned char *cp = bbget(e, capa, &cn), *h = bbget(e, hdrs, &hn);
    out_t hd = { 0 }, o = { 0 };
    encode_headers(&hd, h, hn, 0);
    put1(&o, 0x01);
    put1(&o, 0x10);
    putuv(&o, cn);
    putuv(&o, hd.n);
    put(&o, cp, cn);
    put(&o, hd.d, hd.n);
    pthread_mutex_lock(&mu);
    ses_t *s = ses_of(geti(e, self, "id"));
    trans_t *t;
    if (s && conn_of(cid) && (t = new_trans(s - sess, K_CONNECT))) {
        s->conn = cid;
        t->pdu = o.d;
        t->pn = o.n;
        t->tid = next_tid++ & 0x7fff;
        t->tcl = 2;
        o.d = NULL;
        invoke(t, 0);
        r = 1;
    }
    pthread_mutex_unlock(&mu);
    free(cp); free(h); free(hd.d); free(o.d);
    return s ? r : 3;
}

/* Gives the next event, retransmitting unanswered Invokes meanwhile. */
JNIEXPORT jint F(Session, wspGetEvent)(JNIEnv *e, jobject self, jint sid, jint timeout, jobject ev)
{
    long long dl = deadline(timeout);
    pthread_mutex_lock(&mu);
    ses_t *s;
    while ((s = ses_of(sid)) && !s->cnt) {
        long long next = dl;
        for (int i = 0; i < MAXT; i++) {
            trans_t *t = &trs[i];
            if (!t->used || t->ses != s - sess || t->kind == K_PUSH || t->done || t->acked || !t->sent)
                continue;
            if (now_ms() >= t->sent + RETRY_MS) {
                if (t->tries++ < MAX_RCR) invoke(t, 1);
                else {
                    t->done = 2;
                    wtp_send(&conns[s->conn - 1], 0x20, t->tid, 0x00, NULL, 0); /* provider abort: unknown */
                    event(s - sess, t->kind == K_CONNECT ? E_DISCONNECT : E_ABORT, i + 1);
                    continue;
                }
            }
            if (!next || t->sent + RETRY_MS < next) next = t->sent + RETRY_MS;
        }
        if (!s->cnt && wait_until(next) && next == dl) break;
    }
    int r = !s ? 3 : !s->cnt ? 10 : 1;
    if (r == 1) {
        seti(e, ev, "type", s->ev[s->head][0]);
        seti(e, ev, "id", s->ev[s->head][1]);
        s->head = (s->head + 1) % MAXQ;
        s->cnt--;
    }
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jint F(Session, wspDisconnect)(JNIEnv *e, jobject self, jint sid)
{
    pthread_mutex_lock(&mu);
    ses_t *s = ses_of(sid);
    if (s && s->connected && conn_of(s->conn)) {
        out_t o = { 0 };
        put1(&o, 0x05);
        putuv(&o, s->sid);
        wtp_send(&conns[s->conn - 1], 0x0e, next_tid++ & 0x7fff, 0, o.d, o.n);
        free(o.d);
    }
    int r = !s ? 3 : s->connected ? 1 : 6;
    if (s) s->connected = 0;
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jint F(Session, wspReleaseSession)(JNIEnv *e, jobject self, jint sid)
{
    pthread_mutex_lock(&mu);
    ses_t *s = ses_of(sid);
    for (int i = 0; s && i < MAXT; i++)
        if (trs[i].used && trs[i].ses == s - sess) free_trans(&trs[i]);
    if (s) s->used = 0;
    pthread_mutex_unlock(&mu);
    return s ? 1 : 3;
}

/* ---- Transaction ---- */
JNIEXPORT jint F(Transaction, wspCreateTransaction)(JNIEnv *e, jobject self, jint sid, jobject p)
{
    int un, hn, bn;
    unsigned char *uri = bbget(e, geto(e, p, "uri", BB), &un), *h = bbget(e, geto(e, p, "headers", BB), &hn),
        *body = bbget(e, geto(e, p, "body", BB), &bn);
    out_t o = { 0 };
    method_pdu(&o, geti(e, p, "method"), uri, un, h, hn, body, bn);
    free(uri); free(h); free(body);
    pthread_mutex_lock(&mu);
    ses_t *s = ses_of(sid);
    trans_t *t = s ? new_trans(s - sess, K_METHOD) : NULL;
    if (t) {
        t->pdu = o.d;
        t->pn = o.n;
        t->tid = next_tid++ & 0x7fff;
        t->tcl = 2;
        seti(e, self, "id", t - trs + 1);
    } else free(o.d);
    pthread_mutex_unlock(&mu);
    return !s ? 3 : t ? 1 : 5;
}

JNIEXPORT jint F(Transaction, wspExecuteTransaction)(JNIEnv *e, jobject self, jint id)
{
    pthread_mutex_lock(&mu);
    trans_t *t = tr_of(id);
    int r = !t ? 4 : !sess[t->ses].connected ? 6 : t->sent ? 9 : 1;
    if (r == 1) invoke(t, 0);
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jint F(Transaction, wspGetTransactionData)(JNIEnv *e, jobject self, jint id, jint what, jobject b)
{
    out_t o = { 0 };
    pthread_mutex_lock(&mu);
    trans_t *t = tr_of(id);
    int r = !t ? 4 : t->done != 1 && t->kind != K_PUSH ? 7 : 1;
    if (r == 1) {
        if (what == 3) put1(&o, t->status);
        else if (what == 2 || what == 5) decode_headers(&o, t->hdrs, t->hdrs + t->hn, 1);
        else if (what == 1 || what == 4) put(&o, t->body, t->bn);
        else r = 7;
    }
    pthread_mutex_unlock(&mu);
    if (r == 1) bbset(e, b, o.d ? o.d : (unsigned char *)"", o.n);
    free(o.d);
    return r;
}

JNIEXPORT jint F(Transaction, wspAcknowledgeTransaction)(JNIEnv *e, jobject self, jint id)
{
    pthread_mutex_lock(&mu);
    trans_t *t = tr_of(id);
    int r = !t ? 4 : t->kind != K_PUSH || !t->tcl ? 9 : 1;
    if (r == 1) {
        wtp_send(&conns[sess[t->ses].conn - 1], 0x18, t->tid | 0x8000, -1, NULL, 0);
        t->acked = 1;
    }
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jint F(Transaction, wspAbortTransaction)(JNIEnv *e, jobject self, jint id)
{
    pthread_mutex_lock(&mu);
    trans_t *t = tr_of(id);
    if (t && !t->done && t->kind != K_PUSH) {
        t->done = 2;
        wtp_send(&conns[sess[t->ses].conn - 1], 0x21, t->tid, 0xe0, NULL, 0); /* user abort: PEERREQ */
    }
    pthread_mutex_unlock(&mu);
    return t ? 1 : 4;
}

JNIEXPORT jint F(Transaction, wspReleaseTransaction)(JNIEnv *e, jobject self, jint id)
{
    pthread_mutex_lock(&mu);
    trans_t *t = tr_of(id);
    if (t) free_trans(t);
    pthread_mutex_unlock(&mu);
    return t ? 1 : 4;
}

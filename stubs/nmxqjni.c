/*
 * Stand-in for the maker's native ring buffer libraries nmxqjni (RbfWrapper, packet ring
 * buffers) and nmxlvjni (Naqs32DataRbfReader), which cannot be had. One shared object serves
 * both names; the build links libnmxlvjni.so to libnmxqjni.so.
 *
 * It reads the plain file formats that stubs/RbfWriter.java writes (all little-endian):
 *   packet ring buffer: int tag, int packet size, int packet count, the 184 byte Y-file block,
 *                       then the packets, oldest first, as DataPacket parses them;
 *   Naqs32 ring buffer: "NQ32", ints maxIndex, headIndex, tailIndex and xBlock capacity, the
 *                       Y-file block, then maxIndex+1 slots of a double start time, a double
 *                       sample rate, an int sample count and capacity ints of samples.
 * Open ring buffers, xBlocks and Y-file headers are kept in tables; Java holds their handles.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

#define YFILE_SIZE 184
#define SLOTS 4096
#define NAQS_HEADER (20 + YFILE_SIZE)

typedef struct { jint id; void *p; } Entry;

typedef struct {
	unsigned char *map;
	size_t len;
	int naqs;
	const unsigned char *yfile;
	/* packet ring buffer */
	int packetSize, count, last;
	const unsigned char *packets;
	/* Naqs32 ring buffer */
	int maxIndex, head, tail, capacity;
	const unsigned char *slots;
} Rbf;

typedef struct { double start, rate; int count; jint *samples; } XBlock;

static Entry rbfTable[SLOTS], xblockTable[SLOTS], yfileTable[SLOTS];
static jint lastId;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Handles are never reused, so a stale handle finds nothing. */
static jint put(Entry *t, void *p) {
	jint id = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < SLOTS; i++)
		if (t[i].id == 0) {
			if (++lastId <= 0) lastId = 1;
			id = t[i].id = lastId;
			t[i].p = p;
			break;
		}
	pthread_mutex_unlock(&lock);
	return id;
}

static void *find(Entry *t, jint id, int remove) {
	void *p = NULL;
	if (id == 0) return NULL;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < SLOTS; i++)
		if (t[i].id == id) {
			p = t[i].p;
			if (remove) t[i].id = 0;
			break;
		}
	pthread_mutex_unlock(&lock);
	return p;
}

static int rd32(const unsigned char *b) {
	return (int)((unsigned)b[0] | (unsigned)b[1] << 8 | (unsigned)b[2] << 16 | (unsigned)b[3] << 24);
}

static double rdDouble(const unsigned char *b) {
	unsigned long long v = 0;
	double d;
	for (int i = 7; i >= 0; i--) v = v << 8 | b[i];
	memcpy(&d, &v, sizeof d);
	return d;
}

static jfieldID handleField(JNIEnv *env, jobject self) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "I");
}

static Rbf *current(JNIEnv *env, jobject self) {
	return find(rbfTable, (*env)->GetIntField(env, self, handleField(env, self)), 0);
}

static void unmap(Rbf *r) {
	munmap(r->map, r->len);
	free(r);
}

static jint closeRbf(JNIEnv *env, jobject self) {
	jfieldID f = handleField(env, self);
	Rbf *r = find(rbfTable, (*env)->GetIntField(env, self, f), 1);
	(*env)->SetIntField(env, self, f, 0);
	if (r == NULL) return 1;
	unmap(r);
	return 0;
}

/* Maps the file and reads its header as the given kind: a packet tag, or 0 for Naqs32. */
static jint openRbf(JNIEnv *env, jobject self, jstring name, int tag) {
	closeRbf(env, self);
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	int fd = open(path, O_RDONLY);
	(*env)->ReleaseStringUTFChars(env, name, path);
	if (fd < 0) return 1;
	struct stat st;
	void *map = MAP_FAILED;
	if (fstat(fd, &st) == 0 && st.st_size >= NAQS_HEADER)
		map = mmap(NULL, st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
	close(fd);
	if (map == MAP_FAILED) return 1;
	Rbf *r = calloc(1, sizeof *r);
	r->map = map;
	r->len = st.st_size;
	const unsigned char *b = map;
	int ok;
	if (tag == 0) {
		r->naqs = 1;
		r->maxIndex = rd32(b + 4);
		r->head = rd32(b + 8);
		r->tail = rd32(b + 12);
		r->capacity = rd32(b + 16);
		r->yfile = b + 20;
		r->slots = b + NAQS_HEADER;
		ok = memcmp(b, "NQ32", 4) == 0 && r->maxIndex >= 0 && r->maxIndex < 1 << 20
			&& r->capacity >= 0 && r->capacity < 1 << 24
			&& NAQS_HEADER + (size_t)(r->maxIndex + 1) * (20 + 4 * (size_t)r->capacity) <= r->len;
	} else {
		r->packetSize = rd32(b + 4);
		r->count = rd32(b + 8);
		r->yfile = b + 12;
		r->packets = b + 12 + YFILE_SIZE;
		r->last = -1;
		ok = rd32(b) == tag && r->packetSize > 17 && r->packetSize <= 1020 && r->count >= 0
			&& 12 + YFILE_SIZE + (size_t)r->count * r->packetSize <= r->len;
	}
	jint id = ok ? put(rbfTable, r) : 0;
	if (id == 0) {
		unmap(r);
		return 1;
	}
	(*env)->SetIntField(env, self, handleField(env, self), id);
	return 0;
}

static jint readYFile(JNIEnv *env, jobject self) {
	Rbf *r = current(env, self);
	if (r == NULL) return 0;
	unsigned char *copy = malloc(YFILE_SIZE);
	memcpy(copy, r->yfile, YFILE_SIZE);
	jint id = put(yfileTable, copy);
	if (id == 0) free(copy);
	return id;
}

/* ----------------------------------------------------------------- YFile */

/* Each handle from readYFileHeader serves one YFile, which copies the block. */
JNIEXPORT jint JNICALL Java_ca_syberia_acq_YFile_readHeader(JNIEnv *env, jobject self, jint yfl, jbyteArray header) {
	unsigned char *block = find(yfileTable, yfl, 1);
	if (block == NULL || (*env)->GetArrayLength(env, header) < YFILE_SIZE) return 1;
	(*env)->SetByteArrayRegion(env, header, 0, YFILE_SIZE, (jbyte *)block);
	free(block);
	return 0;
}

/* ------------------------------------------------------------ RbfWrapper */

static const unsigned char *packet(Rbf *r, int i) {
	return r->packets + (size_t)i * r->packetSize;
}

static double packetTime(Rbf *r, int i) {
	const unsigned char *p = packet(r, i);
	return rd32(p + 1) + 0.0001 * (short)(p[5] | p[6] << 8);
}

/* A packet lasts until the next one starts; the newest lasts as long as the one before it. */
static int inRange(Rbf *r, int i, double start, double end) {
	double t = packetTime(r, i), next;
	if (i + 1 < r->count) next = packetTime(r, i + 1);
	else next = i > 0 ? 2 * t - packetTime(r, i - 1) : t;
	return t <= end && next > start;
}

/* Searches from the oldest packet, or from the one after the packet last returned. */
static jint findFrom(JNIEnv *env, jobject self, int next, jbyteArray pkt, jlong start, jlong end) {
	Rbf *r = current(env, self);
	if (r == NULL || r->naqs || (*env)->GetArrayLength(env, pkt) < r->packetSize) return 1;
	for (int i = next ? r->last + 1 : 0; i < r->count; i++)
		if (inRange(r, i, start, end)) {
			(*env)->SetByteArrayRegion(env, pkt, 0, r->packetSize, (jbyte *)packet(r, i));
			r->last = i;
			return 0;
		}
	r->last = r->count;
	return 1;
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_openRingBuffer(JNIEnv *env, jobject self, jstring name, jint tag) {
	return tag == 0 ? 1 : openRbf(env, self, name, tag);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_closeRingBuffer(JNIEnv *env, jobject self) {
	return closeRbf(env, self);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_readYFileHeader(JNIEnv *env, jobject self) {
	return readYFile(env, self);
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_RbfWrapper_getStartTime(JNIEnv *env, jobject self) {
	Rbf *r = current(env, self);
	return r == NULL || r->count == 0 ? 0 : rd32(packet(r, 0) + 1);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_getNewestEntry(JNIEnv *env, jobject self) {
	Rbf *r = current(env, self);
	return r == NULL ? -1 : r->count - 1;
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_RbfWrapper_getIndexTime(JNIEnv *env, jobject self, jint index) {
	Rbf *r = current(env, self);
	if (r == NULL || index < 0 || index >= r->count) return 0;
	return rd32(packet(r, index) + 1);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_getPacketSize(JNIEnv *env, jobject self) {
	Rbf *r = current(env, self);
	return r == NULL ? 0 : r->packetSize;
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_findFirstPacket(JNIEnv *env, jobject self, jbyteArray pkt, jlong start, jlong end) {
	return findFrom(env, self, 0, pkt, start, end);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_findNextPacket(JNIEnv *env, jobject self, jbyteArray pkt, jlong start, jlong end) {
	return findFrom(env, self, 1, pkt, start, end);
}

/* --------------------------------------------------- Naqs32DataRbfReader */

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_openRingBuffer(JNIEnv *env, jobject self, jstring name) {
	return openRbf(env, self, name, 0);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_closeRingBuffer(JNIEnv *env, jobject self) {
	return closeRbf(env, self);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_readYFileHeader(JNIEnv *env, jobject self) {
	return readYFile(env, self);
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getHeadIndex(JNIEnv *env, jobject self) {
	Rbf *r = current(env, self);
	return r == NULL ? 0 : r->head;
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getTailIndex(JNIEnv *env, jobject self) {
	Rbf *r = current(env, self);
	return r == NULL ? 0 : r->tail;
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getMaxIndex(JNIEnv *env, jobject self) {
	Rbf *r = current(env, self);
	return r == NULL ? 0 : r->maxIndex;
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_newXBlock(JNIEnv *env, jobject self) {
	XBlock *x = calloc(1, sizeof *x);
	jint id = put(xblockTable, x);
	if (id == 0) free(x);
	return id;
}

JNIEXPORT void JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_freeXBlock(JNIEnv *env, jobject self, jint xb) {
	XBlock *x = find(xblockTable, xb, 1);
	if (x == NULL) return;
	free(x->samples);
	free(x);
}

JNIEXPORT jboolean JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_extractXBlock(JNIEnv *env, jobject self, jint xb, jlong index) {
	Rbf *r = current(env, self);
	XBlock *x = find(xblockTable, xb, 0);
	if (r == NULL || !r->naqs || x == NULL || index < 0 || index > r->maxIndex) return JNI_FALSE;
	const unsigned char *s = r->slots + (size_t)index * (20 + 4 * (size_t)r->capacity);
	int count = rd32(s + 16);
	if (count < 0 || count > r->capacity) return JNI_FALSE;
	x->start = rdDouble(s);
	x->rate = rdDouble(s + 8);
	x->count = count;
	free(x->samples);
	x->samples = malloc(sizeof(jint) * (count + 1));
	for (int i = 0; i < count; i++) x->samples[i] = rd32(s + 20 + 4 * i);
	return JNI_TRUE;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getStartTimeOfThisXBlock(JNIEnv *env, jobject self, jint xb) {
	XBlock *x = find(xblockTable, xb, 0);
	return x == NULL ? 0 : x->start;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getEndTimeOfThisXBlock(JNIEnv *env, jobject self, jint xb) {
	XBlock *x = find(xblockTable, xb, 0);
	return x == NULL || x->rate <= 0 ? 0 : x->start + x->count / x->rate;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getNumberOfSamplesOfThisXBlock(JNIEnv *env, jobject self, jint xb) {
	XBlock *x = find(xblockTable, xb, 0);
	return x == NULL ? 0 : x->count;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getSampleRateOfThisXBlock(JNIEnv *env, jobject self, jint xb) {
	XBlock *x = find(xblockTable, xb, 0);
	return x == NULL ? 0 : x->rate;
}

JNIEXPORT jintArray JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getSamplesOfThisXBlock(JNIEnv *env, jobject self, jint xb) {
	XBlock *x = find(xblockTable, xb, 0);
	int n = x == NULL ? 0 : x->count;
	jintArray a = (*env)->NewIntArray(env, n);
	if (n > 0) (*env)->SetIntArrayRegion(env, a, 0, n, x->samples);
	return a;
}

/*
 * Stand-in for the maker's native printer library nmxsysj (Windows printing), which cannot be
 * had. There is one printer and no dialog: the printable area of a letter page at 600 dpi
 * (4800 x 6300 pixels, 203 x 267 mm). Each document becomes a PostScript file in the working
 * directory, printout-1.ps, printout-2.ps and so on within one run. Text is Courier at 2.5 points
 * a font size unit, measured with its fixed metrics (0.6 em a character, 1.2 em a line).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

#define SLOTS 256
#define PT(px) ((px) * 72.0 / 600.0)
#define X(px) (18 + PT(px))
#define Y(px) (774 - PT(px))

typedef struct { jint id; FILE *f; int pages; double fontPt; int bold; } Printer;

static Printer printers[SLOTS];
static jint lastId;
static int documents;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID field(JNIEnv *env, jobject self, const char *name) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, "I");
}

static Printer *printer(JNIEnv *env, jobject self) {
	jint id = (*env)->GetIntField(env, self, field(env, self, "pdcHandle"));
	for (int i = 0; id != 0 && i < SLOTS; i++)
		if (printers[i].id == id) return &printers[i];
	return NULL;
}

static int pixels(Printer *p, double em) {
	return (int)(em * p->fontPt * 600.0 / 72.0);
}

static void selectFont(Printer *p) {
	fprintf(p->f, "/%s findfont %.2f scalefont setfont\n", p->bold ? "Courier-Bold" : "Courier", p->fontPt);
}

static jboolean closeDoc(Printer *p) {
	if (p == NULL || p->f == NULL) return JNI_FALSE;
	fprintf(p->f, "%%%%Trailer\n%%%%Pages: %d\n%%%%EOF\n", p->pages);
	int ok = fclose(p->f) == 0;
	p->f = NULL;
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_ca_syberia_sys_PrinterJob_PrinterJobConstructor(JNIEnv *env, jobject self, jboolean isDialog) {
	pthread_mutex_lock(&lock);
	for (int i = 0; i < SLOTS; i++)
		if (printers[i].id == 0) {
			printers[i] = (Printer){ ++lastId, NULL, 0, 10, 0 };
			(*env)->SetIntField(env, self, field(env, self, "pdcHandle"), printers[i].id);
			(*env)->SetIntField(env, self, field(env, self, "status"), 0);
			break;
		}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_ca_syberia_sys_PrinterJob_finalize(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	Printer *p = printer(env, self);
	if (p != NULL) {
		closeDoc(p);
		p->id = 0;
	}
	(*env)->SetIntField(env, self, field(env, self, "pdcHandle"), 0);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_ca_syberia_sys_PrinterJob_getHpixels(JNIEnv *env, jobject self) { return 4800; }

JNIEXPORT jint JNICALL Java_ca_syberia_sys_PrinterJob_getVpixels(JNIEnv *env, jobject self) { return 6300; }

JNIEXPORT jint JNICALL Java_ca_syberia_sys_PrinterJob_getHsize(JNIEnv *env, jobject self) { return 203; }

JNIEXPORT jint JNICALL Java_ca_syberia_sys_PrinterJob_getVsize(JNIEnv *env, jobject self) { return 267; }

JNIEXPORT jboolean JNICALL Java_ca_syberia_sys_PrinterJob_startDoc(JNIEnv *env, jobject self) {
	Printer *p = printer(env, self);
	if (p == NULL) return JNI_FALSE;
	closeDoc(p);
	char name[64];
	pthread_mutex_lock(&lock);
	snprintf(name, sizeof name, "printout-%d.ps", ++documents);
	pthread_mutex_unlock(&lock);
	p->f = fopen(name, "w");
	if (p->f == NULL) return JNI_FALSE;
	p->pages = 0;
	fprintf(p->f, "%%!PS-Adobe-3.0\n%%%%Title: %s\n%%%%Pages: (atend)\n%%%%EndComments\n"
		"/L { moveto lineto stroke } bind def\n/S { moveto show } bind def\n", name);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ca_syberia_sys_PrinterJob_endDoc(JNIEnv *env, jobject self) {
	return closeDoc(printer(env, self));
}

JNIEXPORT jboolean JNICALL Java_ca_syberia_sys_PrinterJob_startPage(JNIEnv *env, jobject self) {
	Printer *p = printer(env, self);
	if (p == NULL || p->f == NULL) return JNI_FALSE;
	p->pages++;
	fprintf(p->f, "%%%%Page: %d %d\n0.12 setlinewidth\n", p->pages, p->pages);
	selectFont(p);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ca_syberia_sys_PrinterJob_endPage(JNIEnv *env, jobject self) {
	Printer *p = printer(env, self);
	if (p == NULL || p->f == NULL) return JNI_FALSE;
	fprintf(p->f, "showpage\n");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_ca_syberia_sys_PrinterJob_drawLine(JNIEnv *env, jobject self, jint x1, jint y1, jint x2, jint y2) {
	Printer *p = printer(env, self);
	if (p != NULL && p->f != NULL)
		fprintf(p->f, "%.2f %.2f %.2f %.2f L\n", X(x2), Y(y2), X(x1), Y(y1));
}

/* y is the vertical middle of the text, as ScreenJob treats it. */
JNIEXPORT void JNICALL Java_ca_syberia_sys_PrinterJob_drawString(JNIEnv *env, jobject self, jint x, jint y, jstring text) {
	Printer *p = printer(env, self);
	if (p == NULL || p->f == NULL || text == NULL) return;
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	fputc('(', p->f);
	for (const unsigned char *c = (const unsigned char *)s; *c; c++) {
		if (*c == '(' || *c == ')' || *c == '\\') fprintf(p->f, "\\%c", *c);
		else if (*c < 32 || *c > 126) fprintf(p->f, "\\%03o", *c);
		else fputc(*c, p->f);
	}
	(*env)->ReleaseStringUTFChars(env, text, s);
	fprintf(p->f, ") %.2f %.2f S\n", X(x), Y(y + pixels(p, 1.2) / 2));
}

JNIEXPORT jint JNICALL Java_ca_syberia_sys_PrinterJob_setFont(JNIEnv *env, jobject self, jint size, jboolean bold) {
	Printer *p = printer(env, self);
	if (p == NULL) return 0;
	p->fontPt = 2.5 * size;
	p->bold = bold;
	if (p->f != NULL) selectFont(p);
	return 1;
}

JNIEXPORT jint JNICALL Java_ca_syberia_sys_PrinterJob_stringWidth(JNIEnv *env, jobject self, jstring text) {
	Printer *p = printer(env, self);
	return p == NULL || text == NULL ? 0 : pixels(p, 0.6 * (*env)->GetStringLength(env, text));
}

JNIEXPORT jint JNICALL Java_ca_syberia_sys_PrinterJob_stringHeight(JNIEnv *env, jobject self, jstring text) {
	Printer *p = printer(env, self);
	return p == NULL ? 0 : pixels(p, 1.2);
}

/*
 * Stand-in for libkiface3, the face library's closed native face engine (JNI methods of
 * kr.co.brivelor.niceandroidlib.FacePrintMobile), which no registry serves and which exists only
 * for Android devices. Plain:
 * - a face is what differs from the frame's border colour: one box around those pixels, eyes and
 *   mouth corners placed in it at fixed fractions, the nose at their centre of mass;
 * - the lower face counts as covered by a mask when its colour is far from the cheeks' colour;
 * - features are an 8x8 grid of mean brightness over the face, similarity compares two grids.
 * Built by the pom with gcc into target/native/libkiface3.so.
 */
#include <jni.h>
#include <stdlib.h>

#define GRID 8
#define FEATURE_COUNT (GRID * GRID)
#define FEATURE_PAD 20          /* zero bytes after the big-endian floats */
#define BACKGROUND_DISTANCE 40  /* mean channel difference that sets a pixel apart from the border */
#define MIN_FACE_SHARE 100      /* a face needs at least 1/100 of the pixels */
#define MASK_DISTANCE 40        /* mean channel difference of mouth area and cheeks for a mask */

#define INIT_SUCCESS 1

typedef struct {
    int width;
    int height;
    jint *pixels; /* ARGB, row by row */
} Image;

typedef struct {
    float x, y, width, height;
    float lx[5], ly[5];
} Face;

static int iabs(int v) { return v < 0 ? -v : v; }

static float fabs_(float v) { return v < 0 ? -v : v; }

static int red(jint p) { return (p >> 16) & 0xff; }
static int green(jint p) { return (p >> 8) & 0xff; }
static int blue(jint p) { return p & 0xff; }

/* Reads the bitmap's pixels through Bitmap.getPixels; returns 0 for a null bitmap. */
static int read_image(JNIEnv *env, jobject bitmap, Image *image) {
    image->pixels = NULL;
    if (bitmap == NULL) {
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    image->width = (*env)->CallIntMethod(env, bitmap, getWidth);
    image->height = (*env)->CallIntMethod(env, bitmap, getHeight);
    int count = image->width * image->height;
    if (count <= 0) {
        return 0;
    }
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, image->width, 0, 0, image->width, image->height);
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    image->pixels = malloc(sizeof(jint) * count);
    (*env)->GetIntArrayRegion(env, array, 0, count, image->pixels);
    (*env)->DeleteLocalRef(env, array);
    return 1;
}

static void free_image(Image *image) {
    free(image->pixels);
    image->pixels = NULL;
}

/* Mean colour of the rectangle [left,right) x [top,bottom), clipped to the image. */
static int mean_colour(const Image *image, int left, int top, int right, int bottom, int rgb[3]) {
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right > image->width) right = image->width;
    if (bottom > image->height) bottom = image->height;
    long sum[3] = {0, 0, 0};
    long n = 0;
    for (int y = top; y < bottom; y++) {
        for (int x = left; x < right; x++) {
            jint p = image->pixels[y * image->width + x];
            sum[0] += red(p);
            sum[1] += green(p);
            sum[2] += blue(p);
            n++;
        }
    }
    if (n == 0) {
        return 0;
    }
    for (int i = 0; i < 3; i++) {
        rgb[i] = (int) (sum[i] / n);
    }
    return 1;
}

static int colour_distance(jint p, const int rgb[3]) {
    return (iabs(red(p) - rgb[0]) + iabs(green(p) - rgb[1]) + iabs(blue(p) - rgb[2])) / 3;
}

/* Finds the one face of the image; returns 0 when too few pixels stand apart from the border. */
static int find_face(const Image *image, Face *face) {
    int w = image->width, h = image->height;
    long sum[3] = {0, 0, 0};
    long n = 0;
    for (int x = 0; x < w; x++) {
        jint top = image->pixels[x], bottom = image->pixels[(h - 1) * w + x];
        sum[0] += red(top) + red(bottom);
        sum[1] += green(top) + green(bottom);
        sum[2] += blue(top) + blue(bottom);
        n += 2;
    }
    for (int y = 0; y < h; y++) {
        jint left = image->pixels[y * w], right = image->pixels[y * w + w - 1];
        sum[0] += red(left) + red(right);
        sum[1] += green(left) + green(right);
        sum[2] += blue(left) + blue(right);
        n += 2;
    }
    int background[3] = {(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};

    int minX = w, minY = h, maxX = -1, maxY = -1;
    long count = 0, sumX = 0, sumY = 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (colour_distance(image->pixels[y * w + x], background) > BACKGROUND_DISTANCE) {
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
                sumX += x;
                sumY += y;
                count++;
            }
        }
    }
    if (count == 0 || count * MIN_FACE_SHARE < (long) w * h) {
        return 0;
    }

    face->x = (float) minX;
    face->y = (float) minY;
    face->width = (float) (maxX - minX + 1);
    face->height = (float) (maxY - minY + 1);
    /* 0 and 1 eyes, 2 nose, 3 and 4 mouth corners */
    face->lx[0] = face->x + face->width * 0.30f;
    face->ly[0] = face->y + face->height * 0.33f;
    face->lx[1] = face->x + face->width * 0.70f;
    face->ly[1] = face->ly[0];
    face->lx[2] = (float) sumX / (float) count;
    face->ly[2] = (float) sumY / (float) count;
    face->lx[3] = face->x + face->width * 0.35f;
    face->ly[3] = face->y + face->height * 0.72f;
    face->lx[4] = face->x + face->width * 0.65f;
    face->ly[4] = face->ly[3];
    return 1;
}

/* Reads five x values then five y values. */
static int read_landmarks(JNIEnv *env, jfloatArray info, Face *face) {
    if (info == NULL || (*env)->GetArrayLength(env, info) < 10) {
        return 0;
    }
    jfloat values[10];
    (*env)->GetFloatArrayRegion(env, info, 0, 10, values);
    for (int i = 0; i < 5; i++) {
        face->lx[i] = values[i];
        face->ly[i] = values[i + 5];
    }
    return 1;
}

/* The face area the landmarks span: as wide as 2.5 eye distances, eyes at 33% of its height and
 * the mouth at 72%, as find_face places them. */
static void features(const Image *image, const Face *face, float out[FEATURE_COUNT]) {
    float eyeX = (face->lx[0] + face->lx[1]) / 2, eyeY = (face->ly[0] + face->ly[1]) / 2;
    float mouthY = (face->ly[3] + face->ly[4]) / 2;
    float width = (face->lx[1] - face->lx[0]) * 2.5f;
    float height = (mouthY - eyeY) / 0.39f;
    float left = eyeX - width / 2;
    float top = eyeY - height * 0.33f;
    for (int gy = 0; gy < GRID; gy++) {
        for (int gx = 0; gx < GRID; gx++) {
            int rgb[3];
            int l = (int) (left + width * gx / GRID), r = (int) (left + width * (gx + 1) / GRID);
            int t = (int) (top + height * gy / GRID), b = (int) (top + height * (gy + 1) / GRID);
            if (r <= l) r = l + 1;
            if (b <= t) b = t + 1;
            float value = 0;
            if (mean_colour(image, l, t, r, b, rgb)) {
                value = (rgb[0] * 299 + rgb[1] * 587 + rgb[2] * 114) / 1000 / 255.0f;
            }
            out[gy * GRID + gx] = value;
        }
    }
}

/* 1 minus the mean absolute difference of two feature lists; 0 when their lengths differ. */
static float similarity(const float *a, int aCount, const float *b, int bCount) {
    if (aCount != bCount || aCount <= 0) {
        return 0;
    }
    float diff = 0;
    for (int i = 0; i < aCount; i++) {
        diff += fabs_(a[i] - b[i]);
    }
    float result = 1 - diff / aCount;
    return result < 0 ? 0 : result;
}

static jfloatArray to_float_array(JNIEnv *env, const float *values, int count) {
    jfloatArray array = (*env)->NewFloatArray(env, count);
    (*env)->SetFloatArrayRegion(env, array, 0, count, values);
    return array;
}

/* Big-endian floats followed by FEATURE_PAD zero bytes, the layout FacePrint documents. */
static jbyteArray to_feature_bytes(JNIEnv *env, const float *values, int count) {
    int size = count * 4 + FEATURE_PAD;
    jbyte *bytes = calloc(size, 1);
    for (int i = 0; i < count; i++) {
        union { float f; unsigned int u; } v;
        v.f = values[i];
        bytes[i * 4] = (jbyte) (v.u >> 24);
        bytes[i * 4 + 1] = (jbyte) (v.u >> 16);
        bytes[i * 4 + 2] = (jbyte) (v.u >> 8);
        bytes[i * 4 + 3] = (jbyte) v.u;
    }
    jbyteArray array = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, array, 0, size, bytes);
    free(bytes);
    return array;
}

/* Reads the floats of to_feature_bytes' layout; returns their count, or -1. */
static int from_feature_bytes(JNIEnv *env, jbyteArray array, float **values) {
    if (array == NULL) {
        return -1;
    }
    int size = (*env)->GetArrayLength(env, array);
    int count = (size - FEATURE_PAD) / 4;
    if (count <= 0) {
        return -1;
    }
    jbyte *bytes = malloc(size);
    (*env)->GetByteArrayRegion(env, array, 0, size, bytes);
    *values = malloc(sizeof(float) * count);
    for (int i = 0; i < count; i++) {
        union { float f; unsigned int u; } v;
        v.u = ((unsigned int) (unsigned char) bytes[i * 4] << 24) | ((unsigned int) (unsigned char) bytes[i * 4 + 1] << 16)
                | ((unsigned int) (unsigned char) bytes[i * 4 + 2] << 8) | (unsigned int) (unsigned char) bytes[i * 4 + 3];
        (*values)[i] = v.f;
    }
    free(bytes);
    return count;
}

/* Features of the image's face; returns 0 when it has none. */
static int image_features(JNIEnv *env, jobject bitmap, float out[FEATURE_COUNT]) {
    Image image;
    Face face;
    int found = 0;
    if (read_image(env, bitmap, &image)) {
        found = find_face(&image, &face);
        if (found) {
            features(&image, &face, out);
        }
    }
    free_image(&image);
    return found;
}

/* Features of the face whose landmarks are given; 0 when the landmarks or the bitmap can't be read. */
static int analyse(JNIEnv *env, jobject bitmap, jfloatArray info, float *out) {
    Image image;
    Face face;
    if (!read_landmarks(env, info, &face) || !read_image(env, bitmap, &image)) {
        return 0;
    }
    features(&image, &face, out);
    free_image(&image);
    return 1;
}

JNIEXPORT jbyteArray JNICALL
Java_kr_co_brivelor_niceandroidlib_FacePrintMobile_getAnalysis2(JNIEnv *env, jobject thiz, jobject bitmap, jfloatArray info) {
    float out[FEATURE_COUNT];
    return analyse(env, bitmap, info, out) ? to_feature_bytes(env, out, FEATURE_COUNT) : NULL;
}

JNIEXPORT jobject JNICALL
Java_kr_co_brivelor_niceandroidlib_FacePrintMobile_getFaceInfoList(JNIEnv *env, jobject thiz, jobject bitmap) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    Image image;
    Face face;
    if (read_image(env, bitmap, &image)) {
        if (find_face(&image, &face)) {
            jclass infoClass = (*env)->FindClass(env, "kr/co/brivelor/niceandroidlib/FaceInfo");
            jmethodID init = (*env)->GetMethodID(env, infoClass, "<init>", "(FFFF[F[F)V");
            jobject info = (*env)->NewObject(env, infoClass, init, face.x, face.y, face.width, face.height,
                    to_float_array(env, face.lx, 5), to_float_array(env, face.ly, 5));
            (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"), info);
        }
        free_image(&image);
    }
    return list;
}

JNIEXPORT jint JNICALL
Java_kr_co_brivelor_niceandroidlib_FacePrintMobile_getMaskOcclusion(JNIEnv *env, jobject thiz, jobject bitmap, jfloatArray info) {
    Image image;
    Face face;
    int masked = 0;
    if (read_landmarks(env, info, &face) && read_image(env, bitmap, &image)) {
        float eyeY = (face.ly[0] + face.ly[1]) / 2, noseY = face.ly[2], mouthY = (face.ly[3] + face.ly[4]) / 2;
        int cheeks[3], mouth[3];
        int haveCheeks = mean_colour(&image, (int) face.lx[0], (int) (eyeY + (noseY - eyeY) * 0.3f),
                (int) face.lx[1] + 1, (int) (eyeY + (noseY - eyeY) * 0.7f) + 1, cheeks);
        int haveMouth = mean_colour(&image, (int) face.lx[3], (int) (noseY + (mouthY - noseY) * 0.3f),
                (int) face.lx[4] + 1, (int) (mouthY + (mouthY - noseY) * 0.5f) + 1, mouth);
        if (haveCheeks && haveMouth) {
            int distance = (iabs(cheeks[0] - mouth[0]) + iabs(cheeks[1] - mouth[1]) + iabs(cheeks[2] - mouth[2])) / 3;
            masked = distance > MASK_DISTANCE ? 1 : 0;
        }
        free_image(&image);
    }
    return masked;
}

JNIEXPORT jfloat JNICALL
Java_kr_co_brivelor_niceandroidlib_FacePrintMobile_getResult2(JNIEnv *env, jobject thiz, jbyteArray a, jbyteArray b) {
    float *av = NULL, *bv = NULL;
    int aCount = from_feature_bytes(env, a, &av);
    int bCount = from_feature_bytes(env, b, &bv);
    float result = similarity(av, aCount, bv, bCount);
    free(av);
    free(bv);
    return result;
}

/* The stand-in has no model files to load from the assets. The system property kiface3.initResult,
 * when set, is returned instead of INIT_SUCCESS: a device whose engine fails to load gives 3 or 4. */
JNIEXPORT jint JNICALL
Java_kr_co_brivelor_niceandroidlib_FacePrintMobile_init(JNIEnv *env, jobject thiz, jobject assetManager, jint mode) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "kiface3.initResult"));
    if (value == NULL) {
        return INIT_SUCCESS;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    int result = atoi(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return result;
}

JNIEXPORT jfloat JNICALL
Java_kr_co_brivelor_niceandroidlib_FacePrintMobile_nativeMatching(JNIEnv *env, jobject thiz, jobject bitmapA, jobject bitmapB) {
    float a[FEATURE_COUNT], b[FEATURE_COUNT];
    if (!image_features(env, bitmapA, a) || !image_features(env, bitmapB, b)) {
        return 0;
    }
    return similarity(a, FEATURE_COUNT, b, FEATURE_COUNT);
}

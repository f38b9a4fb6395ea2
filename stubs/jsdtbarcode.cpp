// Stand-in for the native engine jsdtbarcode, not the engine itself: the JNI side of
// sdt.brc.BarcodeReader. Images are loaded with stb, libtiff and poppler, decoded by zxing-cpp.
#define ZX_USE_UTF8
#include <jni.h>
#include <ReadBarcode.h>
#include <stb_image.h>
#include <tiffio.h>
#include <poppler-document.h>
#include <poppler-page.h>
#include <poppler-page-renderer.h>
#include <cstring>
#include <fstream>

using namespace ZXing;
using F = BarcodeFormat;

struct Found { std::string text; ByteArray bytes; const char* name; jlong fields[6]; };
struct Engine { jlong types = 7405567 | 917504, dirs = 15; std::array<int, 4> rect{}; std::vector<Found> found; };

// SDTBARCODE_ bits that zxing-cpp reads; the other bits read nothing.
static const struct { int bit; F format; const char* name; } kTypes[] = {
    {1, F::Codabar, "CODABAR"}, {2, F::Code128, "CODE128"}, {8, F::Code39, "CODE39"},
    {16, F::Code93, "CODE93"}, {64, F::EAN13, "EAN13"}, {128, F::EAN8, "EAN8"}, {512, F::ITF, "I2OF5"},
    {16384, F::UPCA, "UPCA"}, {2097152, F::UPCE, "UPCE"}, {131072, F::DataMatrix, "DATAMATRIX"},
    {262144, F::PDF417, "PDF417"}, {524288, F::QRCode, "QRCODE"}};

static jfieldID handle(JNIEnv* env, jobject self) { return env->GetFieldID(env->GetObjectClass(self), "m_nRF", "J"); }
static Engine* engine(JNIEnv* env, jobject self) { return (Engine*)env->GetLongField(self, handle(env, self)); }
static Engine* begin(JNIEnv* env, jobject self) { Engine* e = engine(env, self); e->found.clear(); return e; }

// Scans the active rectangle of an image or PDF page; results are in whole-image pixels.
static void scan(Engine* e, const ImageView& image) {
    BarcodeFormats formats;
    for (auto& k : kTypes) if (e->types & k.bit) formats |= k.format;
    auto& r = e->rect;
    int l = 0, t = 0, w = image.width(), h = image.height();
    if (r != decltype(e->rect){}) {
        l = std::clamp(r[0], 0, w), t = std::clamp(r[1], 0, h);
        w = std::clamp(r[2], l, w) - l, h = std::clamp(r[3], t, h) - t;
    }
    if (formats.empty() || w <= 0 || h <= 0) return;
    for (auto& res : ReadBarcodes(image.cropped(l, t, w, h), DecodeHints().setFormats(formats))) {
        jlong dir = "\1\4\2\10"[(res.orientation() + 405) % 360 / 90]; // 0, 90, 180, -90 degrees
        auto& p = res.position();
        auto [x0, x1] = std::minmax({p[0].x, p[1].x, p[2].x, p[3].x});
        auto [y0, y1] = std::minmax({p[0].y, p[1].y, p[2].y, p[3].y});
        for (auto& k : kTypes)
            if (k.format == res.format() && (e->dirs & dir))
                e->found.push_back({res.text(), res.bytes(), k.name, {k.bit, dir, x0 + l, y0 + t, x1 + l, y1 + t}});
    }
}

static bool load(Engine* e, const char* file, int type) {
    if (!type) {
        char m[4] = {};
        std::ifstream(file).read(m, 4);
        type = !memcmp(m, "%PDF", 4) ? 5 : !memcmp(m, "II", 2) || !memcmp(m, "MM", 2) ? 4 : 1;
    }
    if (type == 5) {
        std::unique_ptr<poppler::document> doc(poppler::document::load_from_file(file));
        for (int i = 0; doc && i < doc->pages(); i++) {
            std::unique_ptr<poppler::page> page(doc->create_page(i));
            poppler::image im = poppler::page_renderer().render_page(page.get(), 150, 150);
            scan(e, ImageView((uint8_t*)im.const_data(), im.width(), im.height(), ImageFormat::BGRX, im.bytes_per_row()));
        }
        return doc != nullptr;
    }
    if (type == 4) {
        TIFF* tif = TIFFOpen(file, "r");
        if (!tif) return false;
        uint32_t w = 0, h = 0;
        TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &w), TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &h);
        std::vector<uint32_t> px(w * h);
        bool ok = TIFFReadRGBAImageOriented(tif, w, h, px.data(), ORIENTATION_TOPLEFT, 0);
        TIFFClose(tif);
        if (ok) scan(e, ImageView((uint8_t*)px.data(), w, h, ImageFormat::RGBX));
        return ok;
    }
    int w, h, n;
    uint8_t* px = stbi_load(file, &w, &h, &n, 3);
    if (px) scan(e, ImageView(px, w, h, ImageFormat::RGB)), stbi_image_free(px);
    return px != nullptr;
}

#define JNI(ret, name, ...) extern "C" JNIEXPORT ret JNICALL Java_sdt_brc_BarcodeReader_##name(JNIEnv* env, jobject self, ##__VA_ARGS__)

JNI(void, initInstance, jstring) { env->SetLongField(self, handle(env, self), (jlong) new Engine); }
JNI(void, destroyInstance) { delete engine(env, self), env->SetLongField(self, handle(env, self), 0); }
JNI(void, setActiveScanRectangle, jint l, jint t, jint r, jint b) { engine(env, self)->rect = {l, t, r, b}; }
JNI(void, setReadInputTypes, jlong mask) { engine(env, self)->types = mask; }
JNI(void, setReadInputDirections, jlong mask) { engine(env, self)->dirs = mask; }
JNI(jint, getResultsCount) { return engine(env, self)->found.size(); }

JNI(jint, readRGBImageBuffer, jbyteArray data, jint w, jint h, jint stride) {
    Engine* e = begin(env, self);
    if (env->GetArrayLength(data) < (jlong)(h - 1) * stride + 3 * w) return -1;
    jbyte* px = env->GetByteArrayElements(data, nullptr);
    scan(e, ImageView((uint8_t*)px, w, h, ImageFormat::RGB, stride));
    env->ReleaseByteArrayElements(data, px, JNI_ABORT);
    return e->found.size();
}

JNI(jint, readBufferedImage, jobject image) {
    Engine* e = begin(env, self);
    jclass c = env->GetObjectClass(image);
    jint w = env->CallIntMethod(image, env->GetMethodID(c, "getWidth", "()I"));
    jint h = env->CallIntMethod(image, env->GetMethodID(c, "getHeight", "()I"));
    auto argb = (jintArray)env->CallObjectMethod(image, env->GetMethodID(c, "getRGB", "(IIII[III)[I"), 0, 0, w, h, nullptr, 0, w);
    jint* px = env->GetIntArrayElements(argb, nullptr);
    scan(e, ImageView((uint8_t*)px, w, h, ImageFormat::BGRX));
    env->ReleaseIntArrayElements(argb, px, JNI_ABORT);
    return e->found.size();
}

JNI(jint, readFile, jstring name, jint type) {
    Engine* e = begin(env, self);
    const char* file = env->GetStringUTFChars(name, nullptr);
    bool ok = load(e, file, type);
    env->ReleaseStringUTFChars(name, file);
    return ok ? e->found.size() : -1;
}

JNI(jobject, getResultAt, jint index) {
    Engine* e = engine(env, self);
    if (index < 0 || index >= (jint)e->found.size()) return nullptr;
    Found& f = e->found[index];
    jclass c = env->FindClass("sdt/brc/BarcodeReaderResult");
    jobject r = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
    jbyteArray bytes = env->NewByteArray(f.bytes.size());
    env->SetByteArrayRegion(bytes, 0, f.bytes.size(), (jbyte*)f.bytes.data());
    env->SetObjectField(r, env->GetFieldID(c, "value", "Ljava/lang/String;"), env->NewStringUTF(f.text.c_str()));
    env->SetObjectField(r, env->GetFieldID(c, "typeName", "Ljava/lang/String;"), env->NewStringUTF(f.name));
    env->SetObjectField(r, env->GetFieldID(c, "binaryValue", "[B"), bytes);
    const char* fields[] = {"type", "direction", "left", "top", "right", "bottom"};
    for (int i = 0; i < 6; i++) env->SetLongField(r, env->GetFieldID(c, fields[i], "J"), f.fields[i]);
    return r;
}

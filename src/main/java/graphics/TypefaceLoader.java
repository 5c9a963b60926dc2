/*
 * Builds platform Typeface objects from content URIs, from downloadable or bundled font results,
 * and from single font resources. createFromFontRequest and createFromResources also hand each
 * non-null typeface to the shared typefaceCache under a getCacheKey string. createFromFontRequest
 * splits on the result type. Provider results try a named system font, then the FontCache cache,
 * then either a blocking load (optionally with a timeout) or an asynchronous load that merges
 * concurrent requests for the same key. File results assemble a FontFamily from resource ids, and
 * outcomes are reported through resultCallback, mostly by posting to the main looper.
 */
package graphics;

import app.camera.MultiCameraManager;

import app.camera.UiActionTask;

import app.constraint.FontMatcher;

import dispatch.CallbackDispatcher;

import dalbevio.FontProviderResult;

import dalbevio.FontResult;

import dalbevio.FontFileResult;

import dalbevio.FontFileInfo;

import fontprovider.FontInfo;

import fontprovider.FontCache;

import fontprovider.FontLoadResult;

import fontprovider.FontLoadTask;

import fontprovider.FontLoadCallback;

import fontprovider.RequestTask;

import fontprovider.CallbackRunnable;

import fontprovider.CancelRunnable;

import app.camera2.CalibrationInfoSource;

import m.f_2;

import m.k_2;

import callback.ResultCallback;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TypefaceLoader {
    /**
     * Receives each typeface from createFromFontRequest and createFromResources, keyed by
     * getCacheKey; nothing in this class reads it back.
     */
    public static final f_2 typefaceCache = new f_2(16);
    /**
     * Its instance is only touched through getClass() calls; font matching goes through the static
     * FontMatcher.matchFont.
     */
    public static final FontMatcher lock = new FontMatcher();

    /**
     * Returns a typeface whose fonts come from the given content URIs in array order, or null when
     * no font could be built or a non-IO exception escapes; i goes to FontMatcher.matchFont, and
     * the style of the font it picks becomes the typeface style.
     */
    public static Typeface createFromFontInfo(Context context, FontInfo[] fontInfoArr, int i) {
        FontFamily.Builder builder = null;
        lock.getClass();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            int length = fontInfoArr.length;
            for (int i2 = 0; i2 < length; i2++) {
                FontInfo fontInfo = fontInfoArr[i2];
                try {
                    // Opened read-only; a null descriptor skips this entry rather than failing the
                    // whole family.
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(fontInfo.uri, "r", null);
                    if (openFileDescriptor == null) {
                        continue;
                    }
                    try {
                        // Slant is 1 (italic) or 0 (upright) from the boolean flag; the first
                        // successful font seeds the FontFamily.Builder because its constructor
                        // needs one font.
                        Font build = new Font.Builder(openFileDescriptor).setWeight(fontInfo.weight).setSlant(fontInfo.italic ? 1 : 0).setTtcIndex(fontInfo.ttcIndex).build();
                        if (builder == null) {
                            builder = new FontFamily.Builder(build);
                        } else {
                            builder.addFont(build);
                        }
                    } catch (Throwable th) {
                        try {
                            openFileDescriptor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    openFileDescriptor.close();
                } catch (IOException unused) {
                }
            }
            // With zero usable fonts, including an empty array, the result is null.
            if (builder != null) {
                FontFamily build2 = builder.build();
                return new Typeface.CustomFallbackBuilder(build2).setStyle(FontMatcher.matchFont(build2, i).getStyle()).build();
            }
            return null;
        } catch (Exception unused2) {
            return null;
        }
    }

    /**
     * resources, i, str and i2 only form the cache key; i3 selects the style in both branches and
     * is appended to the FontCache key for provider fetches. Returns null whenever the typeface is
     * not ready on return, including every asynchronous fetch that misses the cache.
     */
    public static Typeface createFromFontRequest(Context context, FontResult fontResult, Resources resources, int i, String str, int i2, int i3, ResultCallback resultCallback) {
        Typeface typeface;
        if (fontResult instanceof FontProviderResult) {
            FontProviderResult fontProviderResult = (FontProviderResult) fontResult;
            String str2 = fontProviderResult.systemFontFamilyName;
            // A named system family is accepted only when Typeface.create returns something other
            // than the default typeface; a result equal to the default is treated as missing.
            if (str2 != null && !str2.isEmpty()) {
                Typeface create = Typeface.create(str2, 0);
                Typeface create2 = Typeface.create(Typeface.DEFAULT, 0);
                if (create == null || create.equals(create2)) {
                    create = null;
                }
                typeface = create;
            } else {
                typeface = null;
            }
            if (typeface != null) {
                new Handler(Looper.getMainLooper()).post(new UiActionTask(resultCallback, 1, typeface));
                return typeface;
            }
            // fetchStrategy 0 selects the blocking path; timeout -1 means an unlimited load on the
            // calling thread, and any other value is a wait in milliseconds for a task on
            // FontCache.executor.
            boolean z = fontProviderResult.fetchStrategy == 0;
            int i4 = fontProviderResult.timeout;
            Handler handler = new Handler(Looper.getMainLooper());
            CalibrationInfoSource calibrationInfoSource = new CalibrationInfoSource(4);
            calibrationInfoSource.handle = resultCallback;
            MultiCameraManager multiCameraManager = fontProviderResult.request;
            CallbackDispatcher callbackDispatcher2 = new CallbackDispatcher(calibrationInfoSource, 1, handler);
            if (z) {
                f_2 lruCache = FontCache.typefaces;
                // FontCache key is the request container string plus '-' plus the style value,
                // e.g. container "abc" and i3 400 give "abc-400"; the asynchronous path uses the
                // same format, so both share cached entries.
                String str3 = ((String) multiCameraManager.container) + "-" + i3;
                Typeface typeface3 = (Typeface) FontCache.typefaces.a(str3);
                if (typeface3 == null) {
                    if (i4 == -1) {
                        FontLoadResult fontLoadResult = FontCache.loadFont(str3, context, multiCameraManager, i3);
                        callbackDispatcher2.deliver(fontLoadResult);
                        typeface = fontLoadResult.typeface;
                    } else {
                        FontLoadTask fontLoadTask = new FontLoadTask(str3, context, multiCameraManager, i3, 0);
                        try {
                            Future submit = FontCache.executor.submit(fontLoadTask);
                            FontLoadResult fontLoadResult;
                            try {
                                fontLoadResult = (FontLoadResult) submit.get(i4, TimeUnit.MILLISECONDS);
                            } catch (ExecutionException e) {
                                throw new RuntimeException(e);
                            } catch (InterruptedException e2) {
                                throw e2;
                            } catch (TimeoutException unused) {
                                // A timeout is turned into InterruptedException so timeouts and
                                // real interrupts share one handler, which posts CancelRunnable
                                // with code -3 and returns null; an ExecutionException instead
                                // escapes as RuntimeException.
                                throw new InterruptedException("timeout");
                            }
                            callbackDispatcher2.deliver(fontLoadResult);
                            typeface = fontLoadResult.typeface;
                        } catch (InterruptedException unused2) {
                            ((Handler) callbackDispatcher2.handler).post(new CancelRunnable((CalibrationInfoSource) callbackDispatcher2.source, -3));
                            return null;
                        }
                    }
                } else {
                    // Cache hit: the callback is posted to the main looper and the cached typeface
                    // is returned at once.
                    handler.post(new CallbackRunnable(calibrationInfoSource, 0, typeface3));
                    typeface = typeface3;
                }
            } else {
                f_2 lruCache2 = FontCache.typefaces;
                String str4 = ((String) multiCameraManager.container) + "-" + i3;
                Typeface typeface4 = (Typeface) FontCache.typefaces.a(str4);
                if (typeface4 == null) {
                    FontLoadCallback fontLoadCallback = new FontLoadCallback(0, callbackDispatcher2);
                    // Pending-request lists are read and created under FontCache.lock so two
                    // callers for the same key cannot both start a load; only the caller that
                    // creates the list starts a FontLoadTask.
                    synchronized (FontCache.lock) {
                        k_2 simpleArrayMap = FontCache.pendingRequests;
                        ArrayList arrayList = (ArrayList) simpleArrayMap.getOrDefault(str4, null);
                        if (arrayList != null) {
                            // A request for this key is already running; it will notify this callback too
                            arrayList.add(fontLoadCallback);
                            return null;
                        }
                        ArrayList arrayList2 = new ArrayList();
                        arrayList2.add(fontLoadCallback);
                        simpleArrayMap.put(str4, arrayList2);
                    }
                    FontLoadTask fontLoadTask2 = new FontLoadTask(str4, context, multiCameraManager, i3, 1);
                    ThreadPoolExecutor threadPoolExecutor = FontCache.executor;
                    FontLoadCallback fontLoadCallback2 = new FontLoadCallback(1, str4);
                    // Results are delivered on the calling thread's looper when it has one,
                    // otherwise on the main looper, because new Handler() needs a looper on the
                    // current thread.
                    Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
                    RequestTask requestTask = new RequestTask();
                    requestTask.task = fontLoadTask2;
                    requestTask.callback = fontLoadCallback2;
                    requestTask.handler = replyHandler;
                    threadPoolExecutor.execute(requestTask);
                } else {
                    handler.post(new CallbackRunnable(calibrationInfoSource, 0, typeface4));
                    typeface = typeface4;
                }
            }
            // Only non-null results enter typefaceCache.
            if (typeface == null) {
                return typeface;
            }
            typefaceCache.b(getCacheKey(resources, i, str, i2, i3), typeface);
            return typeface;
        }
        Typeface typeface2 = null;
        FontMatcher fontMatcher2 = lock;
        // Any FontResult that is not a FontProviderResult is cast to FontFileResult, so another
        // subtype would throw ClassCastException here.
        FontFileResult fontFileResult = (FontFileResult) fontResult;
        fontMatcher2.getClass();
        try {
            FontFileInfo[] fontFileInfoArr = fontFileResult.entries;
            int length = fontFileInfoArr.length;
            FontFamily.Builder builder = null;
            for (int i5 = 0; i5 < length; i5++) {
                FontFileInfo fontFileInfo = fontFileInfoArr[i5];
                try {
                    // Each entry is built from its resource id with weight, slant, TTC index and
                    // variation settings; an IOException skips just that entry.
                    Font font = new Font.Builder(resources, fontFileInfo.resourceId).setWeight(fontFileInfo.weight).setSlant(fontFileInfo.italic ? 1 : 0).setTtcIndex(fontFileInfo.ttcIndex).setFontVariationSettings(fontFileInfo.variationSettings).build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException unused3) {
                }
            }
            if (builder != null) {
                FontFamily family = builder.build();
                typeface2 = new Typeface.CustomFallbackBuilder(family).setStyle(FontMatcher.matchFont(family, i3).getStyle()).build();
            }
        } catch (Exception unused4) {
        }
        // Unlike the provider path, failure here calls onFailure directly on the current thread,
        // while success is posted to the main looper.
        if (typeface2 != null) {
            new Handler(Looper.getMainLooper()).post(new UiActionTask(resultCallback, 1, typeface2));
        } else {
            resultCallback.onFailure();
        }
        if (typeface2 == null) {
            return typeface2;
        }
        typefaceCache.b(getCacheKey(resources, i, str, i2, i3), typeface2);
        return typeface2;
    }

    /**
     * Builds a one-font family from resource id i, takes the style from that font itself, and
     * returns null on any exception; str, i2 and i3 only feed the cache key.
     */
    public static Typeface createFromResources(Resources resources, int i, String str, int i2, int i3) {
        Typeface createFromResourcesFontFamily;
        lock.getClass();
        try {
            Font build = new Font.Builder(resources, i).build();
            createFromResourcesFontFamily = new Typeface.CustomFallbackBuilder(new FontFamily.Builder(build).build()).setStyle(build.getStyle()).build();
        } catch (Exception unused) {
            createFromResourcesFontFamily = null;
        }
        if (createFromResourcesFontFamily == null) {
            return createFromResourcesFontFamily;
        }
        String cacheKey = getCacheKey(resources, i, str, i2, i3);
        typefaceCache.b(cacheKey, createFromResourcesFontFamily);
        return createFromResourcesFontFamily;
    }

    /**
     * Joins the package name of resource i, str, i2, i and i3 with '-', e.g. package "app", str
     * "f.ttf", i2 0, i 2131230720 and i3 1 give "app-f.ttf-0-2131230720-1"; getResourcePackageName
     * throws Resources.NotFoundException for an invalid id.
     */
    public static String getCacheKey(Resources resources, int i, String str, int i2, int i3) {
        return new StringBuilder(resources.getResourcePackageName(i)).append('-').append(str).append('-').append(i2).append('-').append(i).append('-').append(i3).toString();
    }
}

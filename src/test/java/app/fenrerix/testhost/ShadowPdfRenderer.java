/*
 * Stands in for the platform PDF engine in Robolectric tests. The static fields set what every
 * opened document and page reports, so all renderers and pages in a test share them. openPage
 * builds a real Page whose shadow answers with those sizes, and render records the transform it
 * was given. The resetter restores one 612 by 792 page and clears lastMatrix between tests. Both
 * this class and ShadowPage must be listed in the config for pages to be shadowed.
 */
package app.fenrerix.testhost;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test host part: the device's PDF engine (Robolectric has no PdfRenderer shadow). The test sets what the opened
 * document holds; the app's own code does the rest. Use with {@code @Config(shadows = {ShadowPdfRenderer.class,
 * ShadowPdfRenderer.ShadowPage.class})}.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    public static int pageCount = 1;
    public static int pageWidth = 612;
    public static int pageHeight = 792;
    /** The transform of the last page rendered. */
    public static Matrix lastMatrix;

    @RealObject private PdfRenderer real;

    /**
     * Robolectric runs this between tests, so a page count or size one test sets does not carry
     * into the next.
     */
    @Resetter
    public static void reset() {
        pageCount = 1;
        pageWidth = 612;
        pageHeight = 792;
        lastMatrix = null;
    }

    /**
     * The descriptor is never read, so any file opens as a document with the static page count.
     */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) {
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The index is not checked against pageCount; with ShadowPage configured, this constructor
        // call lands on its no-op constructor.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
            ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return pageWidth;
        }

        @Implementation
        protected int getHeight() {
            return pageHeight;
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            // Keeping the transform lets a test check the scale and offset the app chose; clip and
            // mode are ignored.
            lastMatrix = transform;
            // Painting pixel (0,0) opaque black gives the test a visible sign that rendering
            // reached the bitmap.
            destination.setPixel(0, 0, 0xff000000);
        }

        @Implementation
        protected void close() {
        }
    }
}

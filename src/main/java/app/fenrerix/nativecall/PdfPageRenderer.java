/*
 * Renders one page of a local PDF to PNG bytes and returns them in a map with the page index, page
 * count and output size. The path, page index and target box come from the constructor. invoke
 * resolves the file, checks counts, index and sizes, scales the page to fit the box, draws it onto
 * a white bitmap and encodes it through a size-limited stream. Each failure it expects becomes a
 * PushFailureException with a code and message. The descriptor, renderer, page and bitmap are
 * released on success and failure alike.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import app.fenrerix.app.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class PdfPageRenderer implements kotlin.jvm.functions.Function0 {
    public final String $path;
    public final Integer $pageIndex;
    public final Integer $targetHeight;
    public final Integer $targetWidth;
    public final MainActivity this$0;

    public PdfPageRenderer(MainActivity mainActivity, String str, Integer num, Integer num2, Integer num3) {
        this.this$0 = mainActivity;
        this.$path = str;
        this.$pageIndex = num;
        this.$targetWidth = num2;
        this.$targetHeight = num3;
    }

    @Override
    public final Object invoke() {
        try {
            MainActivity mainActivity = this.this$0;
            String str = this.$path;
            Integer num = this.$pageIndex;
            Integer num2 = this.$targetWidth;
            Integer num3 = this.$targetHeight;
            int i = MainActivity.ZERO;
            final Context applicationContext = mainActivity.getApplicationContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            final int intValue = num.intValue();
            File resolvePdfPath = NativeCallHelper.resolvePdfFile(applicationContext, str);
            // A missing width or height falls back to 1440 or 4096 before it is checked.
            final int intValue2 = num2 != null ? num2.intValue() : 1440;
            NativeCallHelper.requireRenderSize(intValue2, "targetWidth");
            final int intValue3 = num3 != null ? num3.intValue() : 4096;
            NativeCallHelper.requireRenderSize(intValue3, "targetHeight");
            try {
                ParcelFileDescriptor open = ParcelFileDescriptor.open(resolvePdfPath, ParcelFileDescriptor.MODE_READ_ONLY);
                Map result;
                try {
                    PdfRenderer pdfRenderer = new PdfRenderer(open);
                    try {
                        final int pageCount = pdfRenderer.getPageCount();
                        // An empty document, or one with more than 2000 pages, is rejected before
                        // any page is opened.
                        if (pageCount <= 0 || pageCount > 2000) {
                            throw new PushFailureException("PAGE_COUNT_LIMIT", "PDF page count is invalid or exceeds the limit.");
                        }
                        // The index is zero-based, so valid values run from 0 to pageCount minus
                        // 1.
                        if (intValue < 0 || intValue >= pageCount) {
                            throw new PushFailureException("INVALID_PAGE", "PDF page index is outside the document.");
                        }
                        PdfRenderer.Page openPage = pdfRenderer.openPage(intValue);
                        try {
                            final int width = openPage.getWidth();
                            final int height = openPage.getHeight();
                            // Page sizes are in PDF points, and each side must be from 1 to 20000.
                            if (width <= 0 || height <= 0 || width > 20000 || height > 20000) {
                                throw new PushFailureException("INVALID_PAGE_DIMENSIONS", "PDF page dimensions are invalid or too large.");
                            }
                            double d = intValue2;
                            double d2 = width;
                            double d3 = intValue3;
                            double d4 = height;
                            // The smaller ratio fits the page inside the target box while keeping
                            // its aspect ratio. A 612 by 792 page in the default 1440 by 4096 box
                            // gives min(2.353, 5.172) = 2.353, so the output is 1440 by 1864.
                            double min = Math.min(d / d2, d3 / d4);
                            if (!Double.isFinite(min) || min <= 0.0) {
                                throw new PushFailureException("INVALID_RENDER_SIZE", "PDF render scale is invalid.");
                            }
                            final int max = Math.max(1, kotlin.math.MathKt.roundToInt(d2 * min));
                            final int max2 = Math.max(1, kotlin.math.MathKt.roundToInt(d4 * min));
                            // The caps apply after scaling: neither side may exceed 4096 and the
                            // pixel count may not exceed 8388608. The 1440 by 1864 example has
                            // 2684160 pixels and passes.
                            if (max > 4096 || max2 > 4096 || (long) max * max2 > 8388608L) {
                                throw new PushFailureException("RENDER_SIZE_LIMIT", "Requested PDF page image is too large.");
                            }
                            Bitmap createBitmap;
                            try {
                                // ARGB_8888 takes four bytes per pixel, so the example allocates
                                // 10736640 bytes. An allocation failure is reported as a resource
                                // limit instead of escaping as an OutOfMemoryError.
                                createBitmap = Bitmap.createBitmap(max, max2, Bitmap.Config.ARGB_8888);
                            } catch (IllegalArgumentException e) {
                                throw new PushFailureException("INVALID_RENDER_SIZE", "PDF render dimensions are invalid.");
                            } catch (OutOfMemoryError e) {
                                throw new PushFailureException("RENDER_RESOURCE_LIMIT", "Not enough memory to render this PDF page.");
                            }
                            kotlin.jvm.internal.Intrinsics.checkNotNull(createBitmap);
                            try {
                                try {
                                    // -1 is opaque white. Rendering draws only the page content,
                                    // so without this fill the uncovered areas would stay
                                    // transparent in the PNG.
                                    createBitmap.eraseColor(-1);
                                    Matrix matrix = new Matrix();
                                    // Separate x and y factors map the page exactly onto the
                                    // rounded bitmap size, which can differ slightly from the
                                    // single scale computed above.
                                    matrix.setScale((float) max / width, (float) max2 / height);
                                    // Mode 1 is RENDER_MODE_FOR_DISPLAY, and a null clip renders
                                    // into the whole bitmap.
                                    openPage.render(createBitmap, null, matrix, 1);
                                    final BoundedOutputStream boundedOutputStream = new BoundedOutputStream();
                                    try {
                                        // The stream raises this from its writes, which compress() does not declare.
                                        if (false) {
                                            throw (LimitExceededException) null;
                                        }
                                        // PNG is lossless, so the quality of 100 has no effect. A
                                        // false return means encoding failed without throwing.
                                        if (!createBitmap.compress(Bitmap.CompressFormat.PNG, 100, boundedOutputStream)) {
                                            throw new PushFailureException("RENDER_FAILED", "PDF page could not be encoded.");
                                        }
                                        byte[] byteArray = boundedOutputStream.buffer.toByteArray();
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                                        if (byteArray.length == 0) {
                                            throw new PushFailureException("RENDER_FAILED", "PDF page image is empty.");
                                        }
                                        // width and height give the bitmap size in pixels, not the
                                        // page size in points.
                                        result = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("pageIndex", Integer.valueOf(intValue)), new kotlin.Pair("pageCount", Integer.valueOf(pageCount)), new kotlin.Pair("width", Integer.valueOf(max)), new kotlin.Pair("height", Integer.valueOf(max2)), new kotlin.Pair("pngBytes", byteArray)});
                                    } catch (LimitExceededException e) {
                                        throw new PushFailureException("OUTPUT_SIZE_LIMIT", "Rendered PDF page exceeds the image size limit.");
                                    } finally {
                                        boundedOutputStream.close();
                                    }
                                } catch (PushFailureException e) {
                                    // Codes raised above pass through unchanged. Only other
                                    // failures while drawing and encoding are mapped here: a
                                    // SecurityException becomes PDF_RENDER_DENIED, and other I/O
                                    // or runtime errors become RENDER_FAILED.
                                    throw e;
                                } catch (SecurityException e) {
                                    throw new PushFailureException("PDF_RENDER_DENIED", "PDF page rendering was denied.");
                                } catch (IOException e) {
                                    throw new PushFailureException("RENDER_FAILED", "PDF page could not be rendered.");
                                } catch (RuntimeException e) {
                                    throw new PushFailureException("RENDER_FAILED", "PDF page could not be rendered.");
                                }
                            } finally {
                                // Recycling runs on success and on failure, freeing the pixel
                                // memory before the page is closed.
                                createBitmap.recycle();
                            }
                        } catch (Throwable th) {
                            // closeFinally closes the page, and if the close also fails it
                            // attaches that error to th as suppressed instead of hiding th. The
                            // renderer and descriptor below follow the same pattern, closing from
                            // the innermost outward.
                            kotlin.jdk7.AutoCloseableKt.closeFinally(openPage, th);
                            throw th;
                        }
                        kotlin.jdk7.AutoCloseableKt.closeFinally(openPage, null);
                    } catch (Throwable th) {
                        kotlin.jdk7.AutoCloseableKt.closeFinally(pdfRenderer, th);
                        throw th;
                    }
                    kotlin.jdk7.AutoCloseableKt.closeFinally(pdfRenderer, null);
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(open, th);
                    throw th;
                }
                kotlin.io.CloseableKt.closeFinally(open, null);
                return result;
            } catch (PushFailureException e) {
                // These catches mostly cover opening the descriptor and the renderer, since codes
                // already set inside pass through unchanged. A SecurityException at this stage is
                // reported as a password-protected or unopenable file.
                throw e;
            } catch (SecurityException e) {
                throw new PushFailureException("PDF_PASSWORD_OR_PERMISSION", "PDF is password protected or cannot be opened.");
            } catch (IOException e) {
                throw new PushFailureException("INVALID_PDF", "PDF document cannot be opened.");
            } catch (RuntimeException e) {
                throw new PushFailureException("INVALID_PDF", "PDF document is damaged.");
            }
        } catch (Throwable th) {
            // Catching Throwable only to rethrow it unwrapped lets any checked exception from the
            // blocks above leave an invoke that cannot declare it.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

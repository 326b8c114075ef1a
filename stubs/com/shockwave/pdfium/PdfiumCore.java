// Stand-in for the native PDFium engine, which cannot load on this JVM; PDFBox does the document work.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The document takes over the descriptor: it is read whole, then closed. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes(), password == null ? "" : password));
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** The page's size in points, turned by its rotation, in pixels at the display's density. */
    public Size getPageSize(PdfDocument doc, int index) {
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        int width = Math.round(box.getWidth() * densityDpi / 72f);
        int height = Math.round(box.getHeight() * densityDpi / 72f);
        return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        // The index serves as the page handle; real PDFium returns a native page pointer.
        return pageIndex;
    }

    /** The renderer is not rebuilt: the bitmap is left as it is. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> tree = new ArrayList<>();
        addBookmarks(doc.document, doc.document.getDocumentCatalog().getDocumentOutline(), tree);
        return tree;
    }

    private void addBookmarks(PDDocument document, PDOutlineNode node, List<PdfDocument.Bookmark> tree) {
        if (node == null) {
            return;
        }
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(document);
                if (page != null) {
                    bookmark.pageIdx = Math.max(0, document.getPages().indexOf(page));
                }
            } catch (IOException e) {
                // An unreadable destination leaves the bookmark on page 0, as one with none.
            }
            addBookmarks(document, item, bookmark.children);
            tree.add(bookmark);
        }
    }

    /** Link annotations, their bounds in page points (top above bottom) as the viewer maps them. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                if (annotation instanceof PDAnnotationLink) {
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    PDRectangle r = link.getRectangle();
                    PDAction action = link.getAction();
                    PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                    Integer page = dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : null;
                    String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                    links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY()),
                            page == null || page < 0 ? null : page, uri));
                }
            }
        } catch (IOException e) {
            return links;
        }
        return links;
    }

    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        // rotate is ignored here, while the real PDFium mapping applies it to the page.
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        return new RectF(startX + (coords.left - box.getLowerLeftX()) * scaleX, startY + (box.getUpperRightY() - coords.top) * scaleY,
                startX + (coords.right - box.getLowerLeftX()) * scaleX, startY + (box.getUpperRightY() - coords.bottom) * scaleY);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            // Nothing is left open that the caller could act on.
        }
    }
}

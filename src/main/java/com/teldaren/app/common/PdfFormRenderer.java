/*
 * Renders a filled-in form to a PDF file with the com.lowagie (iText/OpenPDF) API, one PDF page
 * for each page that the layout's DEFAULT page search returns. Construct it with a SentForm, then
 * call renderToPdf. That call creates the Document and PdfWriter fields that drawStrokes and
 * drawCheckMark read, so those helpers only work during a render. Each page gets its background
 * image scaled to fill the page, then each region is drawn by its type: ink strokes, photos, text
 * in one-cell tables, or checkbox marks. Layout coordinates are multiplied by 0.75 and subtracted
 * from document.top(), because layout y grows downward while PDF y grows upward.
 */
package com.teldaren.app.common;

import android.util.Log;

import com.teldaren.forms.model.Color2;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FontStyle;
import com.teldaren.forms.model.FormLayout;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.InkDocument;
import com.teldaren.forms.model.PageInfo;
import com.teldaren.forms.model.PageKind;
import com.teldaren.forms.model.Rectangle2;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.RegionType;
import com.teldaren.forms.model.Stroke;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

public final class PdfFormRenderer {
    /**
     * The form being rendered; it supplies the data source, resolves background file names and
     * gives the directory that photo files live in.
     */
    private SentForm formSource;
    /**
     * Layout config read once in the constructor; it maps regions to their FormRegion controls and
     * pages to their PageInfo.
     */
    private FormLayout styleLookup;

    /**
     * Both are null until renderToPdf assigns them, so the drawing helpers must only run inside
     * that call.
     */
    private Document document;
    private PdfWriter pdfWriter;

    public PdfFormRenderer(SentForm formInstance) {
        formSource = formInstance;
        styleLookup = formInstance.getConfig();
    }

    /**
     * Builds an iText font from the control's family, size, colour and style set, OR-ing one bit
     * per style: BOLD plus UNDERLINE gives Font.BOLD | Font.UNDERLINE. Any exception is printed
     * and null is returned, and the text branch then falls back to a default Font.
     */
    private static Font createFont(FormRegion formControl) {
        try {
            Color2 color = formControl.getFontColor();
            Color awtColor = new Color(color.red, color.green, color.blue, color.alpha);

            String family = formControl.getFont();
            float size = formControl.getFontSize();
            EnumSet<FontStyle> style = formControl.getFontStyles();
            int styleBits = 0;
            if (style.contains(FontStyle.BOLD)) {
                styleBits |= Font.BOLD;
            }
            if (style.contains(FontStyle.ITALIC)) {
                styleBits |= Font.ITALIC;
            }
            if (style.contains(FontStyle.UNDERLINE)) {
                styleBits |= Font.UNDERLINE;
            }

            return FontFactory.getFont(family, size, styleBits, awtColor);
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * Draws the region's serialized ink onto the direct content, inside the control's display
     * rectangle. It returns without drawing for incomplete regions and for regions that have no
     * control.
     */
    private void drawStrokes(Region2 entry) {
        if (!entry.isComplete()) return;

        FormRegion control = styleLookup.getControl(entry);
        if (control == null) {
            return;
        }

        Rectangle2 destBounds = control.getDisplayRectangle();

        PdfContentByte canvas = pdfWriter.getDirectContent();
        // Saving here and restoring at the end keeps the stroke colour and width set below from
        // leaking into later regions.
        canvas.saveState();

        InkDocument inkDocument = InkDocument.deserialize(entry.getMobileInkData());

        int transX = entry.getMobileInkOffsetX();
        int transY = entry.getMobileInkOffsetY();
        float scaleX = (float)entry.getMobileInkScale();
        // A stored scale of zero is treated as 1, so the strokes are not all collapsed onto the
        // box origin.
        if (scaleX == 0) {
            scaleX = 1;
        }

        // ink coordinates are scaled by 0.028346457 to PDF points
        for (Stroke stroke : inkDocument.getStrokes()) {
            // The packed colour is read with its alpha flag set, but only the RGB parts reach the
            // canvas.
            Color strokeColor = new Color(stroke.getColor(), true);
            canvas.setRGBColorStroke(strokeColor.getRed(), strokeColor.getGreen(), strokeColor.getBlue());
            // Width is thickness × scale × 0.028346457; for example, thickness 100 at scale 1
            // gives about 2.83 points.
            canvas.setLineWidth(stroke.getThickness() * scaleX * 0.028346457f);
            canvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);

            int count = stroke.getPointCount();
            // A stroke with zero or one point draws nothing.
            if (count > 1) {
                // Each point maps to box.x × 0.75 + (inkX + offsetX) × scale × 0.028346457. With
                // box.x = 200, inkX = 1000, offset 0 and scale 1, that is 150 + 28.35 = 178.35
                // points. Y uses the same formula and is then subtracted from document.top().
                float prevX = destBounds.x * 0.75f + ((stroke.getX(0) + transX) * scaleX * 0.028346457f);
                float prevY = document.top() - (destBounds.y * 0.75f + ((stroke.getY(0) + transY) * scaleX * 0.028346457f));

                canvas.moveTo(prevX, prevY);

                float currX, currY;

                currX = destBounds.x * 0.75f + ((stroke.getX(1) + transX) * scaleX * 0.028346457f);
                currY = document.top() - (destBounds.y * 0.75f + ((stroke.getY(1) + transY) * scaleX * 0.028346457f));
                // The first segment runs straight to the midpoint of points 0 and 1. Each later
                // point then acts as a control point for a curve ending at the next midpoint,
                // which smooths corners between samples.
                canvas.lineTo((prevX + currX) / 2.0f, (prevY + currY) / 2.0f);
                prevX = currX;
                prevY = currY;

                for (int i = 2; i < count; ++i) {
                    currX = destBounds.x * 0.75f + ((stroke.getX(i) + transX) * scaleX * 0.028346457f);
                    currY = document.top() - (destBounds.y * 0.75f + ((stroke.getY(i) + transY) * scaleX * 0.028346457f));
                    canvas.curveFromTo(prevX, prevY, (prevX + currX) / 2.0f, (prevY + currY) / 2.0f);
                    prevX = currX;
                    prevY = currY;
                }
                // Closes the path with a straight line to the last point, because the curves stop
                // at midpoints.
                canvas.lineTo(prevX, prevY);
                canvas.stroke();
            }
        }

        canvas.restoreState();
    }
    
    /**
     * Strokes a three-point check inside a 20-unit design box. The caller must already have saved
     * state and set the stroke colour.
     */
    private void drawCheckMark(PdfContentByte canvas, Rectangle2 b, boolean scaledToBounds) {
    	float scale = 1;
    	if (scaledToBounds) {
    		// Scaling uses the smaller ratio so the mark fits the box; a 40×30 box gives scale
    		// 1.5, placing the points at layout offsets (1.5, 18), (10.5, 24) and (25.5, 1.5)
    		// before the 0.75 factor and the flip.
    		scale = Math.min(b.width / 20.0f, b.height / 20.0f);
    	}
    	float checkpoint1X = (b.x + scale) * 0.75f;
        float checkpoint1Y = document.top() - (b.y + 12 * scale) * 0.75f;
        float checkpoint2X = (b.x + 7 * scale) * 0.75f;
        float checkpoint2Y = document.top() - (b.y + 16 * scale) * 0.75f;
        float checkpoint3X = (b.x + 17 * scale) * 0.75f;
        float checkpoint3Y = document.top() - (b.y + scale) * 0.75f;
        
        if (scaledToBounds) {
        	// The line thickens with the mark, so it keeps the same proportions at any box size.
        	canvas.setLineWidth(2.25f * scale);
        } else {
        	canvas.setLineWidth(2.25f);
        }
        
        canvas.moveTo(checkpoint1X, checkpoint1Y);
        canvas.lineTo(checkpoint2X, checkpoint2Y);
        canvas.lineTo(checkpoint3X, checkpoint3Y);

        canvas.stroke();
    }

    /**
     * Returns true once the document closes. Any exception is logged and rethrown, so the method
     * never returns false.
     */
    public final Boolean renderToPdf(File outputFile) throws DocumentException, IOException {
        try {
            Form sourceForm = formSource.getDataSource();

            int findIndex = styleLookup.findFirstIndex(sourceForm, PageKind.DEFAULT);

            // The first page's size opens the document; with zero margins, document.top() equals
            // the page height in points, which every y flip below relies on. An 800-unit page
            // gives top() = 600.
            PageInfo pageResource = styleLookup.getElement(sourceForm.getPage(findIndex));
            float width = pageResource.getPageSize().width * 0.75f;
            float height = pageResource.getPageSize().height * 0.75f;
            Rectangle initialPageSize = new Rectangle(width, height);

            document = new Document(initialPageSize, 0, 0, 0, 0);

            pdfWriter = PdfWriter.getInstance(document, new BufferedOutputStream(new FileOutputStream(outputFile)));

            document.open();

            while (findIndex != -1) {
                pageResource = styleLookup.getElement(sourceForm.getPage(findIndex));
                width = pageResource.getPageSize().width * 0.75f;
                height = pageResource.getPageSize().height * 0.75f;
                Rectangle pageSize = new Rectangle(width, height);

                // The size and margins are set before newPage because iText applies a new page
                // size to the next page it starts.
                document.setPageSize(pageSize);
                document.setMargins(0, 0, 0, 0);
                document.newPage();

                try {
                    // A load failure other than UnsatisfiedLinkError propagates and aborts the
                    // whole render.
                    Image pageImage = Image.getInstance(formSource.resolveFile(pageResource.getBackgroundFileName()).getAbsolutePath());
                    if (pageImage != null) {
                        int relativeRotation = pageResource.getBackgroundRotation();
                        // Rotation is counted in quarter turns. An odd count swaps width and
                        // height before rotating by -90° per step, so the turned image still fills
                        // the page.
                        if ((relativeRotation % 2) == 0) {
                            pageImage.scaleAbsolute(width, height);
                        } else {
                            pageImage.scaleAbsolute(height, width);
                        }
                        pageImage.setRotationDegrees(-90 * relativeRotation);
                        // The background goes at the page origin and is added before any region,
                        // so regions are drawn after it.
                        pageImage.setAbsolutePosition(0, 0);
                        document.add(pageImage);
                    }
                } catch (UnsatisfiedLinkError jpegEx) {
                    Log.w("FormPdfRenderer", "Caught UnsatisfiedLinkError adding background image to PDF. This may be caused by the presence of an unsupported color profile in the background image.");
                    Log.w("FormPdfRenderer", jpegEx.getMessage());
                    // The page keeps its size and regions; only the background is replaced by this
                    // red notice.
                    document.add(new Paragraph("This background image cannot be rendered.", new Font(Font.TIMES_ROMAN, 20, Font.NORMAL, new Color(255, 0, 0, 0))));
                }

                // The region list is cast unchecked, so each entry must be a Region2.
                for (Region2 element : (List<Region2>) sourceForm.getPage(findIndex).getRegions()) {
                    switch (element.getType()) {
                        case PEN:
                            drawStrokes(element);
                            break;

                        // A complete photo region draws the image file from the form's data
                        // directory into the control's box, then overlays any ink stored on the
                        // same region.
                        case CAMERA:
                            if (element.isComplete()) {
                                FormRegion control = styleLookup.getControl(element);
                                if (control != null) {
                                    PdfContentByte canvas = pdfWriter.getDirectContent();
                                    canvas.saveState();

                                    Image image = null;
                                    if (element.getType() == RegionType.CAMERA) {
                                        image = Image.getInstance(new File(formSource.getDataDir(), element.getDataFile()).getAbsolutePath());
                                    } else if (element.getType() == RegionType.PEN) {
                                        image = Image.getInstance(element.getMobileInkData());
                                    }

                                    Rectangle2 b = control.getDisplayRectangle();

                                    float targetWidth = b.width * 0.75f;
                                    float targetHeight = b.height * 0.75f;
                                    float targetX = b.x * 0.75f;
                                    // The box's bottom edge is used because addImage positions an
                                    // image by its lower-left corner.
                                    float targetY = document.top() - (b.y + b.height) * 0.75f;
                                    // A wider image fills the width, gets shorter and sits at the
                                    // top of the box. A narrower image fills the height, gets
                                    // thinner and stays at the left. For example, a 200×100-point
                                    // box with a 400×100 image has aspect 4 ≥ 2, so its height
                                    // becomes 50 and y = top − b.y × 0.75 − 50.
                                    if (control.isMaintainPhotoAspect()) {
                                        float imageAspect = image.getWidth() / image.getHeight();
                                        float boxAspect = targetWidth / targetHeight;
                                        if (imageAspect >= boxAspect) {
                                            targetHeight = targetWidth / imageAspect;
                                            targetY = document.top() - b.y * 0.75f - targetHeight;
                                        } else {
                                            targetWidth = imageAspect * targetHeight;
                                        }
                                    }
                                    // This matrix only scales to width and height; it applies no
                                    // skew or rotation.
                                    canvas.addImage(image, targetWidth, 0, 0, targetHeight, targetX, targetY);

                                    canvas.restoreState();
                                }
                            }

                            // drawStrokes checks completeness itself, so an incomplete region
                            // still gets no ink here.
                            if (element.getMobileInkData() != null) {
                                drawStrokes(element);
                            }
                            break;

                        case DATE:
                        case EMAIL:
                        case LABEL:
                        case TEXT:
                        case NUMERIC:
                        case CALCULATION:
                        case MIRROR:
                        case GPS:
                        case BARCODE:
                        case DATASOURCE:
                        case UNIQUE_ID:
                            // Text-like values are written into a borderless one-cell table whose
                            // upper-left corner sits at the box's top-left point.
                            if (element.isComplete()) {
                                FormRegion control = styleLookup.getControl(element);
                                if (control == null) {
                                    // The continue moves on to the next region. It runs before
                                    // saveState, so no saved state is left open.
                                    continue;
                                }

                                // Label regions print their value only when the control asks for
                                // it.
                                if ((element.getType() == RegionType.LABEL) && !control.isDrawLabelValue()) {
                                    continue;
                                }


                                PdfContentByte canvas = pdfWriter.getDirectContent();
                                canvas.saveState();

                                Rectangle2 b = control.getDisplayRectangle();

                                float left = b.x * 0.75f;
                                float top = document.top() - b.y * 0.75f;

                                Font font = createFont(control);
                                if (font == null) {
                                    font = new Font();
                                }

                                Phrase phrase = new Phrase(element.getValueDisplayString(styleLookup), font);

                                PdfPTable table = new PdfPTable(1);

                                PdfPCell cell = new PdfPCell(phrase);
                                cell.setBorder(0);
                                cell.setNoWrap(false);

                                int h;
                                // NEAR maps to left and FAR to right; any other alignment is
                                // centred. The vertical switch below follows the same scheme with
                                // top, middle and bottom.
                                switch (control.getAlignment()) {
                                case NEAR:
                                    h = Element.ALIGN_LEFT;
                                    break;
                                case CENTER:
                                default:
                                    h = Element.ALIGN_CENTER;
                                    break;
                                case FAR:
                                    h = Element.ALIGN_RIGHT;
                                    break;
                                }
                                cell.setHorizontalAlignment(h);

                                int v;
                                switch (control.getLineAlignment()) {
                                case NEAR:
                                    v = Element.ALIGN_TOP;
                                    break;
                                case CENTER:
                                default:
                                    v = Element.ALIGN_MIDDLE;
                                    break;
                                case FAR:
                                    v = Element.ALIGN_BOTTOM;
                                    break;
                                }
                                cell.setVerticalAlignment(v);

                                // Setting the minimum height to the box height gives vertical
                                // alignment room inside the box; longer wrapped text can still
                                // grow past the bottom.
                                cell.setMinimumHeight(b.height * 0.75f);

                                table.addCell(cell);

                                // The table's total width must be set before writeSelectedRows,
                                // and here it equals the box width, so the text wraps at the box
                                // edge.
                                table.setTotalWidth(b.width * 0.75f);

                                // Writes only row 0, with the table's top-left corner at (left,
                                // top).
                                table.writeSelectedRows(0, 1, left, top, canvas);

                                canvas.restoreState();
                            }
                            break;

                        // A complete checkbox draws its mark in black, choosing the shape from the
                        // control's display type.
                        case CHECKBOX:
                            if (element.isComplete()) {
                                FormRegion control = styleLookup.getControl(element);
                                if (control == null) {
                                    continue;
                                }

                                Rectangle2 b = control.getDisplayRectangle();
                                PdfContentByte canvas = pdfWriter.getDirectContent();

                                float left = b.x * 0.75f;
                                float bottom = document.top() - (b.y + b.height) * 0.75f;
                                float right = (b.x + b.width) * 0.75f;
                                float top = document.top() - b.y * 0.75f;

                                canvas.saveState();
                                canvas.setColorStroke(Color.BLACK);

                                switch (control.getCheckDisplayType()) {
                                case RESOURCE:
                                	// "$CHECK" draws an unscaled check. "$CIRCLE" draws an
                                	// 18.75-point circle anchored at the box's top-left, whatever
                                	// the box size. Any other resource name draws nothing.
                                	if (control.getCheckedResource().equalsIgnoreCase("$CHECK")) {
                                		drawCheckMark(canvas, b, false);
                                	} else if (control.getCheckedResource().equalsIgnoreCase("$CIRCLE")) {
                                		canvas.setLineWidth(2.25f);
                                		canvas.circle(left + 9.375f, top - 9.375f, 9.375f);
                                		canvas.stroke();
                                	}
                                	break;
                                case ELLIPSE:
                                	canvas.setLineWidth(2.25f);
                                	// The ellipse is inscribed in the full box, outlined at 2.25
                                	// points.
                                	canvas.ellipse(left, bottom, right, top);
                                    canvas.stroke();
                                    break;
                                case FILLED_ELLIPSE:
                                	// The filled variant uses zero line width and only fills, with
                                	// no outline stroke.
                                	canvas.setLineWidth(0);
                                    canvas.setColorFill(Color.BLACK);
                                    canvas.ellipse(left, bottom, right, top);
                                    canvas.fill();
                                    break;
                                case SCALABLE_CHECK:
                                	drawCheckMark(canvas, b, true);
                                	break;
                                default:
                                	// Any other display type falls back to the unscaled check.
                                	drawCheckMark(canvas, b, false);
                                	break;
                                }

                                canvas.restoreState();
                            }
                            break;

                        default:
                            break;
                    }
                }

                // The next matching page index; -1 ends the loop.
                findIndex = styleLookup.findNextIndex(sourceForm, findIndex, PageKind.DEFAULT);
            }

            // Closing the document finishes the PDF and writes it out to the output file.
            document.close();
        } catch (Exception ex) {
            // String.valueOf turns a null message into "null" in the log.
            Log.e("FormPdfRenderer", String.valueOf(ex.getMessage()));
            throw ex;
        }

        return true;
    }
}

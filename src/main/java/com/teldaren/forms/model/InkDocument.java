/*
 * Holds an ordered, growable list of ink strokes and converts it to and from a checksummed binary
 * form. toBytes writes an 8-byte header, the payload length, a payload made of the stroke count
 * and each stroke, and a CRC-32 of that payload. deserialize checks the same layout piece by piece
 * and yields null on a mismatch. eraseAlong cuts strokes with a rectangular band, using
 * lineIntersection and SegmentHit to find where each stroke segment enters and leaves the band. It
 * then puts a cut stroke's surviving pieces at the stroke's place in the list.
 */
package com.teldaren.forms.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public final class InkDocument {
   // Magic bytes at the start of serialized ink data.
   private static final byte[] header = new byte[]{-14, 70, 50, 66, 73, 78, 75, 0};
   /**
    * Only the first strokeCount slots hold strokes, in list order; the rest is spare capacity.
    * Both the constructor and deserialize give at least 10 slots, which insertStroke's doubling
    * needs, because doubling a capacity of zero would never make room.
    */
   private Stroke[] strokes;
   private int strokeCount;

   /**
    * A header mismatch, a wrong length, an impossible count, an underflowing read or a checksum
    * mismatch each return null instead of throwing.
    */
   public static InkDocument deserialize(byte[] data) {
      try {
         InkDocument document = new InkDocument();
         ByteBuffer buffer = ByteBuffer.wrap(data);

         // Input shorter than the 8 header bytes underflows here and is caught below.
         for(int i = 0; i < header.length; ++i) {
            if (buffer.get() != header[i]) {
               return null;
            }
         }

         int payloadLength = buffer.getInt();
         // The 16 bytes outside the payload are the header, this length field and the trailing
         // checksum. For example, one stroke of two points gives a payload of 4 + 12 + 2 * 8 = 32,
         // so the data must be 48 bytes.
         if (data.length != payloadLength + 16) {
            return null;
         } else {
            document.strokeCount = buffer.getInt();
            // Each stroke needs at least its 12-byte head, so a larger count cannot be satisfied.
            // Rejecting it here keeps a corrupt count from sizing a huge array.
            if (document.strokeCount < 0 || document.strokeCount > buffer.remaining() / 12) {
               return null;
            }

            // At least 10 slots, so later inserts can grow by doubling.
            document.strokes = new Stroke[Math.max(document.strokeCount, 10)];

            for(int i = 0; i < document.strokeCount; ++i) {
               // Stroke.readFrom signals an impossible point count with BufferUnderflowException,
               // which lands in the catch below.
               document.strokes[i] = Stroke.readFrom(buffer);
            }

            CRC32 crc;
            (crc = new CRC32()).update(data, 12, payloadLength);
            int computedChecksum = (int)crc.getValue();
            int storedChecksum = buffer.getInt();
            if (storedChecksum != computedChecksum) {
               return null;
            } else {
               return document;
            }
         }
      } catch (BufferUnderflowException e) {
         return null;
      }
   }

   // Intersection of segment (x1, y1)-(x2, y2) with the line through (x3, y3)-(x4, y4).
   // paramT is the position along the first segment, paramU the position along the second.
   private static LineParams lineIntersection(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
      int dx34 = x4 - x3;
      int offsetX = x1 - x3;
      int dy34 = y4 - y3;
      int offsetY = y1 - y3;
      // Example: the segment (0,0)-(10,0) against the line through (5,-5)-(5,5) gives numeratorT
      // 50, denominator 100 and numeratorU 50. Both parameters are 0.5, so the crossing is at
      // (5,0).
      int numeratorT = dx34 * offsetY - dy34 * offsetX;
      int denominator = dy34 * (x2 - x1) - dx34 * (y2 - y1);
      int numeratorU = offsetY * (x2 - x1) - offsetX * (y2 - y1);
      // Zero means the two are parallel or one has zero length; SegmentHit.include ignores the
      // resulting null.
      if (denominator == 0) {
         return null;
      } else {
         LineParams params;
         (params = new LineParams()).paramT = (double)numeratorT / (double)denominator;
         params.paramU = (double)numeratorU / (double)denominator;
         return params;
      }
   }

   public InkDocument() {
      this.strokes = new Stroke[10];
   }

   public final int getStrokeCount() {
      return this.strokeCount;
   }

   /**
    * Opens a gap at index by shifting later strokes right, so index must lie from 0 to
    * strokeCount; addStroke passes strokeCount to append.
    */
   private void insertStroke(Stroke stroke, int index) {
      if (this.strokeCount == this.strokes.length) {
         // Doubles capacity when full, so 10 slots become 20.
         Stroke[] grown = new Stroke[this.strokeCount * 2];
         System.arraycopy(this.strokes, 0, grown, 0, this.strokeCount);
         this.strokes = grown;
      }

      for(int i = this.strokeCount; i > index; --i) {
         this.strokes[i] = this.strokes[i - 1];
      }

      this.strokes[index] = stroke;
      ++this.strokeCount;
   }

   // Builds a stroke from an optional start point, the points [start, end) of the source stroke
   // and an optional end point, and inserts it at the given index if it has at least two points.
   private boolean addSplitSegment(Stroke stroke, boolean hasStart, int startX, int startY, int start, int end, boolean hasEnd, int endX, int endY, int index) {
      // Source points count only when start is a real index not after end. For example, a start
      // point, the source range [3, 5) and an end point give 1 + 2 + 1 = 4 points.
      int pointCount = (hasStart ? 1 : 0) + (stroke == null || start == -1 || end == -1 || end < start ? 0 : end - start) + (hasEnd ? 1 : 0);
      // A single point cannot form a piece, so such a fragment is dropped.
      if (pointCount < 2) {
         return false;
      } else {
         int[] xs = new int[pointCount];
         int[] ys = new int[pointCount];
         int offset = 0;
         if (hasStart) {
            xs[0] = startX;
            ys[0] = startY;
            offset = 1;
         }

         if (stroke != null && start != -1 && end != -1 && end >= start) {
            int span = end - start;
            stroke.copyXs(start, xs, offset, span);
            stroke.copyYs(start, ys, offset, span);
         }

         if (hasEnd) {
            xs[pointCount - 1] = endX;
            ys[pointCount - 1] = endY;
         }

         // The piece keeps the source stroke's color and thickness and uses the new arrays as its
         // points.
         stroke = new Stroke(stroke.getColor(), stroke.getThickness(), xs, ys);
         this.insertStroke(stroke, index);
         return true;
      }
   }

   // Erases a band of the given width along (x1, y1)-(x2, y2), splitting the strokes it crosses.
   public final void eraseAlong(int x1, int y1, int x2, int y2, int width) {
      // Iterates over a snapshot because the loop inserts into and removes from the live array.
      // insertIndex is the live position of the stroke being processed. Its pieces are inserted
      // there, ahead of it, before it is removed, so they take its place in order. A stroke left
      // whole is stepped over.
      Stroke[] snapshot = this.getStrokes();
      int insertIndex = 0;

      for(Stroke stroke : snapshot) {
         int pointCount = stroke.getPointCount();
         if (pointCount == 0) {
            // An empty stroke is dropped without advancing insertIndex, since its slot closes up.
            this.removeStroke(stroke);
         } else {
            // keepStart is the first source point of the piece being built, and -1 when no piece
            // is open. When hasStart is set, the piece begins with the point startX, startY where
            // the band was left.
            int keepStart = -1;
            boolean hasStart = false;
            int startX = 0;
            int startY = 0;

            for(int index = 1; index < pointCount; ++index) {
               int fromX = stroke.getX(index - 1);
               int fromY = stroke.getY(index - 1);
               int toX = stroke.getX(index);
               int toY = stroke.getY(index);
               // The band's corners are the eraser ends shifted by half the width along the unit
               // normal. For example, eraser (0,0)-(10,0) with width 4 gives offset (0,2) and
               // corners (0,2), (0,-2), (10,2), (10,-2).
               int dx = x2 - x1;
               int normalX = -(y2 - y1);
               double length = Math.sqrt((double)(normalX * normalX + dx * dx));
               SegmentHit hit;
               // A zero-length eraser has no direction, so no segment counts as hit.
               if (length != 0.0D) {
                  int offsetX = (int)((double)normalX / length * (double)width / 2.0D);
                  int leftStartX = x1 + offsetX;
                  int offsetY = (int)((double)width * ((double)dx / length) / 2.0D);
                  int leftStartY = y1 + offsetY;
                  int rightStartX = x1 - offsetX;
                  int rightStartY = y1 - offsetY;
                  int leftEndX = x2 + offsetX;
                  int leftEndY = y2 + offsetY;
                  int rightEndX = x2 - offsetX;
                  int rightEndY = y2 - offsetY;
                  // The four edges are the two long sides and the two end caps. Only crossings
                  // that fall on an edge widen the tMin and tMax range.
                  LineParams leftEdge = lineIntersection(fromX, fromY, toX, toY, leftStartX, leftStartY, leftEndX, leftEndY);
                  LineParams rightEdge = lineIntersection(fromX, fromY, toX, toY, rightStartX, rightStartY, rightEndX, rightEndY);
                  LineParams startEdge = lineIntersection(fromX, fromY, toX, toY, leftStartX, leftStartY, rightStartX, rightStartY);
                  LineParams endEdge = lineIntersection(fromX, fromY, toX, toY, leftEndX, leftEndY, rightEndX, rightEndY);
                  hit = new SegmentHit();
                  hit.include(leftEdge);
                  hit.include(rightEdge);
                  hit.include(startEdge);
                  hit.include(endEdge);
                  // The crossing range must overlap the segment's own 0 to 1 range. For example,
                  // segment (5,-10)-(5,10) against the band above crosses the long sides at t 0.4
                  // and 0.6, giving entry (5,-2) and exit (5,2).
                  if (hit.found && !(hit.tMax < 0.0D) && !(hit.tMin > 1.0D)) {
                     double segmentDx = (double)(toX - fromX);
                     double segmentDy = (double)(toY - fromY);
                     // Entry and exit are computed even when they lie beyond the segment. Below,
                     // entry is used only when tMin is at least 0, and exit only when tMax is at
                     // most 1.
                     hit.entryX = (int)(hit.tMin * segmentDx) + fromX;
                     hit.entryY = (int)(hit.tMin * segmentDy) + fromY;
                     hit.exitX = fromX + (int)(hit.tMax * segmentDx);
                     hit.exitY = fromY + (int)(hit.tMax * segmentDy);
                  } else {
                     hit = null;
                  }
               } else {
                  hit = null;
               }

               // This is the only place keepStart becomes 0. Every later assignment uses an index
               // of 1 or more, or -1, so keepStart is still 0 after the loop only when no segment
               // was hit.
               if (index == 1 && (hit == null || hit.tMin > 0.0D)) {
                  keepStart = 0;
               }

               if (hit != null) {
                  // The segment starts inside the band, so nothing is closed. A new piece starts
                  // at the exit point if the segment leaves the band; if the whole segment is
                  // covered, no piece is open.
                  if (hit.tMin < 0.0D) {
                     if (hit.tMax <= 1.0D) {
                        startX = hit.exitX;
                        startY = hit.exitY;
                        keepStart = index;
                        hasStart = true;
                     } else {
                        keepStart = -1;
                        hasStart = false;
                     }
                  } else {
                     // Closes the open piece at the entry point. With keepStart -1 and no start
                     // point this is a single point, so it is dropped.
                     if (this.addSplitSegment(stroke, hasStart, startX, startY, keepStart, index, true, hit.entryX, hit.entryY, insertIndex)) {
                        ++insertIndex;
                     }

                     if (hit.tMax <= 1.0D) {
                        startX = hit.exitX;
                        startY = hit.exitY;
                        keepStart = index;
                        hasStart = true;
                     } else {
                        keepStart = -1;
                        hasStart = false;
                     }
                  }
               }
            }

            // A nonzero keepStart means the stroke was cut: the trailing piece runs from the last
            // exit point to the final source point, and then the original is removed. In the
            // vertical example, the pieces are (5,-10),(5,-2) and (5,2),(5,10).
            if (keepStart != 0) {
               if (this.addSplitSegment(stroke, hasStart, startX, startY, keepStart, pointCount, false, 0, 0, insertIndex)) {
                  ++insertIndex;
               }

               this.removeStroke(stroke);
            } else {
               // An untouched stroke stays in place, so step past it.
               ++insertIndex;
            }
         }
      }

   }

   public final void addStroke(Stroke stroke) {
      this.insertStroke(stroke, this.strokeCount);
   }

   /**
    * Matches by reference, not equals. Only the first match is removed, by shifting later strokes
    * left; a stroke not in the list changes nothing.
    */
   public final void removeStroke(Stroke stroke) {
      boolean found = false;

      for(int i = 0; i < this.strokeCount; ++i) {
         if (this.strokes[i] == stroke) {
            found = true;
         }

         if (found && i < this.strokeCount - 1) {
            this.strokes[i] = this.strokes[i + 1];
         }
      }

      if (found) {
         --this.strokeCount;
      }

   }

   /**
    * A new array holding the same Stroke objects, so changes to a returned stroke affect this
    * document.
    */
   public final Stroke[] getStrokes() {
      Stroke[] result = new Stroke[this.strokeCount];
      System.arraycopy(this.strokes, 0, result, 0, this.strokeCount);
      return result;
   }

   /**
    * Only resets the count; old references stay in the array until later inserts overwrite them.
    */
   public final void clear() {
      this.strokeCount = 0;
   }

   /**
    * Strokes without points give null bounds and are skipped, so the result is null when no stroke
    * has points.
    */
   public final Rectangle2 getBounds() {
      Rectangle2 bounds = null;

      for(int i = 0; i < this.strokeCount; ++i) {
         Rectangle2 strokeBounds = this.strokes[i].getBounds();
         if (bounds == null) {
            bounds = strokeBounds;
         } else if (strokeBounds != null) {
            bounds = Rectangle2.fromEdges(Math.min(bounds.x, strokeBounds.x), Math.min(bounds.y, strokeBounds.y), Math.max(bounds.getRight(), strokeBounds.getRight()), Math.max(bounds.getBottom(), strokeBounds.getBottom()));
         }
      }

      return bounds;
   }

   public final byte[] toBytes() {
      Stroke[] strokes = this.getStrokes();

      for(int i = 0; i < strokes.length; ++i) {
         strokes[i] = strokes[i].copy();
      }

      // 4 bytes for the stroke count, then for each stroke a 12-byte head and 8 bytes per point.
      // This must agree with Stroke.writeTo, because the buffer is sized exactly from this sum.
      int payloadLength = 4;

      for(int i = 0; i < strokes.length; ++i) {
         payloadLength = payloadLength + 12 + strokes[i].getPointCount() * 8;
      }

      int totalLength = payloadLength + 16;
      byte[] data = new byte[totalLength];
      ByteBuffer buffer = ByteBuffer.wrap(data);
      buffer.put(header);
      buffer.putInt(payloadLength);
      buffer.putInt(strokes.length);

      for(int i = 0; i < strokes.length; ++i) {
         strokes[i].writeTo(buffer);
      }

      CRC32 crc;
      (crc = new CRC32()).update(data, 12, payloadLength);
      buffer.putInt((int)crc.getValue());
      return data;
   }
}

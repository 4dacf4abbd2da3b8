/*
 * Represents one pen stroke as a color, a thickness and a growable list of integer points kept in
 * parallel x and y arrays. readFrom and writeTo share one layout: color, thickness and point
 * count, then x,y pairs, all 4-byte ints. InkDocument relies on that layout for its size
 * arithmetic. getBounds pads each point by half the thickness.
 */
package com.teldaren.forms.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class Stroke {
   /**
    * Only the first pointCount entries are points; the rest is spare capacity.
    */
   private int[] xs;
   private int[] ys;
   private int pointCount;
   private int color;
   private int thickness;

   public static Stroke readFrom(ByteBuffer buffer) {
      Stroke stroke = new Stroke();
      stroke.color = buffer.getInt();
      stroke.thickness = buffer.getInt();
      stroke.pointCount = buffer.getInt();
      // Each point needs 8 bytes, so a larger count cannot be read. The check runs before any
      // array is sized, and the exception makes InkDocument.deserialize return null.
      if (stroke.pointCount < 0 || stroke.pointCount > buffer.remaining() / 8) {
         throw new BufferUnderflowException();
      }

      // At least 10 slots, so addPoint's doubling has room to grow.
      stroke.xs = new int[Math.max(stroke.pointCount, 10)];
      stroke.ys = new int[Math.max(stroke.pointCount, 10)];

      for(int i = 0; i < stroke.pointCount; ++i) {
         stroke.xs[i] = buffer.getInt();
         stroke.ys[i] = buffer.getInt();
      }

      return stroke;
   }

   private Stroke() {
   }

   public Stroke(int color, int thickness) {
      this.color = color;
      this.thickness = thickness;
      this.xs = new int[10];
      this.ys = new int[10];
   }

   /**
    * Uses the given arrays as storage without copying them, so later changes to them show in the
    * stroke. The arrays start full, so the next addPoint grows them.
    */
   public Stroke(int color, int thickness, int[] xs, int[] ys) {
      this.color = color;
      this.thickness = thickness;
      this.xs = xs;
      this.ys = ys;
      this.pointCount = xs.length;
      if (ys.length != xs.length) {
         throw new IllegalArgumentException("Point arrays do not match in length.");
      }
   }

   public final void addPoint(int x, int y) {
      // Full: doubles capacity, so 10 becomes 20. A capacity of zero grows to 10.
      if (this.pointCount == this.xs.length) {
         int capacity = Math.max(this.pointCount * 2, 10);
         int[] grown = new int[capacity];
         System.arraycopy(this.xs, 0, grown, 0, this.pointCount);
         this.xs = grown;
         grown = new int[capacity];
         System.arraycopy(this.ys, 0, grown, 0, this.pointCount);
         this.ys = grown;
      }

      this.xs[this.pointCount] = x;
      this.ys[this.pointCount] = y;
      ++this.pointCount;
   }

   public final int getPointCount() {
      return this.pointCount;
   }

   public final int getX(int index) {
      return this.xs[index];
   }

   public final int getY(int index) {
      return this.ys[index];
   }

   public final void copyXs(int srcPos, int[] dest, int destPos, int length) {
      System.arraycopy(this.xs, srcPos, dest, destPos, length);
   }

   public final void copyYs(int srcPos, int[] dest, int destPos, int length) {
      System.arraycopy(this.ys, srcPos, dest, destPos, length);
   }

   public final int getColor() {
      return this.color;
   }

   public final int getThickness() {
      return this.thickness;
   }

   // Copy with its own point arrays, independent of this stroke.
   public final Stroke copy() {
      Stroke stroke = new Stroke();
      stroke.thickness = this.thickness;
      stroke.color = this.color;
      stroke.pointCount = this.pointCount;
      stroke.xs = this.xs.clone();
      stroke.ys = this.ys.clone();
      return stroke;
   }

   /**
    * Writes only the first pointCount points and never the spare capacity, so a stroke takes 12
    * bytes plus 8 per point.
    */
   public final void writeTo(ByteBuffer buffer) {
      int count = this.pointCount;
      int[] xs = this.xs;
      int[] ys = this.ys;
      buffer.putInt(this.color);
      buffer.putInt(this.thickness);
      buffer.putInt(count);

      for(int i = 0; i < count; ++i) {
         buffer.putInt(xs[i]);
         buffer.putInt(ys[i]);
      }

   }

   @Override
   public final Object clone() {
      return this.copy();
   }

   public final Rectangle2 getBounds() {
      if (this.pointCount == 0) {
         return null;
      } else {
         // Half the thickness is rounded up: thickness 3 gives 2, so a single point at (10,10)
         // yields edges 8 and 12 on both axes.
         int halfThickness = (this.thickness + 1) / 2;
         int minX = this.xs[0] - halfThickness;
         int maxX = this.xs[0] + halfThickness;
         int minY = this.ys[0] - halfThickness;
         int maxY = this.ys[0] + halfThickness;

         for(int i = 1; i < this.pointCount; ++i) {
            minX = Math.min(minX, this.xs[i] - halfThickness);
            maxX = Math.max(maxX, this.xs[i] + halfThickness);
            minY = Math.min(minY, this.ys[i] - halfThickness);
            maxY = Math.max(maxY, this.ys[i] + halfThickness);
         }

         return Rectangle2.fromEdges(minX, minY, maxX, maxY);
      }
   }
}

package com.teldaren.forms.model;

/**
 * Collects the range of t along one stroke segment that lies inside the eraser band, plus the
 * entry and exit points.
 */
final class SegmentHit {
   public double tMin;
   public double tMax;
   public int entryX;
   public int entryY;
   public int exitX;
   public int exitY;
   public boolean found;

   // Widens the parameter range on the stroke segment by an intersection lying on the eraser edge.
   public final void include(LineParams params) {
      if (params != null) {
         // A paramU within 0..1 means the crossing lies on the eraser edge itself, not on its
         // extension.
         if (params.paramU >= 0.0D && params.paramU <= 1.0D) {
            if (!this.found) {
               this.tMin = params.paramT;
               this.tMax = params.paramT;
               this.found = true;
            }

            this.tMin = Math.min(this.tMin, params.paramT);
            this.tMax = Math.max(this.tMax, params.paramT);
         }
      }
   }

   SegmentHit() {
   }
}

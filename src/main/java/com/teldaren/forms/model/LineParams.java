/*
 * Carries lineIntersection's result: the fractional position along each of the two lines.
 */
package com.teldaren.forms.model;

final class LineParams {
   public double paramT;
   public double paramU;

   LineParams() {
   }
}

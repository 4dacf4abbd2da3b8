/*
 * Orders Region2 objects ascending by page index: for indexes 2 and 5, compare returns -3, so the
 * first region sorts earlier.
 */
package com.teldaren.forms.model;

import java.util.Comparator;

/**
 * Compares region objects based on their page index.
 *
 */
final class RegionOrderComparator
  implements Comparator {


  RegionOrderComparator(Form form) {
    this.owner = form;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    Region2 o1Reg = (Region2)o1;
    Region2 o2Reg = (Region2)o2;
    return o1Reg.getPageIndex() - o2Reg.getPageIndex();
  }

  final Form   owner;
}

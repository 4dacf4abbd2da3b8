package com.teldaren.forms.model;

/**
 * Receives the events of a form, one method per event type.
 *
 */
public interface RegionVisitor {

  /**
   * The compile-time type of the event picks the overload, so each new event type needs its own
   * method here.
   */
  public void visit(ItemEvent event);
  public void visit(DocumentEvent event);
  public void visit(MessageEvent event);
  public void visit(ElementSelectEvent event);
  public void visit(ElementChangeEvent event);
  public void visit(InkEvent event);
  public void visit(ContentEvent event);
}

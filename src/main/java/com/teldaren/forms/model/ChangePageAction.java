/*
 * Moves the form's host to another page, chosen relative to the current page or by a fixed user
 * page number, and warns when no target exists. execute maps the current page's user number to an
 * index and asks the host's page layout for the next or previous visible index. It then maps that
 * index back to a user number. A failed lookup ends in a MessageEvent dispatched on the form. Only
 * "Destination" is always serialized; "UserPageNumber" is written only for fixed targets.
 */
package com.teldaren.forms.model;

import java.io.IOException;

/**
 * An action which changes pages.
 */
public final class ChangePageAction extends Action {
    /**
     * These defaults apply only to instances built directly; readFields replaces both.
     */
    private PageDestination destination = PageDestination.NEXT_PAGE;
    private int userPageNumber = 1;
    
    /**
     * Creates a new instance.
     */
    public ChangePageAction() {
        super("ChangePage");
    }
	
    /**
     * @see Action#execute(ActionContext)
     */
    @Override
    public final void execute(ActionContext context) {
        // -1 means "no target found". The message holds the warning that is sent only if the value
        // is still -1 after the switch.
        int destinationPageNumber = -1;
        String message = "";
        
        switch (this.destination) {
        case NEXT_PAGE:
            // Layout lookups work on indexes, so the user page number of the current page is
            // turned into an index first, and the found index is turned back into a user number.
            int currentPageIndex =
                context.getContext().getPageIndexByUserNumber(
                        context.getDocument().getUserPageNumber());
            int index = context.getHost().getPages().findNextIndex(
                    context.getContext(),
                    currentPageIndex,
                    PageKind.VISIBLE);
            destinationPageNumber =
                context.getContext().getUserPageNumberAt(index);
            message = Messages.getMessage("FormAction.lastVisiblePage");
            break;
            
        case PREVIOUS_PAGE:
            currentPageIndex =
                context.getContext().getPageIndexByUserNumber(
                        context.getDocument().getUserPageNumber());
            index = context.getHost().getPages().findPreviousIndex(
                    context.getContext(),
                    currentPageIndex,
                    PageKind.VISIBLE);
            destinationPageNumber =
                context.getContext().getUserPageNumberAt(index);
            message = Messages.getMessage("FormAction.firstVisiblePage");
            break;
            
        case USER_PAGE_NUMBER:
            // For example, with userPageNumber 5 on a form lacking page 5, the target stays -1 and
            // the pageNotFound text formatted with 5 is dispatched as a warning.
            if (context.getContext().hasPageNumber(this.userPageNumber)) {
                destinationPageNumber = this.userPageNumber;
            }
            String baseMessage =
                Messages.getMessage("FormAction.pageNotFound");
            message = String.format(baseMessage, this.userPageNumber);
            break;
            
        default:
            message = String.format(
                    "Unknown destination page %d",
                    this.destination);
            break;
        }
        
        if (destinationPageNumber == -1) {
            Form form = context.getContext();
            MessageEvent ev = new MessageEvent(
                    form, MessageLevel.WARNING, message);
            form.dispatchMessageEvent(ev);
        } else {
            context.getHost().goToPage(destinationPageNumber);
        }
    }

    
    /**
     * @see Action#copyFrom(Action)
     */
    @Override
    protected final void copyFrom(Action other) {
        if (!(other instanceof ChangePageAction)) {
            String message =
                "Can only copy from an instance of the same type.";
            throw new IllegalArgumentException(message);
        }
        super.copyFrom(other);
        ChangePageAction otherInstance = (ChangePageAction)other;
        this.destination = otherInstance.destination;
        this.userPageNumber = otherInstance.userPageNumber;
    }
    
    /**
     * @see Action#readFields(ValueReader)
     */
    @Override
    public final void readFields(ValueReader reader)
            throws DataException, IOException {
        super.readFields(reader);
        this.destination = (PageDestination) reader.readEnum(
                "Destination", PageDestination.class);
        // A missing key gives -1. writeFields stores this number only for USER_PAGE_NUMBER, so a
        // round trip of any other destination ends with -1 rather than the constructor's 1.
        this.userPageNumber = reader.readIntOrDefault(
                "UserPageNumber", -1);
    }
    
    /**
     * @see Action#writeFields(ValueWriter)
     */
    @Override
    public final void writeFields(ValueWriter writer)
            throws DataException, IOException {
        super.writeFields(writer);
        writer.writeCoded("Destination", this.destination);
        if (this.destination == PageDestination.USER_PAGE_NUMBER) {
            writer.writeInt("UserPageNumber", this.userPageNumber);
        }
    }
}

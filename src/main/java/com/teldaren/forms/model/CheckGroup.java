/*
 * Holds a check group's name and its minimum and maximum selection counts. read and write move
 * these values through a "CheckGroup" block. validate counts the complete regions in a list. When
 * the count is out of range, it adds one ValidationFailure that covers the whole list, with a
 * message chosen by which limits actually constrain the group.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.List;

public final class CheckGroup {
    
    /**
     * The 1/1 limits are only starting values; read overwrites both from the stored block straight
     * after construction.
     */
    private CheckGroup(String name) { 
        this.name = name;
        this.minSelect = 1;
        this.maxSelect = 1;
    }
    
    /**
     * Gives a new name to the same selection limits as the source group.
     */
    public CheckGroup(String name, CheckGroup duplicated) {
        this.name = name;
        this.minSelect = duplicated.minSelect;
        this.maxSelect = duplicated.maxSelect;
    }        
    
    public static CheckGroup read(ValueReader reader) throws DataException, IOException {
        reader.beginBlock("CheckGroup");
        CheckGroup cg = new CheckGroup(reader.readString("Name"));
        cg.minSelect = reader.readInt("MinSelect");
        cg.maxSelect = reader.readInt("MaxSelect");
        reader.endBlock("CheckGroup");
        return cg;
    }        
    
    public final String getName() { return name; }
    private String name;    
    
    public final void write(ValueWriter writer) throws DataException, IOException {
        writer.beginBlock("CheckGroup");
        writer.writeString("Name", name);
        writer.writeInt("MinSelect", minSelect);
        writer.writeInt("MaxSelect", maxSelect);
        writer.endBlock();
    }        
    
    /**
     * Determines whether the group has the correct number of checks set.
     */
    public final boolean validate(List<Region2> checks, RegionList saveErrors) {
        
        int selected = 0;
        for (Region2 region : checks) {
            if (region.isComplete()) {
                selected++;
            }
        }
        
        // Both bounds are inclusive. For min 1 and max 2, selecting 1 or 2 passes, while 0 or 3
        // fails.
        if (selected >= minSelect && selected <= maxSelect) {
            return true;
        }
        else {
            String message;
            // With no minimum, only the upper bound matters, so the message asks for fewer than
            // max + 1. When max is at least the number of checkboxes, only the lower bound
            // matters. Otherwise it reports a range, or an exact count when min equals max; for
            // example, min 2 and max 2 over 4 checkboxes asks for exactly 2.
            if (minSelect <= 0) {
                message = String.format(Messages.getMessage("CheckGroupInfo.selectFewerThan"), maxSelect + 1, name);
            }
            else if (maxSelect >= checks.size()) {
                message = String.format(Messages.getMessage("CheckGroupInfo.selectAtLeast", minSelect), minSelect, name);
            }
            else {
                if (minSelect != maxSelect)
                    message = String.format(Messages.getMessage("CheckGroupInfo.selectRange"), minSelect, maxSelect, name);
                else
                    message = String.format(Messages.getMessage("CheckGroupInfo.selectExactly", minSelect), minSelect, name);
            }
            saveErrors.addRegion(new ValidationFailure(checks, message));
            return false;
        }
    }
    
    private int minSelect;
    
    public final int getMaxSelect() { return maxSelect; }
    private int maxSelect;
}

/*
 * A region whose value is the name of a file in the form's storage; it counts as complete whenever
 * a name is set. When attached under a region of the same type that has a file, it copies that
 * file's bytes into a new, randomly named file and points at the copy. When the other region has
 * no file, it clears itself. setDataFile dispatches a value-changed event and then runs the
 * region's and the form's change functions; a locked region ignores it. Any dependency change
 * clears the region.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Defines a region that stores information to an external file.
 */
public abstract class FileRegion extends Region2 {

    public FileRegion(RegionType type) {
        super(type);
    }
    
    @Override
    public void onAttached(Region2 attachUnder) throws IOException {
        
        if (!(attachUnder.getType() == getType())) {
            // All other region types are unmodified.
            return;
        }
        
        if (attachUnder.isComplete()) {
            InputStream input = null;
            OutputStream output = null;
            
            try {
                input = attachUnder.getForm().getStorage().openInput(attachUnder.dataFile);
                // If the other region's storage opens no input, this region is left unchanged.
                if (input != null) {
                    // A fresh random name keeps the copy from sharing a file with the source
                    // region.
                    String fileName = UUID.randomUUID().toString();
                    output = getForm().getStorage().openOutput(fileName);
                    StreamUtil.copy(input, output, 1024 * 10, null);
                    // The output is closed and set to null before setDataFile. The data is then
                    // fully written before the region points at it, and the finally block does not
                    // close it a second time.
                    output.close();
                    output = null;
                    setDataFile(fileName);
                }
            }
            finally {
                if (input != null) input.close();
                if (output != null) output.close();
            }
        }
        else {
            clearValue();
        }
    }
    
    @Override
    public final void readState(ValueReader reader) throws DataException, IOException {
        
        super.readState(reader);
        dataFile = reader.readStringOrDefault("DataFile", null);
        // A PictureDataFile entry takes precedence over DataFile.
        dataFile = reader.readStringOrDefault("PictureDataFile", dataFile);
    }
    
    @Override
    protected final void writeState(ValueWriter writer) throws DataException, IOException {
        
        super.writeState(writer);
        if (dataFile != null) {
            writer.writeString("DataFile", dataFile);
        }
    }
    
    @Override
    public final void setDataFile(String dataFile) {
        
        if (!checkNotLocked()) return;
        
        // The old and new values are built even when a name is null, so clearing also sends a
        // change event.
        FormValue oldValue = FormValue.ofText(this.dataFile);
        this.dataFile = dataFile;
        FormValue newValue = FormValue.ofText(this.dataFile);
        getForm().dispatchValueChangedEvent(new InkEvent(getForm(), this, newValue, oldValue));
        getForm().getEvaluator().invokeFunction(getEventValueChanged(), getForm().getEvaluator().wrapRegion(this));
        getForm().getEvaluator().invokeFunction(getForm().getEventDataChanged(), getForm().getEvaluator().wrapRegion(this));
    }
    
    @Override
    protected final void onDependencyChanged(int flag) {
        
        super.onDependencyChanged(flag);
        
        // Any dependency change clears the region, whatever the flag.
        clearAndNotify();
    }    
    
    @Override
    public final String getDataFile() { return dataFile; }
    
    @Override
    public final boolean isComplete() { return dataFile != null; }
    
    @Override
    public void clearValue() {
        setDataFile(null);
    }    
}

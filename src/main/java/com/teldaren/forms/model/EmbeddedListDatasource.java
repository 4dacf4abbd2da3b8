package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A datasource that holds a list of values.
 *
 */
public final class EmbeddedListDatasource extends Datasource {
    
    public EmbeddedListDatasource(String name) {
        super(name);
        // Until readState runs, queries return an empty list.
        items = Collections.emptyList();
    }
    
    @Override
    public final DatasourceType getType() {
        return DatasourceType.EMBEDDED_LIST;
    }
    
    @Override
    protected final List lookupValues(List params, Form form) {
        
        // This is the simplest case; just return the valid list.
        return items;
    }
    
    @Override
    protected final void readState(ValueReader reader) throws DataException, IOException {
        
        List savedItems = reader.readList("Items");
        // The list is copied, so later changes to the list the reader returned do not reach this
        // datasource.
        items = Collections.unmodifiableList(new ArrayList(savedItems));
    }
    
    @Override
    protected final void writeState(ValueWriter writer) throws DataException, IOException {
        
        writer.writeList("Items", items);
    }
    
    /**
     * List of valid completions.
     */
    private List items;    
}

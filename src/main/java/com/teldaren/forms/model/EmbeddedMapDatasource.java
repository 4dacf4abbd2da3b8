/*
 * Completes a single parameter by looking it up in a fixed key-to-value table. The table is saved
 * as a flat list: a leading "Domain" entry, then alternating keys and values. readState skips that
 * first entry and pairs the rest, and writeState rebuilds the list in the same order.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A datasource that holds a dictionary of keys and values.
 *
 */
public final class EmbeddedMapDatasource extends Datasource {
    
    public EmbeddedMapDatasource(String name) {
        super(name);
        mapping = Collections.emptyMap();
    }
    
    @Override
    public final DatasourceType getType() {
        return DatasourceType.EMBEDDED_MAP;
    }
    
    @Override
    protected final List lookupValues(List params, Form form) {
        
        // Returns null with a message for a missing list or any parameter count other than one.
        if (params == null || params.size() != 1) {
            errorMessage = "EmbeddedMap datasources take exactly 1 parameter. ";
            return null;
        }
        
        if (mapping.containsKey(params.get(0))) {
            return Collections.singletonList(mapping.get(params.get(0)));
        }
        else {
            String paramString = (String)params.get(0);            
            // Keeps the message short: a parameter longer than 20 characters becomes its first 17
            // characters plus "...", 20 in all.
            if (paramString.length() > 20) {
                paramString = paramString.substring(0, 17) + "...";
            }
            
            errorMessage = String.format(Messages.getMessage("DSEmbeddedMap.valueNotRecognized"), paramString);
            return null;
        }
    }
    
    @Override
    protected final void readState(ValueReader reader) throws DataException, IOException {
        
        List mappingList = reader.readList("Mapping");
        mapping = new HashMap<String, String>();
        // Starting at index 1 skips the "Domain" entry. ["Domain","A","1","B","2"] gives A→1 and
        // B→2; a trailing key with no value, as in ["Domain","A","1","B"], is dropped.
        for (int i = 1; i < mappingList.size() - 1; i += 2) {
            mapping.put((String)mappingList.get(i), (String)mappingList.get(i + 1));
        }
        mapping = Collections.unmodifiableMap(mapping);
    }
    
    @Override
    protected final void writeState(ValueWriter writer) throws DataException, IOException {
        
        List mappingList = new ArrayList();
        mappingList.add("Domain");
        for (String k : mapping.keySet()) {
            mappingList.add(k);
            mappingList.add(mapping.get(k));
        }
        writer.writeList("Mapping", mappingList);
    }
    
    /**
     * Mapping from the parameter value to its completion.
     */
    private Map<String, String> mapping;    
}

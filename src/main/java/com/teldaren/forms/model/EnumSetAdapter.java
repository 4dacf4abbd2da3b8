/*
 * Gson adapter that stores an EnumSet as one JSON string. write joins the set with
 * EnumSetCodec.join, and read passes the next string and enumClass to EnumSetCodec.parse.
 */
package com.teldaren.forms.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.util.EnumSet;

public class EnumSetAdapter extends TypeAdapter {
	
	/**
	 * Enum type handed to EnumSetCodec.parse when reading; writing does not use it.
	 */
	Class enumClass;
	
    
    private EnumSet readEnumSet(JsonReader reader) throws java.io.IOException {
        EnumSet result;

        try {
			result = EnumSetCodec.parse(reader.nextString(), enumClass);
		} catch (DataException e) {
			// A parse failure leaves read as a RuntimeException wrapping the DataException.
			throw new RuntimeException(e);
		}

        return result;
    }

    @Override
	public final Object read(JsonReader reader) throws java.io.IOException {
		return readEnumSet(reader);
	}

	@Override
	public final void write(JsonWriter writer, Object value) throws java.io.IOException {
		EnumSet set = (EnumSet)value;
		String jointVal;
		jointVal = EnumSetCodec.join(set);
		writer.value(jointVal);
        
	}
}

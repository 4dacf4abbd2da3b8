package com.teldaren.forms.model;

import com.a.a.ae;
import com.a.a.d.a_2;
import com.a.a.d.d;
import java.util.EnumSet;

public class EnumSetAdapter extends ae {
	
	/**
	 * Enum type handed to EnumSetCodec.parse; nothing in this class assigns it, so it must be set
	 * before reading.
	 */
	Class enumClass;
	
    
    private EnumSet readEnumSet(a_2 reader) throws java.io.IOException {
        EnumSet result;

        try {
			result = EnumSetCodec.parse(reader.h(), enumClass);
		} catch (DataException e) {
			// DataException is wrapped unchecked because the overridden method may throw only
			// IOException.
			throw new RuntimeException(e);
		}

        return result;
    }

    @Override
	public final Object a(a_2 reader) throws java.io.IOException {
		return readEnumSet(reader);
	}

	@Override
	public final void a(d writer, Object value) throws java.io.IOException {
		EnumSet set = (EnumSet)value;
		String jointVal;
		try {
			jointVal = EnumSetCodec.join(set);
			writer.b(jointVal);
		} catch (DataException e) {
			throw new RuntimeException(e);
		}
        
	}
}

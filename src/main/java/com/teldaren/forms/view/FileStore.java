/*
 * Gives access to a form's data source and layout configuration, and to named files that can be
 * created as temporary, resolved or deleted.
 */
package com.teldaren.forms.view;

import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormLayout;

import java.io.File;

public interface FileStore {
    Form getDataSource();

    FormLayout getConfig();

    File tempFile(String str);

    File resolveFile(String str);

    void delete(String str);
}

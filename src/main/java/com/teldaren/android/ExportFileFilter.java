/*
 * Filters directory entries by name prefix to pick out export files for cleanup.
 */
package com.teldaren.android;

import java.io.File;
import java.io.FilenameFilter;

final class ExportFileFilter implements FilenameFilter {
    /*************************************************************************** Fields
     *************************************************************************/
    final CleanExportedDataTask task;

    /*************************************************************************** Methods
     *************************************************************************/

    ExportFileFilter(CleanExportedDataTask t){
        this.task = t;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // Only the name is checked and dir is ignored. For example, "dataexport.csv" is accepted
        // and "export.csv" is not; the match is case-sensitive.
        return name.startsWith("dataexport.");
    }
}

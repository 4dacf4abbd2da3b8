/*
 * Lists cargo content kinds, each built with a distinct integer code running from 0 through 16 in
 * declaration order.
 */
package com.teldaren.app.common;

public enum CargoType {

    Cad(0), DataMerge(1), DownloadList(2), Empty(3), FileInfo(4), Form(5), GenericDoc(6), Patch(7), RFI(8), ServiceUpdate(9), RunPackage(10), FormTemplate(11), FormDraft(12), FormPreFill(13), LocalFileData(14), CsvTransform(15), GpsData(16);

    private final int code;

    private CargoType(int code) {

        this.code = code;
    }
}

/*
 * Binder that exposes the UploadService it was created for through its service field.
 */
package com.teldaren.app.common;

import android.os.Binder;

public final class UploadBinder extends Binder {

  public UploadBinder(UploadService service) {
    super();
    this.service = service;
  }

  final UploadService service;
}

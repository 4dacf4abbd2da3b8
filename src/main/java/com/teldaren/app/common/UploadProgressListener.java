/*
 * Adapts ProgressListener callbacks to FormUploadTask progress, passing each current and total
 * pair as a two-element Integer array.
 */
package com.teldaren.app.common;

final class UploadProgressListener implements ProgressListener {

  final FormUploadTask task;

  @Override
  public void onProgress(int current, int total) {
    task.reportProgress(new Integer[]{current, total});
  }

  private UploadProgressListener(FormUploadTask task) {
    this.task = task;
  }

  /**
   * The byte argument is ignored; this constructor only delegates to the private one.
   */
  UploadProgressListener(FormUploadTask task, byte unused) {
    this(task);
  }

}

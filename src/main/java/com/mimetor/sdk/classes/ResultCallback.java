/*
 * Callback that receives an integer result code and a Bundle of result data.
 */
package com.mimetor.sdk.classes;

import android.os.Bundle;

public interface ResultCallback
{
    void onResult(int resultCode, Bundle resultData);
}

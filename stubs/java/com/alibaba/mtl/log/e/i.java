// Small replacement for the Alibaba mtl log SDK's log helper, written for this project; not the library.
package com.alibaba.mtl.log.e;

import android.util.Log;

import java.util.Arrays;

public final class i {
    public static void a(String tag, Object... messages) {
        Log.d(tag, Arrays.toString(messages));
    }
}

// Stand-in for the static application-context holder of the SDK that CallRequest.kt's getVersion comes from
// (an R8-renamed class; not part of Glide): null until the SDK is given a context.
package com.bumptech.glide;

import android.content.Context;

public final class c_2 {
    public static volatile Context a;

    private c_2() {
    }
}

// Stand-in for the Facebook SDK's login behaviour type: not the real library.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}

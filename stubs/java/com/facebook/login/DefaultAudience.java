// Stand-in for the Facebook SDK's audience type: not the real library.
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}

// Small replacement for NoHttp's Priority written for this project (not the library): later constants run first.
package com.yanzhenjie.nohttp;

public enum Priority {
    LOW, DEFAULT, HIGHEST
}

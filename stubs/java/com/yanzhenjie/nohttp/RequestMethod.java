// Small replacement for NoHttp's RequestMethod written for this project (not the library).
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}

/*
 * Deletes a local file once the server answers a request with HTTP 200. Any other status, or a
 * transport failure, leaves the file in place; a transport failure also shows ServerApi's
 * network-error toast.
 */
package com.melretec.ossdk.agent.account;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

public final class DeleteFileCallback implements OnResponseListener {
    final ServerApi serverApi;
    final File file;

    public DeleteFileCallback(ServerApi serverApi, File file) {
        this.serverApi = serverApi;
        this.file = file;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFailed(int what, Response response) {
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
    }

    @Override
    public void onSucceed(int what, Response response) {
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            // The boolean result of delete is ignored.
            file.delete();
        }
    }
}

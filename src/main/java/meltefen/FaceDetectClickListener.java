/*
 * Click handler that forwards a tap to the callback held by the given face detection result
 * fragment, calling its onFinish.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFaceDetectTooMuch;

public class FaceDetectClickListener implements View.OnClickListener {

    public final AuthResultFaceDetectTooMuch fragment;

    public FaceDetectClickListener(AuthResultFaceDetectTooMuch fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthResultFaceDetectTooMuch.getCallback(fragment).onFinish();
    }


}

/*
 * Callbacks the presenter uses to reach the host activity and to update or close the screen.
 */
package meldato.open;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.meldato.model.OpenBaseInfo;

public interface OpenView {

    FragmentActivity getHostActivity();

    void finishHost();

    void showBaseInfo(OpenBaseInfo baseInfo);

    void showOpenSuccess();

}

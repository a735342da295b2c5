/*
 * newInstance stores the JavaScript switch and the form HTML in the arguments. onCreateView builds
 * a WebView from them, installs the Hybrid bridge and loads the HTML directly. Without arguments,
 * the WebView stays blank and has no bridge.
 */
package app.epay.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.ui.WebViewFragment;

/**
 * Shows a page the server hands over as a form (HTML that posts itself), with the SDK's bridge so
 * the page can report its result.
 */
public class PostWebViewFragment extends WebViewFragment {
    private static final String KEY_JS = "js";
    private static final String KEY_FORM = "postFormData";

    public static PostWebViewFragment newInstance(boolean enableJs, String postFormData) {
        PostWebViewFragment fragment = new PostWebViewFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_JS, enableJs);
        args.putString(KEY_FORM, postFormData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // A plain WebViewClient keeps the form's post, and any page it leads to, inside this
        // WebView instead of passing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        if (args != null) {
            webView.getSettings().setJavaScriptEnabled(args.getBoolean(KEY_JS));
            Hybrid.install(webView);
            // With a null base URL, the HTML has no origin of its own; where the form posts is set
            // by the form itself.
            webView.loadDataWithBaseURL(null, args.getString(KEY_FORM), "text/html", "utf-8", null);
        }
        return webView;
    }
}

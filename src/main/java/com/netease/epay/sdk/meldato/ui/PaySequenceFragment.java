/*
 * Shows a full-screen, drag-sortable list of pay sequence entries, with title-bar back and close
 * buttons shown according to the creation arguments. The sequence travels through the arguments
 * Bundle built by newInstance, is read back by parseArguments during onCreateView, and is handed
 * to PaySequenceAdapter together with the listener captured in onAttach. Order updates flow from
 * the adapter to that listener. Either title button dismisses the fragment and passes the
 * adapter's current order to onDismissWithSequence.
 */
package com.netease.epay.sdk.meldato.ui;

import meldato.open.DragSortHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.model.DefaultPaySequence;

import java.util.ArrayList;
import java.util.List;

public class PaySequenceFragment extends SdkFragment implements IFullScreenDialogFragment {

    private static final String EXTRA_KEY_SHOW_CLOSE = "extra_key_show_close";
    private static final String EXTRA_KEY_SHOW_BACK = "extra_key_show_back";
    private static final String EXTRA_KEY_PAY_SEQUENCE = "extra_key_pay_sequence";

    private FragmentTitleBar titleBar;
    private RecyclerView recyclerView;
    private boolean showClose;
    private boolean showBack;
    /**
     * Set only by parseArguments, and non-empty whenever initViews runs.
     */
    private List<DefaultPaySequence> paySequences;

    PaySequenceAdapter adapter;
    /**
     * Captured from the host in onAttach; it stays null when the host does not implement the
     * interface.
     */
    PaySequenceListener sequenceListener;

    public static PaySequenceFragment newInstance(List<DefaultPaySequence> paySequence, boolean showClose, boolean showBack) {
        PaySequenceFragment fragment = new PaySequenceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_KEY_SHOW_CLOSE, showClose);
        bundle.putBoolean(EXTRA_KEY_SHOW_BACK, showBack);
        // Wrapped in a new ArrayList, which is Serializable whatever List type the caller passed.
        bundle.putSerializable(EXTRA_KEY_PAY_SEQUENCE, new ArrayList<>(paySequence));
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recvPaySequence);
        // The adapter reports the starting order to the listener from its own constructor.
        adapter = new PaySequenceAdapter(paySequences, sequenceListener);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.epaysdk_passwdfree_squence_divider);
        dividerItemDecoration.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Enables drag reordering on the list. The adapter implements
        // DragSortHelper.DragSortListener for the move and drag-end callbacks.
        DragSortHelper.attachDragSort(recyclerView);
    }

    private void initTitleBar(View rootView) {
        titleBar = rootView.findViewById(R.id.ftb);
        titleBar.setBackShow(showBack);
        titleBar.setCloseShow(showClose);
        // Back and close behave the same way: dismiss first, then report the adapter's current
        // order if a listener is present.
        titleBar.setBackListener(v -> {
            dismissAllowingStateLoss();
            if (sequenceListener != null) {
                sequenceListener.onDismissWithSequence(adapter.copyItems());
            }
        });
        titleBar.setCloseListener(v -> {
            dismissAllowingStateLoss();
            if (sequenceListener != null) {
                sequenceListener.onDismissWithSequence(adapter.copyItems());
            }
        });
    }

    /**
     * Title bar first, then the list. Both read fields that parseArguments must already have set.
     */
    private void initViews(View rootView) {
        initTitleBar(rootView);
        initRecyclerView(rootView);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host context that implements the interface is used; otherwise the field keeps its
        // previous value.
        if (context instanceof PaySequenceListener) {
            sequenceListener = (PaySequenceListener) context;
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_meldato_frag_pay_sequence, container, false);

        // On failure, views are left uninitialised, showError receives a fixed message, and the
        // layout is wrapped with the two-argument constructor.
        if (parseArguments(getArguments())) {
            initViews(rootView);
        } else {
            sequenceListener.showError("参数非法");
            return new MockDialogFragmentLayout(inflater.getContext(), rootView);
        }
        // The success path differs from the failure path only by the extra true flag passed to
        // MockDialogFragmentLayout.
        return new MockDialogFragmentLayout(inflater.getContext(), rootView, true);
    }

    /**
     * Returns false for missing arguments, a missing list or an empty list, so newInstance with an
     * empty list ends in the showError branch. Absent flags read as false.
     */
    private boolean parseArguments(Bundle args) {
        if (args == null) {
            return false;
        }
        // Unchecked cast. newInstance always stores an ArrayList under this key.
        paySequences = (List<DefaultPaySequence>) args.getSerializable(EXTRA_KEY_PAY_SEQUENCE);
        if (paySequences == null || paySequences.isEmpty()) {
            return false;
        }
        showClose = args.getBoolean(EXTRA_KEY_SHOW_CLOSE);
        showBack = args.getBoolean(EXTRA_KEY_SHOW_BACK);
        return true;
    }

    /**
     * onInitialSequence fires when the adapter is built, onSequenceChanged after each drag ends,
     * onDismissWithSequence when a title button closes the fragment, and showError when the
     * arguments are invalid.
     */
    interface PaySequenceListener {
        void onInitialSequence(List<DefaultPaySequence> seq);

        void onSequenceChanged(List<DefaultPaySequence> seq);

        void onDismissWithSequence(List<DefaultPaySequence> seq);

        void showError(String error_msg);
    }
}

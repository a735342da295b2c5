/*
 * Runnable that, when run, makes the given fragment manager execute its queued transactions at
 * once instead of waiting for its own scheduling.
 */
package meltefen;

import android.app.FragmentManager;

public final class PendingTransactionRunner implements Runnable {

    public final FragmentManager fragmentManager;

    public PendingTransactionRunner(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void run() {
        this.fragmentManager.executePendingTransactions();
    }
}

/*
 * Actions the open screen delegates to its presenter, which answers through OpenView.
 */
package meldato.open;

public interface OpenPresenter {

    void loadBaseInfo();

    void submitOpen(String encryptInfo);

    void onIgnore();

    void selectPaySequence();
}

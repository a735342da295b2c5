/*
 * Runnable that dismisses the CustomPopupWindow given at construction each time it runs.
 */
package meltefen;

public class DismissDialogTask implements Runnable {

	public final CustomPopupWindow dialog;

	public DismissDialogTask(CustomPopupWindow popupWindow) {
		this.dialog = popupWindow;
	}

	@Override
	public void run() {
		dialog.dismiss();
	}
}

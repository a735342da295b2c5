/*
 * Asks the user to type the full number of the selected card again, and checks it against that
 * card's stored tail before moving on to validation. onCreateView inflates the layout and wires
 * the close and next buttons. It ties the next button to the card field and labels the hint with
 * the selected card's description. onClick builds a tail string from the typed digits. On a match
 * it writes the full number into the selected Card and opens the validate step, and on a mismatch
 * it only shows a toast. Both paths read the shared static
 * DepositWithdrawController.selectedCardIndex.
 */
package account.withdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

public class FillCardNumFragment extends SdkFragment implements View.OnClickListener {
    private ContentWithSpaceEditText cardNumberEdit;

    public static FillCardNumFragment newInstance() {
        return new FillCardNumFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fill_next) {
            // Spaces added by the formatting field are stripped, so the tail and the stored number
            // hold digits only.
            String cardNumber = cardNumberEdit.getTextWithoutSpace();
            // Takes up to the last 4 digits; a shorter input uses all of it. For "6222001234",
            // the tail is "(尾号1234)".
            String selectedTail = "(尾号" + cardNumber.substring(Math.max(0, cardNumber.length() - 4), cardNumber.length()) + ")";
            // The whole wrapped string is compared, so the stored tail must use the same
            // "(尾号....)" wrapper to match.
            if (selectedTail.equals(Card.getSelectedCardTail(DepositWithdrawController.selectedCardIndex))) {
                Card card = Card.getSelectedCard(DepositWithdrawController.selectedCardIndex);
                // A null card is skipped without blocking, so validation still opens.
                if (card != null) card.cardNumber = cardNumber;
                DwValidateStep.showValidateFragment(getActivity());
                // Dismissing with state loss allowed means a commit made after the activity saved
                // its state does not throw.
                dismissAllowingStateLoss();
            } else {
                ToastUtil.show(getActivity(), "输入的银行卡号的尾号与选中银行卡尾号不符合");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.epaysdk_frag_fill_cardnum, null);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);

        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        Button nextButton = view.findViewById(R.id.btn_fill_next);
        nextButton.setOnClickListener(this);

        TextView hintText = view.findViewById(R.id.tv_fill_info);
        cardNumberEdit = view.findViewById(R.id.et_input_card);

        // The helper registers the card field and drives the next button's enabled state from it.
        EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(nextButton);
        editBindButtonUtil.addEditText(cardNumberEdit);

        hintText.setText("请输入" + Card.getBankCardDesp(Card.getSelectedCard(DepositWithdrawController.selectedCardIndex)) + "卡号");
        return view;
    }
}

/*
 * Pay sequence list held by the host activity, read by the presenter on submit and set on
 * selection.
 */
package meldato.open;

import com.netease.epay.sdk.meldato.model.DefaultPaySequence;

import java.util.List;

public interface PaySequenceSource {

    List<DefaultPaySequence> getPaySequences();

    void setPaySequences(List<DefaultPaySequence> paySequences);

}

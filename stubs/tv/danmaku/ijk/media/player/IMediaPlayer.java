// Stand-in for the live-streaming fork of ijkplayer (native player): the listener types CCPlayer implements.
package tv.danmaku.ijk.media.player;

import java.util.List;

public interface IMediaPlayer {
    interface OnErrorListener {
        boolean onError(IMediaPlayer player, int frameworkErr, int implErr);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer player);
    }

    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> vbrList, String curVbr);
    }

    interface onReportStatics {
        void reportHttpStatics(String stat);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int isFreeStream);
    }
}

/*
 * Dialog page showing a title, a message and an optional top image. Its serializable Builder
 * collects these values, and build puts the builder itself into the fragment's arguments under
 * "builder". onCreateView reads it back and fills the views, and the title bar's close button
 * dismisses the dialog.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.TipDialogBuilder;
import com.netease.epay.sdk.base.view.FragmentTitleBar;

import java.io.Serializable;

/**
 * 有图片的提示信息Dialog
 */
public class ImageMessageFragment extends SdkFragment implements View.OnClickListener {

    public static class Builder implements Serializable,TipDialogBuilder{
        private String title;

        private String msg;
        /**
         * -1 marks no image; onCreateView only shows a resource id above zero and hides the image
         * view otherwise.
         */
        private int imageRes = -1;

        @Override
        public TipDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public TipDialogBuilder setMsg(String msg) {
            this.msg = msg;
            return this;
        }


        @Override
        public TipDialogBuilder topImage(int drawableId){
            this.imageRes = drawableId;
            return this;
        }


        @Override
        public DialogFragment build(){
            DialogFragment fragment = new ImageMessageFragment();
            Bundle args = new Bundle();
            // The builder travels by serialization, so every field it holds must stay Serializable
            // for the arguments to be saved.
            args.putSerializable("builder",this);
            fragment.setArguments(args);
            return fragment;
        }
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_frag_close_c){
            // Allowing state loss lets the close work even after the host has saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Builder builder = null;
        if(args != null){
            builder = (Builder) args.getSerializable("builder");
        }

        View view = inflater.inflate(R.layout.epaysdk_frag_img_msg,null);

        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        ftb.setCloseListener(this);

        ImageView iv = view.findViewById(R.id.iv_picmsg_pic);
        TextView tvMsg = view.findViewById(R.id.tv_picmsg_desc);

        // With no builder in the arguments, the layout's default texts and image stay as they are.
        if(builder != null){
            ftb.setTitle(builder.title);
            tvMsg.setText(builder.msg);
            if(builder.imageRes > 0){
                iv.setImageResource(builder.imageRes);
            }else{
                iv.setVisibility(View.GONE);
            }
        }

        return view;
    }
}

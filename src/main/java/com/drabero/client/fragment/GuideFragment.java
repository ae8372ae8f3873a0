/*
 * One page of a guide sequence. getInstance stores a layout id in the arguments, and onCreateView
 * inflates that layout. Only the third guide layout gets a start button, which opens MainActivity
 * and closes the guide.
 */
package com.drabero.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.solbevio.client.R;

import com.drabero.client.activity.MainActivity;

/**
 * 指导层的fragment
 */
public class GuideFragment extends Fragment{
    
    /**
     * 根据传递过来的layoutId不同，加载不同的布局文件
     * @param layoutId   layout布局文件的id
     */
    public static GuideFragment getInstance(int layoutId){
        GuideFragment fg = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("LayoutId", layoutId);
        fg.setArguments(args);
        return fg;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {        
        // getArguments() is only set by getInstance, so an instance built any other way fails
        // here.
        int layoutId = getArguments().getInt("LayoutId");
        View view = View.inflate(getActivity(), layoutId, null);        
        if(layoutId == R.layout.guide_fragment_3){
            ImageView startImageView = (ImageView) view.findViewById(R.id.guide_iv_start);
            startImageView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
					intent.setClass(getActivity(), MainActivity.class);
					// SINGLE_TOP keeps a MainActivity already at the top of the stack from being
					// created again.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(intent);
					// Finishing the host activity removes the guide from the back stack, so Back
					// from the main screen does not return to it.
					getActivity().finish();
                }
            });
        }
        return view;        
    }
}

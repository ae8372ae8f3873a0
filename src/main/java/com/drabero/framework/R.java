package com.drabero.framework;

public final class R {
    public static final class anim {
        public static final int activity_in_default = 2130968578;
    }
    public static final class attr {
        public static final int closeOnTapEnabled = 2130772004;
        public static final int contentView = 2130772001;
        public static final int count = 2130771994;
        public static final int dividerWidth = 2130771993;
        public static final int dropDownHeight = 2130772016;
        public static final int dropDownWidth = 2130772015;
        public static final int edgeDrawable = 2130772003;
        public static final int edgeWidth = 2130772002;
        public static final int image_normal = 2130772000;
        public static final int image_selected = 2130771999;
        public static final int listId = 2130772014;
        public static final int listLayout = 2130772013;
        public static final int mask = 2130772017;
        public static final int maskDim = 2130772009;
        public static final int maskMode = 2130772008;
        public static final int mask_char = 2130772018;
        public static final int offsetWidth = 2130772006;
        public static final int openOnTapEnabled = 2130772005;
        public static final int pageItemNumber = 2130771989;
        public static final int pageItemOffset = 2130771988;
        public static final int pageMode = 2130771987;
        public static final int pageSwitchRate = 2130771990;
        public static final int point_normal_color = 2130771998;
        public static final int point_radius = 2130771996;
        public static final int point_selected_color = 2130771997;
        public static final int scrollDuration = 2130771992;
        public static final int space = 2130771995;
        public static final int stickMode = 2130772007;
        public static final int textId = 2130772012;
        public static final int textLayout = 2130772011;
        public static final int viewAlpha = 2130772010;
        public static final int viewCacheLimit = 2130771991;
    }
    public static final class id {
        public static final int auto = 2131099663;
        public static final int bottom = 2131099664;
        public static final int center = 2131099660;
        public static final int fill_parent = 2131099673;
        public static final int left = 2131099661;
        public static final int mask = 2131099668;
        public static final int mask_autoClose = 2131099669;
        public static final int match_parent = 2131099674;
        public static final int middle = 2131099665;
        public static final int modal = 2131099670;
        public static final int modal_autoClose = 2131099671;
        public static final int modal_fullScreen = 2131099672;
        public static final int none = 2131099662;
        public static final int right = 2131099666;
        public static final int top = 2131099667;
        public static final int wrap_content = 2131099675;
    }
    public static final class styleable {
        public static final int[] CircleIndicator = {
            2130771994, 2130771995, 2130771996, 2130771997,
            2130771998
        };
        public static final int CircleIndicator_count = 0;
        public static final int CircleIndicator_point_normal_color = 4;
        public static final int CircleIndicator_point_radius = 2;
        public static final int CircleIndicator_point_selected_color = 3;
        public static final int CircleIndicator_space = 1;
        public static final int[] DropDownList = {
            2130772011, 2130772012, 2130772013, 2130772014,
            2130772015, 2130772016
        };
        public static final int DropDownList_dropDownHeight = 5;
        public static final int DropDownList_dropDownWidth = 4;
        public static final int DropDownList_listId = 3;
        public static final int DropDownList_listLayout = 2;
        public static final int DropDownList_textId = 1;
        public static final int DropDownList_textLayout = 0;
        public static final int[] HorizonListView = {
            16842976, 16843049, 16843685, 2130771987,
            2130771988, 2130771989, 2130771990, 2130771991,
            2130771992, 2130771993
        };
        public static final int HorizonListView_android_divider = 1;
        public static final int HorizonListView_android_fadingEdgeLength = 0;
        public static final int HorizonListView_android_requiresFadingEdge = 2;
        public static final int HorizonListView_dividerWidth = 9;
        public static final int HorizonListView_pageItemNumber = 5;
        public static final int HorizonListView_pageItemOffset = 4;
        public static final int HorizonListView_pageMode = 3;
        public static final int HorizonListView_pageSwitchRate = 6;
        public static final int HorizonListView_scrollDuration = 8;
        public static final int HorizonListView_viewCacheLimit = 7;
        public static final int[] ImageIndicator = {
            2130771994, 2130771995, 2130771999, 2130772000
        };
        public static final int ImageIndicator_count = 0;
        public static final int ImageIndicator_image_normal = 3;
        public static final int ImageIndicator_image_selected = 2;
        public static final int ImageIndicator_space = 1;
        public static final int[] MaskedEditText = {
            2130772017, 2130772018
        };
        public static final int MaskedEditText_mask = 0;
        public static final int MaskedEditText_mask_char = 1;
        public static final int[] SlidingLayer = {
            2130772001, 2130772002, 2130772003, 2130772004,
            2130772005, 2130772006, 2130772007, 2130772008,
            2130772009, 2130772010
        };
        public static final int SlidingLayer_closeOnTapEnabled = 3;
        public static final int SlidingLayer_contentView = 0;
        public static final int SlidingLayer_edgeDrawable = 2;
        public static final int SlidingLayer_edgeWidth = 1;
        public static final int SlidingLayer_maskDim = 8;
        public static final int SlidingLayer_maskMode = 7;
        public static final int SlidingLayer_offsetWidth = 5;
        public static final int SlidingLayer_openOnTapEnabled = 4;
        public static final int SlidingLayer_stickMode = 6;
        public static final int SlidingLayer_viewAlpha = 9;
    }
}

/*
 * Lifts a view out of its parent and shows it in its own panel window over the screen, at the
 * view's on-screen position and measured size, with optional dimming behind it, a window alpha and
 * a choice of touch modality; hiding puts the view back into its parent at its old index. The
 * static helpers keep at most one mask in mMaskInstance: a show is ignored while one exists, and
 * both hideWindowMask and an outside-close touch clear it. The setup methods only edit mLayout,
 * and showMask hands mLayout to the window manager once, so they must run before showMask. The
 * constructor must run while the view is still attached and laid out, because it reads the view's
 * screen location and size there.
 */
package com.drabero.client.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/*
 * 窗口蒙板控件
 *
 * 在Activity中使用：WindowMaskView.showWindowMask(View view...) / WindowMaskView.hideWindowMask() - 有且只有1个WindowsMask实例
 */
public class WindowMaskView extends ViewGroup
{
    // --- 单例模式接口 ---

    public static void showWindowMaskModal(View view, float viewAlphaAmount, float maskDimAmount)
    {
        // Modal with no outside close: touches on the mask window are not passed on to windows
        // behind it.
        showWindowMask(view, viewAlphaAmount, maskDimAmount, true, false, null);
    }

    public static void showWindowMaskFullScreen(View view, float viewAlphaAmount, float maskDimAmount)
    {
        // Non-modal: FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows
        // behind.
        showWindowMask(view, viewAlphaAmount, maskDimAmount, false, false, null);
    }

    public static void showWindowMaskOutsideClose(View view, float viewAlphaAmount, float maskDimAmount, final OnMaskClosedListener listener)
    {
        showWindowMask(view, viewAlphaAmount, maskDimAmount, true, true, listener);
    }

    public static void showWindowMask(View view, float viewAlphaAmount, float maskDimAmount, boolean isModal, boolean isOutsideClose, final OnMaskClosedListener listener)
    {
        // A call made while a mask is already showing is ignored, not queued, so hideWindowMask
        // must come first.
        if (view != null && mMaskInstance == null)
        {
            // All setup calls precede showMask, because the layout params are read only when the
            // window is added.
            mMaskInstance = new WindowMaskView(view);
            mMaskInstance.setupMaskModal(isModal);
            mMaskInstance.setupMaskDim(maskDimAmount);
            mMaskInstance.setupViewAlpha(viewAlphaAmount);
            mMaskInstance.setupOutsideClose(isOutsideClose, listener);
            mMaskInstance.showMask();
        }
    }

    public static void hideWindowMask()
    {
        if (mMaskInstance != null)
        {
            mMaskInstance.hideMask();
            // Clearing the field is what allows the next showWindowMask to create a new mask.
            mMaskInstance = null;
        }
    }

    private static WindowMaskView mMaskInstance = null;

    public static interface OnMaskClosedListener
    {
        public void onMaskClosed(View view);
    }

    // --- Data ---
    private WindowManager.LayoutParams mLayout;
    /**
     * Guards showMask and hideMask so a second show or hide in a row does nothing.
     */
    private boolean mIsShow = false;
    private View mContent = null;
    private ViewGroup mParent = null;
    /**
     * Slot the content held in its parent; it is set only when mParent is non-null and is used to
     * put the view back there.
     */
    private int mParentIndex = -1;
    private boolean mIsOutsideClose = false;
    private OnMaskClosedListener mOnMaskClosedListener = null;

    /**
     * 构造函数
     */
    public WindowMaskView(View view)
    {
        // The static helpers never reach here with a null view, because they check it first.
        super(view != null ? view.getContext() : null);
        init(view);
    }

    /**
     * 初始化
     */
    private void init(View view)
    {
        if (view != null)
        {
            mContent = view;
            // If the parent is not a ViewGroup, mParent stays null and hideMask leaves the content
            // in no parent.
            if (mContent.getParent() instanceof ViewGroup)
            {
                mParent = (ViewGroup)mContent.getParent();
            }
            // 参数说明:
            //	格式-type	显示层次为TYPE_APPLICATION_PANEL
            //  触摸-flag	接收窗口外部的触摸通知
            //  输入法-soft	ADJUST_PAN
            //  对齐-gravity	左上
            mLayout = new WindowManager.LayoutParams();
            mLayout.gravity = Gravity.LEFT | Gravity.TOP;
            mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            mLayout.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            mLayout.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

            // 设定具体X / Y坐标
            int[] location = new int[2];
            // The window is placed where the view sits right now; for example, a view at screen
            // (40, 300) gives x=40, y=300 with top-left gravity.
            mContent.getLocationOnScreen(location);
            mLayout.x = location[0];
            mLayout.y = location[1];

            // 设定窗口大小（WRAP_CONTENT / MATCH_PARENT）
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            int widthSpec;
            // WRAP_CONTENT is measured without a bound; any other value keeps the current laid-out
            // size, for example a 720-pixel-wide MATCH_PARENT view gets EXACTLY 720.
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            else
            {
                widthSpec = MeasureSpec.makeMeasureSpec(mContent.getWidth(), MeasureSpec.EXACTLY);
            }
            int heightSpec;
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            else
            {
                heightSpec = MeasureSpec.makeMeasureSpec(mContent.getHeight(), MeasureSpec.EXACTLY);
            }
            // The resulting measured size becomes the window's fixed width and height.
            mContent.measure(widthSpec, heightSpec);
            mLayout.width = mContent.getMeasuredWidth();
            mLayout.height = mContent.getMeasuredHeight();
        }
    }

    /**
     * 设置蒙板为有效或无效（在蒙板为有效时，自身蒙板区会拦截触摸事件，否则事件将被传递下去）
     */
    public void setupMaskModal(boolean isActive)
    {
        // Without FLAG_NOT_TOUCH_MODAL the window takes every touch; with it, touches outside its
        // bounds go to the windows behind.
        if (!isActive)
        {
            mLayout.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        else
        {
            mLayout.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
    }

    /**
     * 设置蒙板透明的程度（取值范围：0-1之间）
     */
    public void setupMaskDim(float dimAmount)
    {
        // Values are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
        if (dimAmount < 0) dimAmount = 0;
        else if (dimAmount > 1) dimAmount = 1;
        mLayout.dimAmount = dimAmount;
        // At zero the dim flag is removed, so nothing behind the window is darkened.
        if (dimAmount != 0.0)
        {
            mLayout.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        else
        {
            mLayout.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
    }

    /**
     * 设置控件透明的程度（取值范围：0-1之间）
     */
    public void setupViewAlpha(float alphaAmount)
    {
        if (alphaAmount < 0) alphaAmount = 0;
        else if (alphaAmount > 1) alphaAmount = 1;
        // Clamped the same way as the dim amount; it sets the transparency of the whole mask
        // window.
        mLayout.alpha = alphaAmount;
    }

    /**
     * 设置点击蒙板外部是否自动关闭（Down时有效）
     */
    public void setupOutsideClose(boolean enabled, OnMaskClosedListener listener)
    {
        // Only stored here; onTouchEvent reads both values.
        mIsOutsideClose = enabled;
        mOnMaskClosedListener = listener;
    }

    /**
     * 当前显示态的反态显示
     */
    public void switchMask()
    {
        if (!mIsShow) {
            showMask();
        } else {
            hideMask();
        }
    }

    /**
     * 显示蒙板
     */
    public void showMask()
    {
        if (mContent != null && !mIsShow) {
            mIsShow = true;

            // The index must be read before removeView, because after removal the view is no
            // longer among the parent's children.
            if (mParent != null) mParentIndex = mParent.indexOfChild(mContent);
            if (mParent != null) mParent.removeView(mContent);
            // A view can have only one parent, so it is detached first and then made the single
            // child of this mask.
            addView(mContent);

            WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            // This group is the root view of the new window, sized and placed by mLayout.
            manager.addView(this, mLayout);
        }
    }

    /**
     * 隐藏蒙板
     */
    public void hideMask()
    {
        if (mContent != null && mIsShow) {
            mIsShow = false;

            // Uses the content's context, which is the same one the constructor passed to super.
            WindowManager manager = (WindowManager)mContent.getContext().getSystemService(Context.WINDOW_SERVICE);
            // The window is removed before the content goes back to its parent, at the index it
            // had there when the mask was shown.
            manager.removeView(this);

            removeView(mContent);
            // The index is clamped in case the parent lost children meanwhile: an old index of 3
            // with 2 children left appends at 2.
            if (mParent != null) mParent.addView(mContent, Math.min(mParentIndex, mParent.getChildCount()));
        }
    }

    /**
     * 是否窗口处于显示状态中
     */
    public boolean isShow()
    {
        return mIsShow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (mContent != null)
        {
            // 以全窗口使用控件实际大小
            final int width = getDefaultSize(0, widthMeasureSpec);
            final int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);

            // With no padding and a non-negative child size, getChildMeasureSpec yields an EXACTLY
            // spec, so the content is forced to the mask's full size.
            final int contentWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
            final int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
            mContent.measure(contentWidthSpec, contentHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (mContent != null)
        {
            // 控件自动使用实测大小
            mContent.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only a down press is checked, and only when outside close was enabled.
        if (mIsOutsideClose && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            float fx = event.getX();
            float fy = event.getY();
            // The touch point is tested against this view's left, top, right and bottom bounds; a
            // point past any edge closes the mask.
            if (fx < getLeft() || fx > getRight() || fy < getTop() || fy > getBottom())
            {
                hideMask();
                // The singleton is cleared only when this mask is the singleton, so a directly
                // created mask leaves another mask's state alone.
                if (this == mMaskInstance)
                {
                    mMaskInstance = null;
                }

                // 透传一个回调事件
                if (mOnMaskClosedListener != null)
                {
                    mOnMaskClosedListener.onMaskClosed(mContent);
                }
                // The close touch is consumed; every other touch returns false and is not handled
                // here.
                return true;
            }
        }
        return false;
    }
}

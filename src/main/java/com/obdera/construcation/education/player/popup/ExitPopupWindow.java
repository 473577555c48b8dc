/*
 * Full-screen popup that inflates the exit-player layout and gives one caller-supplied click
 * listener to both the exit and cancel buttons. Width and height fill the parent, the show and
 * hide motion comes from the AnimBottom style, and a semi-transparent dark ColorDrawable is set as
 * the window background behind the content.
 */
package com.obdera.construcation.education.player.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.construcation.education.R;

/**
 * 退出播放弹出菜单
 */
public class ExitPopupWindow extends PopupWindow {

  private View conentView;
  private Button button_exit, button_cancel;

  public ExitPopupWindow(Context context, View.OnClickListener listener) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    conentView = inflater.inflate(R.layout.popup_exit_player, null);
    button_exit = (Button) conentView.findViewById(R.id.bt_exit);
    button_cancel= (Button) conentView.findViewById(R.id.bt_cancel);
    // Both buttons share this one listener, so it has to branch on the clicked view's id (bt_exit
    // or bt_cancel) to tell exit from cancel.
    button_exit.setOnClickListener(listener);
    button_cancel.setOnClickListener(listener);
    // 设置弹出窗体的View
    this.setContentView(conentView);
    // 设置弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
    // 设置弹出窗体的高
    this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
    // 设置弹出窗体动画效果
    this.setAnimationStyle(R.style.AnimBottom);
    // 实例化一个ColorDrawable颜色为半透明
    ColorDrawable dw = new ColorDrawable(0x44000000);
    // 设置弹出窗体的背景
    this.setBackgroundDrawable(dw);
  }

}

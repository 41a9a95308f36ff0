/*
 * Display data for one carpool review: its text, a repeat count, and the text colour and
 * background drawable used to draw it, all read and written through plain accessors.
 */
package isky.entity.bean;

import android.graphics.Color;

import isky.user.view.R;

public class CarpoolReviewBean
{

	private String content;
	/**
	 * Starts at 1, so a review counts once until setRepeatCount changes it.
	 */
	private int repeat_count=1;
	private int textColor=Color.BLACK;
	private int backgroundRes = R.drawable.review_item_bg;
	
	
	// 获取评论内容
	public String getContent()
	{
		return this.content;
	}
	public void setContent(String text)
	{
		this.content = text;
	}
	
	// 获取重复次数
	public int getRepeatCount()
	{
		return this.repeat_count;
	}
	public void setRepeatCount(int count)
	{
		this.repeat_count = count;
	}
	
	// 获取颜色
	public int getTextColor()
	{
		return this.textColor;
	}
	public void setTextColor(int color)
	{
		this.textColor= color;
	}
	
	// 获取背景资源
	public int getBackgroundRes()
	{
		return this.backgroundRes;
	}
	public void setBackgroundRes(int res)
	{
		this.backgroundRes = res;
	}
}

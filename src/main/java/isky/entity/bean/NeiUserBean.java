/*
 * Holds one user's profile fields, an image bitmap and the user's published carpools. Several
 * getters rewrite their field before returning it, so reading changes state: getNickName cleans
 * the name, getHeadId expands the head value into an image URL, and getIsInternetImage recomputes
 * its flag from head_id. getUserCarpoolList creates the carpool holder and both of its lists when
 * missing, so it never returns a holder with null lists.
 */
package isky.entity.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class NeiUserBean
{
	private int user_id = 0 ;
	private String nick_name = "" ;
	private int gender =0 ;
	private String head_id = "0" ;
	private boolean isInternetImage = true ;
	private int distance = 0 ;
	private Bitmap bitmap = null ;
	private boolean isLoaded = false ;
	
	// 用户发布的拼车信息列表
	private UserPublishCarpoolBean carpoolList;
	
	//是否显示隐私信息
	private int isShowInner = 1;
    //设置用户ID
    public void setUserId(int userId)
    {
    	this.user_id = userId ;
    }
    
    //获取用户ID
    public int getUserId()
    {
    	return this.user_id;
    }
    
    //设置昵称
    public void setNickName(String nickName)
    {
    	this.nick_name = nickName ;
    }
    
    //获取昵称
    public String getNickName()
    {
    	// Null, blank or the text "null" become "carpooler"; then "&amp;" and any leftover "amp;"
    	// are removed and the result written back, e.g. "Tom&amp;Jerry" becomes "TomJerry".
    	if (nick_name == null||nick_name.trim().length() <= 0||nick_name.equals("null"))
    		nick_name = "carpooler";

    	nick_name = nick_name.replace("&amp;", "").replace("amp;", "").trim();
    	return nick_name;
    }
    
    //设置性别
    public void setGender(int sex)
    {
    	this.gender = sex ;
    }
    
    //获取 性别
    public int getGender()
    {
    	return this.gender ;
    }
    
    //设置用户上传的头像
    public void setHeadId(String headImage)
    {
    	this.head_id = headImage;
    }
    
    //获取用户上传的头像
    public String getHeadId()
    {
    	// Only values longer than one character are rewritten; a single character comes back as
    	// is.
    	if (this.head_id.length() > 1)
		{
			// Outside URLs get a size suffix: "50" is appended unless the last "50" already sits
			// in the final two characters, e.g. ".../avatar" becomes ".../avatar50" while
			// ".../avatar50" stays.
			if (this.head_id.contains("http://") &&!this.head_id.contains("http://www.carpooler.example/"))
			{
				if (this.head_id.lastIndexOf("/") != -1)
				{
					int index_50 = this.head_id.lastIndexOf("50");
					if (index_50 == -1 || index_50 < this.head_id.length() - 2)
						this.head_id += "50";
				} else
				{
					int index_50 = this.head_id.lastIndexOf("/50");
					if (index_50 == -1 || index_50 < this.head_id.length() - 3)
						this.head_id += "/50";
				}
			}else if(!this.head_id.contains("http://www.carpooler.example/"))
			{
				// Any other value is taken as a file name under the site's small head-photo
				// folder; the result is stored, so later calls match the site prefix and leave it
				// unchanged.
				this.head_id="http://www.carpooler.example/photo_head/small/"+this.head_id;
			}
		}
    	
    	return this.head_id;
    }
    
    //设置是否是网络图片
    public void setIsInternetImage(boolean isNetImage)
    {
    	this.isInternetImage = isNetImage;
    }
    
    //获取是否是网络图片
    public boolean getIsInternetImage()
    {
    	// Derived from head_id length on every call, replacing whatever setIsInternetImage stored.
    	isInternetImage = this.head_id.length() > 1;
    	return this.isInternetImage ;
    }
    
    //设置距离
    public void setDistance(int dist)
    {
    	this.distance = dist ;
    }
    
    //获取距离
    public String getDistance()
    {
    	// Zero or less shows as "10m", under 1000 as metres, otherwise whole kilometres by integer
    	// division, e.g. 2500 gives "2km".
    	return this.distance<=0?"10m":this.distance<1000?distance + "m":distance/1000+"km";
    }
    
    //设置位图
    public void setUserImage(Bitmap bm)
    {
    	this.bitmap = bm;
    }
    
    //获取位图
    public Bitmap getUserImage()
    {
    	return this.bitmap;
    }
    
    //设置用户信息列表
    public void setUserCarpoolList(UserPublishCarpoolBean bean)
    {
    	this.carpoolList = bean;
    }
    
    //获取用户信息列表
    public UserPublishCarpoolBean getUserCarpoolList()
    {
    	if (this.carpoolList == null)
    		this.carpoolList = new UserPublishCarpoolBean();

    	if (this.carpoolList.getUserCityCarpools() == null)
    		this.carpoolList.setUserCityCarpools(new ArrayList<InnerBean>());

    	if (this.carpoolList.getUserOutsideCarpools() == null)
    		this.carpoolList.setUserOutsideCarpools(new ArrayList<OutsideBean>());

    	return this.carpoolList;
    }
    
    // 用户信息是否获取标志
    public void setIsLoaded(boolean isLoaded)
    {
    	this.isLoaded = isLoaded ;
    }
    public boolean getIsLoaded()
    {
    	return this.isLoaded ;
    }

    
    //设置是否显示隐私信息  0->不显示 1->显示
    public void setIsShowInner(int isInner)
    {
    	this.isShowInner = isInner ;
    }
    //获取是否显示隐私信息  0->不显示 1->显示
    public int getIsShowInner()
    {
    	return this.isShowInner ;
    }
}

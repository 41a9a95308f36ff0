/*
 * Shows the current user's own carpool entries, one Bundle per row, and runs the actions each row
 * offers. A carpool_type 0 row shows a title and content prompt, and types 1 and 2 show a city or
 * cross-city route. Delete, republish and match-search requests run on new threads through
 * URLTool. Their callbacks post Messages to MyHandler, which changes the list and the CommonHelper
 * caches and refreshes the view on the handler's looper. A republish that succeeds (what 4 or 5)
 * starts a match search, whose reply (what 3) writes count and un_read_count into the row, and
 * getView reads those keys to draw the result button and unread badge.
 */
package isky.view.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isky.app.interfaceDefine.OnSingleCarpoolListener;
import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.service.UserCarpoolService;
import isky.entity.bean.InnerBean;
import isky.entity.bean.OutsideBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.FileHandler;
import isky.help.tool.URLTool;
import isky.user.view.CarpoolDetailInfo;
import isky.user.view.R;
import isky.user.view.SuiteResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class OwnCarpoolAdapter extends BaseAdapter
{
	/**
	 * Row data; the constructor replaces this with the caller's list, and that same object is
	 * mutated by MyHandler and returned by getDataSource.
	 */
	private List<Bundle> list = new ArrayList<Bundle>();
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * True selects browse mode (date, time and match results); false selects edit mode (delete and
	 * update buttons). MyHandler sets it to false when a delete leaves one row.
	 */
	private boolean showPrompt = true;
	/**
	 * Created on the constructor's looper and replaced on each update click; every background
	 * callback posts to whichever instance is current when it fires.
	 */
	private MyHandler myHandler = null;
	/**
	 * Changes how published rows draw their match result: with no matches the searching icon
	 * replaces the button, and with matches the button becomes disabled text.
	 */
	private boolean isSingle = false;
	/**
	 * Told which carpool type remains when a delete leaves exactly one row; may be null, in which
	 * case nothing is told.
	 */
	private OnSingleCarpoolListener listener = null;

	public OwnCarpoolAdapter(Context c, LayoutInflater inflater, List<Bundle> p_list, OnSingleCarpoolListener singleListener)
	{
		context = c;
		layoutInflater = inflater;
		this.list = p_list;
		// Looper.myLooper() is the looper of the calling thread, so results are delivered to the
		// thread that built the adapter, normally the UI thread.
		myHandler = new MyHandler(Looper.myLooper());
		this.listener = singleListener;
	}

	/**
	 * Read only in getView, so a change shows after the next notifyDataSetChanged.
	 */
	public void setShowPrompt(boolean isVisible)
	{
		this.showPrompt = isVisible;
	}

	/**
	 * Like showPrompt, this takes effect on the next redraw.
	 */
	public void setIsSingle(boolean single)
	{
		this.isSingle = single;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift when MyHandler removes a row.
		return position;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Delegates unchanged; every refresh in this class goes through here.
		super.notifyDataSetChanged();
	}

	public List<Bundle> getDataSource()
	{
		// Returns the live list, so a caller's edits are seen on the next redraw.
		return this.list;
	}

	/**
	 * Sets the role icon from info_type (1 or any unknown value gives the driver icon, 2 the
	 * passenger icon) and the update button background and state badge from declare_status.
	 * Statuses 0, 2, 3 and 4 get the republish background, 1 and 5 the update background; only 4
	 * and 5 show a badge (success or finished). Any other status leaves the freshly inflated
	 * layout as it is.
	 */
	private void setDeclareImage(int info_type, int declare_status, ImageView ivType, View updateView, int carpool_type, ImageView ivState)
	{
		switch (info_type)
		{
		case 1:// 车主
		{
			ivType.setBackgroundResource(R.drawable.driver_type);
		}
			break;
		case 2:// 乘客
		{
			ivType.setBackgroundResource(R.drawable.passenger_type);
		}
			break;
		default:
		{
			ivType.setBackgroundResource(R.drawable.driver_type);
		}
			break;
		}
		switch (declare_status)
		{
		case 0:// 未发布
		case 2:
		case 3:
		{
			updateView.setBackgroundResource(R.drawable.republish_btn_bg);
		}
			break;
		case 1:// 已发布
		{
			updateView.setBackgroundResource(R.drawable.update_carpool_bg);
		}
			break;
		case 4:
		{
			ivState.setVisibility(View.VISIBLE);
			ivState.setImageResource(R.drawable.successed);
			updateView.setBackgroundResource(R.drawable.republish_btn_bg);
		}
			break;
		case 5:// 结束
		{
			ivState.setVisibility(View.VISIBLE);
			ivState.setImageResource(R.drawable.finished);
			updateView.setBackgroundResource(R.drawable.update_carpool_bg);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the one-way icon for return_flag 0 and the round-trip icon for 1; other values keep
	 * the layout's default image.
	 */
	private void setIsBoundImage(View parentView, int childViewId, int isBound)
	{
		ImageView ivIsBound = (ImageView) parentView.findViewById(childViewId);
		switch (isBound)
		{
		case 0:// 单边
		{
			ivIsBound.setImageResource(R.drawable.one_way);
		}
			break;
		case 1:// 去回
		{
			ivIsBound.setImageResource(R.drawable.bound);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * The cast and findViewById are unchecked; a missing or non-text view throws, and getView's
	 * catch then returns the half-built row.
	 */
	private void InitTextView(View view, int viewId, String value)
	{
		((TextView) view.findViewById(viewId)).setText(value);
	}

	/**
	 * Overload for styled text built with Html.fromHtml.
	 */
	private void InitTextView(View view, int viewId, Spanned value)
	{
		((TextView) view.findViewById(viewId)).setText(value);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final Bundle map = list.get(position);
		try
		{
			if (map != null)
			{
				// Bundle.getInt gives 0 for a missing key, so a row without carpool_type is drawn
				// as a type 0 prompt row.
				final int carpool_type = map.getInt("carpool_type");
				switch (carpool_type)
				{
				case 0:
				{
					// Inflated with no parent, so the root's layout parameters from the XML are
					// not applied.
					view = layoutInflater.inflate(isky.user.view.R.layout.publish_free, null);
					((ImageView) view.findViewById(R.publish_free_id.ivPrompt)).setImageResource(R.drawable.type_bg);
					((TextView) view.findViewById(R.publish_free_id.tvPromptTitle)).setText(map.getString("title"));
					((TextView) view.findViewById(R.publish_free_id.tvPrompt)).setText(map.getString("content"));
					view.setVisibility(View.VISIBLE);
				}
					break;
				case 1:// 同城拼车
				case 2:// 跨城拼车
				{
					view = layoutInflater.inflate(isky.user.view.R.layout.own_carpool_item, null);
					int info_type = map.getInt("info_type");// 当前用户是车主还是乘客
					final int declare_status = map.getInt("declare_status");// 当前拼车信息状态
					View updateView = view.findViewById(R.own_carpool_item_id.updateLayout);
					ImageView ivType = (ImageView) view.findViewById(R.own_carpool_item_id.ivType);
					ImageView ivState = (ImageView) view.findViewById(R.own_carpool_item_id.ivState);
					setDeclareImage(info_type, declare_status, ivType, updateView, carpool_type, ivState);// 设置发布图片
					InitTextView(view, R.own_carpool_item_id.tvLeaveAddr, map.getString("leave_addr"));
					InitTextView(view, R.own_carpool_item_id.tvArriveAddr, map.getString("arrive_addr"));
					TextView tvWayInfo = (TextView) view.findViewById(R.own_carpool_item_id.tvWayInfo);
					// An empty or missing way_info hides the text and moves the arrival block down
					// 15 pixels instead.
					String value = map.getString("way_info");
					if (value != null && value.length() > 0)
					{
						tvWayInfo.setVisibility(View.VISIBLE);
						// The prefix is added only when it is absent: "A" becomes "途经：A", while a
						// value already holding the prefix is shown as is.
						if (value.contains("途经："))//服务器端数据已经带有途经
						{
							tvWayInfo.setText(value);
						} else
						{
							tvWayInfo.setText("途经：" + value);
						}
					} else
					{
						view.findViewById(R.own_carpool_item_id.arriveLayout).setPadding(0, 15, 0, 0);
						tvWayInfo.setVisibility(View.GONE);
					}
					setIsBoundImage(view, R.own_carpool_item_id.ivIsBound, map.getInt("return_flag"));
					ImageView ivPrompt = (ImageView) view.findViewById(R.own_carpool_item_id.ivPrompt);
					Button btnSearchResult = (Button) view.findViewById(R.own_carpool_item_id.btnSearchResult);
					// Only published rows (status 1) read count and un_read_count; other rows keep
					// the layout's defaults for the result views.
					if (declare_status == 1)
					{
						// A missing count reads as 0. A negative count shows the searching icon,
						// while UnReadCarpoolTotalHandle only ever writes zero or more.
						final int count = map.getInt("count", 0);
						ImageView ivDropDown = (ImageView) view.findViewById(R.own_carpool_item_id.ivDropDown);
						if (count < 0)// 正在搜索已发布拼车信息可匹配的线路
						{
							ivPrompt.setVisibility(View.VISIBLE);
							ivDropDown.setVisibility(View.GONE);
							btnSearchResult.setVisibility(View.GONE);
						} else if (count == 0)
						{
							ivDropDown.setVisibility(View.GONE);
							if (isSingle == false)
							{
								ivPrompt.setVisibility(View.GONE);
								btnSearchResult.setVisibility(View.VISIBLE);
								btnSearchResult.setText(R.string.empty_suite_result);
								btnSearchResult.setBackgroundColor(Color.TRANSPARENT);
								// Opens the result screen in its empty state (empty true, unread
								// 0); isInner is true only for city rows.
								btnSearchResult.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(context, SuiteResult.class);
										intent.putExtra("empty", true);
										intent.putExtra("info_id", map.getInt("info_id"));
										intent.putExtra("info_type", info_type);
										intent.putExtra("index", position);
										intent.putExtra("un_readCount", 0);
										if (carpool_type == 1)
										{
											intent.putExtra("isInner", true);
										} else
										{
											intent.putExtra("isInner", false);
										}
										context.startActivity(intent);
									}
								});
							} else
							{
								ivPrompt.setVisibility(View.VISIBLE);
								btnSearchResult.setVisibility(View.GONE);
							}
						} else
						{
							// With matches, the button shows the count, for example 3 gives
							// "成功找到3条匹配线路" when isSingle is false.
							ivPrompt.setVisibility(View.GONE);
							ivDropDown.setVisibility(View.GONE);
							btnSearchResult.setVisibility(View.VISIBLE);
							// In single mode the button is inert text, and the drop-down arrow
							// appears only in browse mode.
							if (isSingle == true)
							{
								if (showPrompt == true)
								{
									ivDropDown.setVisibility(View.VISIBLE);
								}
								btnSearchResult.setBackgroundColor(Color.TRANSPARENT);
								btnSearchResult.setEnabled(false);
								btnSearchResult.setText("成功找到以下" + count + "条匹配线路");
							} else
							{
								btnSearchResult.setEnabled(true);
								btnSearchResult.setText("成功找到" + count + "条匹配线路");
								btnSearchResult.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// City rows pass place names, coordinates and the city
										// name; cross-city rows pass only the two names as city
										// names.
										if (carpool_type == 1)// 同城
										{
											Intent intent = new Intent(context, SuiteResult.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("leave_addr", map.getString("leave_addr"));
											// Coordinates travel as strings; a missing value reads
											// as 0 and is sent as "0.0", and 30.5 is sent as
											// "30.5".
											intent.putExtra("start_lati", String.valueOf(map.getDouble("start_lati", 0)));
											intent.putExtra("start_longi", String.valueOf(map.getDouble("start_longi", 0)));
											intent.putExtra("arrive_addr", map.getString("arrive_addr"));
											intent.putExtra("end_lati", String.valueOf(map.getDouble("end_lati", 0)));
											intent.putExtra("end_longi", String.valueOf(map.getDouble("end_longi", 0)));
											intent.putExtra("isInner", true);
											intent.putExtra("empty", false);
											intent.putExtra("info_id", map.getInt("info_id"));
											intent.putExtra("info_type", info_type);
											intent.putExtra("index", position);
											intent.putExtra("cityName", map.getString("city_name"));
											intent.putExtra("un_readCount", map.getInt("un_read_count", 0));
											context.startActivity(intent);
										} else
										// 跨城
										{
											Intent intent = new Intent(context, SuiteResult.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("start_city_name", map.getString("leave_addr"));
											intent.putExtra("end_city_name", map.getString("arrive_addr"));
											intent.putExtra("isInner", false);
											intent.putExtra("empty", false);
											intent.putExtra("info_id", map.getInt("info_id"));
											intent.putExtra("info_type", info_type);
											intent.putExtra("index", position);
											intent.putExtra("un_readCount", map.getInt("un_read_count", 0));
											context.startActivity(intent);
										}
									}
								});
							}
						}
						// A positive count shows the number on the badge. INVISIBLE rather than
						// GONE keeps the badge's space in the layout.
						int un_read_count = map.getInt("un_read_count", 0);
						Button btnUnRead = (Button) view.findViewById(R.own_carpool_item_id.btnUnRead);
						if (un_read_count > 0)
						{
							btnUnRead.setVisibility(View.VISIBLE);
							btnUnRead.setText(String.valueOf(un_read_count));
						} else
						{
							btnUnRead.setVisibility(View.INVISIBLE);
						}
					}
					View resultLayout = view.findViewById(R.own_carpool_item_id.resultLayout);
					View parentLayout = view.findViewById(R.own_carpool_item_id.parentLayout);
					Button btnDel = (Button) view.findViewById(R.own_carpool_item_id.btnDel);
					// Browse mode hides the edit buttons and shows the leave date underlined, plus
					// the leave time only when it has non-blank text.
					if (showPrompt == true)
					{
						updateView.setVisibility(View.GONE);
						btnDel.setVisibility(View.GONE);
						InitTextView(view, R.own_carpool_item_id.tvLeaveDate, Html.fromHtml("<u>" + map.getString("leave_date") + "</u>"));
						String leave_time = map.getString("leave_time");
						if (leave_time != null && leave_time.trim().length() > 0)
						{
							InitTextView(view, R.own_carpool_item_id.tvLeaveTime, Html.fromHtml(leave_time + " 出发"));
						}
						// Only published rows show the result area, framed with the search
						// background and 8 pixels of padding on every side.
						if (declare_status == 1)//拼车信息已发布
						{
							resultLayout.setVisibility(View.VISIBLE);
							parentLayout.setBackgroundResource(R.drawable.search_item_bg);// 设置Item背景色
							parentLayout.setPadding(8, 8, 8, 8);
						} else
						{
							resultLayout.setVisibility(View.GONE);
							parentLayout.setBackgroundColor(Color.TRANSPARENT);
							ivPrompt.setVisibility(View.GONE);// 不显示线路搜索状态
							btnSearchResult.setVisibility(View.GONE);
							view.setBackgroundColor(Color.TRANSPARENT);
						}
					} else
					{
						// Edit mode hides every search result view, whatever the status.
						btnDel.setVisibility(View.VISIBLE);
						updateView.setVisibility(View.VISIBLE);
						resultLayout.setVisibility(View.GONE);
						ivPrompt.setVisibility(View.GONE);
						btnSearchResult.setVisibility(View.GONE);
						view.setBackgroundColor(Color.TRANSPARENT);
						btnDel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								// Deletion runs only after the user confirms; the positive button
								// dispatches on carpool_type, and a type 0 row has no delete
								// action.
								new AlertDialog.Builder(context).setTitle(R.string.Prompt).setMessage("确定要删除这条拼车信息?").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										switch (carpool_type)
										{
										case 1:// 同城拼车
										{
											OwnCarpoolAdapter.this.DelInnerInfoByInfoId(map.getInt("info_id"), position);
										}
											break;
										case 2:// 跨城拼车
										{
											OwnCarpoolAdapter.this.DelOutsideInfoByInfoId(map.getInt("info_id"), position);
										}
											break;
										default:
											break;
										}
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
									}
								}).show();
							}
						});
						updateView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Rebuilt on the looper of the click's thread (the UI thread)
								// before any request starts, so the request's callbacks post
								// there.
								OwnCarpoolAdapter.this.myHandler = new MyHandler(Looper.myLooper());
								// Stays 0 if reading info_id fails.
								int info_id = 0;
								try
								{
									info_id = map.getInt("info_id");
								} catch (Exception e)
								{
								}
								// Statuses 0, 2, 3 and 4 are republished by asking the server for
								// status 1. Statuses 1 and 5 open the edit flow through
								// UserCarpoolService, passing isInner (type 1) and isDriver
								// (info_type 1) as booleans. Any other status does nothing.
								switch (declare_status)
								{
								case 0:
								case 2:
								case 3:
								case 4:
								{
									try
									{
										switch (carpool_type)
										{
										case 1:// 同城
										{
											OwnCarpoolAdapter.this.ChangeInnerInfoDeclareStatus(position, info_id, 1);
										}
											break;
										case 2:// 跨城
										{
											OwnCarpoolAdapter.this.ChangeOutsideInfoDeclareStatus(position, info_id, 1);
										}
											break;
										default:
											break;
										}

									} catch (Exception e)
									{
										Toast.makeText(context, context.getString(R.string.loadCapoolDetailFailed), Toast.LENGTH_SHORT).show();
									}
								}
									break;
								case 1:// 修改已发布的拼车信息
								case 5:// 已结束
								{
									try
									{
										UserCarpoolService.getInstance().getEditCarpoolDetailInfo(context, info_id, carpool_type == 1, info_type == 1, position, layoutInflater);
									} catch (Exception e)
									{
										Toast.makeText(context, context.getString(R.string.loadCapoolDetailFailed), Toast.LENGTH_SHORT).show();
									}
								}
									break;
								default:
									break;
								}

							}
						});
					}
					// Tapping the row body opens the detail screen; a missing info_type reads as
					// 1, so such a row opens as a driver entry.
					view.findViewById(R.own_carpool_item_id.contentLayout).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 跳转到拼车信息具体页面
							try
							{
								Intent intent = new Intent(context, CarpoolDetailInfo.class);
								intent.putExtra("info_id", map.getInt("info_id", 0));
								intent.putExtra("isInner", carpool_type == 1 ? true : false);
								intent.putExtra("isDriver", map.getInt("info_type", 1) == 1 ? true : false);
								context.startActivity(intent);
							} catch (Exception e)
							{
								Toast.makeText(context, R.string.loadCapoolDetailFailed, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
					break;
				default:
					break;
				}
			}
		} catch (Exception e)
		{
		}
		// Returns the new row, or the recycled view for a row that was not drawn.
		return view;
	}

	/**
	 * 修改同城拼车信息发布状态
	 * 
	 * @param info_id
	 *            :当需要发布的拼车信息ID
	 * @param declare_status
	 *            发布状态
	 * 
	 */
	public void ChangeInnerInfoDeclareStatus(final int position, final int info_id, final int declare_status)
	{
		// Shows a progress dialog and republishes one city entry on a new thread. Back dismisses
		// only the dialog; the request keeps running and its result is still delivered. Callers in
		// this class pass status 1, and the query also sends 1.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "正在切换拼车信息发布状态...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				return false;
			}
		});
		dialog.show();

		new Thread()
		{
			public void run()
			{
				// The reply is tested in order for "success", "fail" and "exception" as
				// substrings; a non-empty reply holding none of them posts no message at all.
				String urlStr = "ModifyCityCarpoolServlet?handleParams=modifyDeclareStatus&p_info_id=" + info_id + "&p_declare_status=1";
				URLTool.request(urlStr, null, 512, new URLHandleListener()
				{
					@Override
					public void onURLConnectFailed()
					{
						Message message = myHandler.obtainMessage(0, "重新发布失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String data)
					{
						if (data.trim().length() > 0)
						{
							if (data.contains("success"))
							{
								// On success the row and the city cache are updated on the worker
								// thread first. Message 4 then carries the position in arg1 and
								// info_id in arg2, so MyHandler can start the match search for
								// that row.
								list.get(position).putInt("declare_status", declare_status);
								OwnCarpoolAdapter.this.UpdateInnerState(info_id, declare_status);
								Message message = myHandler.obtainMessage(4, "已重新发布");
								message.arg1 = position;
								message.arg2 = info_id;
								myHandler.sendMessage(message);
							} else if (data.contains("fail"))
							{
								Message message = myHandler.obtainMessage(0, "重新发布失败，请再试一次");
								myHandler.sendMessage(message);
							} else if (data.contains("exception"))
							{
								Message message = myHandler.obtainMessage(0, "重新发布发生异常，请再试一次");
								myHandler.sendMessage(message);
							}
						} else
						{
							// A blank reply is reported the same way as "fail".
							Message message = myHandler.obtainMessage(0, "重新发布失败，请再试一次");
							myHandler.sendMessage(message);
						}
					}

					@Override
					public void onURLIOException(IOException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.IOException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
					}
				});
				// Dismissed once request returns, whichever callback ran.
				dialog.dismiss();
			}
		}.start();
	}

	/**
	 * 修改跨城拼车信息发布状态
	 * 
	 * @param info_id
	 *            :当需要发布的拼车信息ID
	 * @param declare_status
	 *            发布状态
	 * 
	 */
	public void ChangeOutsideInfoDeclareStatus(final int position, final int info_id, final int declare_status)
	{
		// Same flow as ChangeInnerInfoDeclareStatus, but it uses the cross-city servlet, updates
		// the cross-city cache and posts message 5.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "正在切换拼车信息发布状态...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				return false;
			}
		});
		dialog.show();
		new Thread()
		{
			public void run()
			{
				String urlStr = "ModifyCrossCityCarpoolServlet?handleParams=modifyDeclareStatus&p_info_id=" + info_id + "&p_declare_status=1";
				URLTool.request(urlStr, null, 512, new URLHandleListener()
				{
					@Override
					public void onURLConnectFailed()
					{
						Message message = myHandler.obtainMessage(0, "重新发布失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String data)
					{
						if (data.trim().length() > 0)
						{
							if (data.contains("success"))
							{
								// Written on the worker thread before message 5 is posted, so the
								// handler's redraw already sees status 1.
								list.get(position).putInt("declare_status", declare_status);
								OwnCarpoolAdapter.this.UpdateOutsideInfo(info_id, declare_status);
								Message message = myHandler.obtainMessage(5, "已重新发布");
								message.arg1 = position;
								message.arg2 = info_id;
								myHandler.sendMessage(message);
							} else if (data.contains("fail"))
							{
								Message message = myHandler.obtainMessage(0, "重新发布失败，请再试一次");
								myHandler.sendMessage(message);
							} else if (data.contains("exception"))
							{
								Message message = myHandler.obtainMessage(0, "重新发布发生异常，请再试一次");
								myHandler.sendMessage(message);
							}
						} else
						{
							Message message = myHandler.obtainMessage(0, "重新发布失败，请再试一次");
							myHandler.sendMessage(message);
						}
					}

					@Override
					public void onURLIOException(IOException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.IOException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
					}
				});
				dialog.dismiss();
			}
		}.start();
	}

	/**
	 * 更新缓存中同城拼车信息的发布状态
	 * 
	 * @param info_id
	 * @param status
	 */
	private void UpdateInnerState(int info_id, int status)
	{
		// A null cache is replaced by an empty list, so the loop then runs zero times. Only the
		// first bean with a matching info_id is changed, and no match changes nothing.
		if (CommonHelper.inners == null)
		{
			CommonHelper.inners = new ArrayList<InnerBean>();
		}
		int size = CommonHelper.inners.size();
		for (int i = 0; i < size; i++)
		{
			InnerBean bean = CommonHelper.inners.get(i);
			if (bean.getInfoId() == info_id)
			{
				CommonHelper.inners.get(i).setDeclareStatus(status);
				break;
			}
		}
	}

	/**
	 * Same as UpdateInnerState, applied to the cross-city cache.
	 */
	private void UpdateOutsideInfo(int info_id, int status)
	{
		if (CommonHelper.outsides == null)
		{
			CommonHelper.outsides = new ArrayList<OutsideBean>();
		}
		int size = CommonHelper.outsides.size();
		for (int i = 0; i < size; i++)
		{
			OutsideBean bean = CommonHelper.outsides.get(i);
			if (bean.getInfoId() == info_id)
			{
				CommonHelper.outsides.get(i).setDeclareStatus(status);
				break;
			}
		}
	}

	// 删除同城拼车信息
	private void DelInnerInfoByInfoId(final int p_info_id, final int position)
	{
		// The row is taken here, on the UI thread, and removed there once the server agrees.
		final Bundle row = list.get(position);
		// Deletes one city entry on the server from a new thread, behind a progress dialog that
		// back only dismisses. The local row is removed later by MyHandler (message 1), and only
		// after a success reply.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "正在删除拼车信息...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				return false;
			}
		});
		dialog.show();
		new Thread()
		{
			@Override
			public void run()
			{
				// The request names the entry and the current CommonHelper.user_id.
				String urlStr = "CityCarpoolServlet?handleParams=del&infoId=" + p_info_id + "&userId=" + CommonHelper.user_id;
				URLTool.request(urlStr, null, 8192, new URLHandleListener()
				{
					@Override
					public void onURLConnectFailed()
					{
						Message message = myHandler.obtainMessage(0, "连接服务器失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String str)
					{
						if (str.length() > 0)
						{
							if (str.contains("success"))
							{

								// The message carries the row, for the handler to remove, and
								// info_id so the handler can clear the cache and file.
								Message message = myHandler.obtainMessage(1, row);
								message.arg1 = p_info_id;
								myHandler.sendMessage(message);
							} else if (str.contains("fail"))
							{
								Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
								myHandler.sendMessage(message);
							} else if (str.contains("exception"))
							{
								Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
								myHandler.sendMessage(message);
							}
						} else
						{
							// A blank reply or a "fail" or "exception" reply gives the same toast;
							// a non-empty reply matching none of the three posts nothing.
							Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
							myHandler.sendMessage(message);
						}
					}

					@Override
					public void onURLIOException(IOException e)
					{
						Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException e)
					{
						Message message = myHandler.obtainMessage(0, "连接服务器失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e)
					{
						Message message = myHandler.obtainMessage(0, "连接服务器超时，请再试一次");
						myHandler.sendMessage(message);
					}
				});
				// Closed after the request returns, on success or failure alike.
				dialog.dismiss();
			}
		}.start();
	}

	/**
	 * 删除跨城线路
	 * 
	 * @param p_info_id
	 * @param position
	 */
	private void DelOutsideInfoByInfoId(final int p_info_id, final int position)
	{
		// The row is taken here, on the UI thread, and removed there once the server agrees.
		final Bundle row = list.get(position);
		// Same as DelInnerInfoByInfoId, but it uses the cross-city servlet and posts message 2.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "正在删除拼车信息...");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				return false;
			}
		});
		dialog.show();
		new Thread()
		{
			public void run()
			{
				String urlStr = "CrossCityCarpoolServlet?handleParams=del&infoId=" + p_info_id + "&userId=" + CommonHelper.user_id;
				URLTool.request(urlStr, null, 8192, new URLHandleListener()
				{
					@Override
					public void onURLConnectFailed()
					{
						Message message = myHandler.obtainMessage(0, "连接服务器失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String str)
					{
						if (str.length() > 0)
						{
							if (str.contains("success"))
							{
								// Same payload as the city delete: the row object in obj and
								// info_id in arg1.
								Message message = myHandler.obtainMessage(2, row);
								message.arg1 = p_info_id;
								myHandler.sendMessage(message);
							} else if (str.contains("fail"))
							{
								Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
								myHandler.sendMessage(message);
							} else if (str.contains("exception"))
							{
								Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
								myHandler.sendMessage(message);
							}
						} else
						{
							Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
							myHandler.sendMessage(message);
						}
					}

					@Override
					public void onURLIOException(IOException e)
					{
						Message message = myHandler.obtainMessage(0, "删除数据失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLLinkExcetpion(MalformedURLException e)
					{
						Message message = myHandler.obtainMessage(0, "连接服务器失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e)
					{
						Message message = myHandler.obtainMessage(0, "连接服务器超时，请再试一次");
						myHandler.sendMessage(message);
					}
				});
				dialog.dismiss();
			}
		}.start();
	}

	/**
	 * Runs every result on the looper it was built with, so all list edits, toasts and refreshes
	 * from the background requests happen there.
	 */
	class MyHandler extends Handler
	{
		public MyHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Base Handler.handleMessage does nothing, so this call has no effect on the switch
			// below.
			super.handleMessage(msg);

			if (msg != null)
			{
				// Message codes: 0 shows obj as a toast. 1 and 2 mean a city or cross-city row was
				// deleted, with obj holding the row and arg1 holding info_id. 3 carries a match search
				// result, with obj as a comma list and data holding index, info_id and isInner. 4 and
				// 5 mean a city or cross-city row was republished, with arg1 holding the position and
				// arg2 holding info_id.
				switch (msg.what)
				{
				case 0:// 填充错误提示信息
				{
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
					break;
				case 1:// 同城拼车信息已删除
				{
					// Removal is by object, not index, so the right row goes even if positions
					// have shifted; if the row is already gone, nothing is removed.
					OwnCarpoolAdapter.this.list.remove(msg.obj);
					OwnCarpoolAdapter.this.DelInnerInfo(msg.arg1);
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					if (OwnCarpoolAdapter.this.listener != null)
					{
						// When exactly one row remains, for example after deleting one of two, the
						// adapter switches to single mode in edit mode and tells the listener
						// whether a city or cross-city row is left.
						if (OwnCarpoolAdapter.this.list.size() == 1)
						{
							int carpool_type = OwnCarpoolAdapter.this.list.get(0).getInt("carpool_type");
							OwnCarpoolAdapter.this.isSingle = true;
							OwnCarpoolAdapter.this.showPrompt = false;
							switch (carpool_type)
							{
							case 1:// 同城
							{
								OwnCarpoolAdapter.this.listener.OnSingleInnerCarpool();
							}
								break;
							case 2:// 跨城
							{
								OwnCarpoolAdapter.this.listener.OnSignleOutsideCarpool();
							}
								break;
							default:
								break;
							}
						}
					}
					OwnCarpoolAdapter.this.notifyDataSetChanged();
				}
					break;
				case 2:// 跨城拼车信息已删除
				{
					// Mirrors case 1 for cross-city rows, clearing the "o"-prefixed file and the
					// cross-city cache.
					OwnCarpoolAdapter.this.list.remove(msg.obj);
					OwnCarpoolAdapter.this.DelOutsideInfo(msg.arg1);
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					if (OwnCarpoolAdapter.this.listener != null)
					{
						if (OwnCarpoolAdapter.this.list.size() == 1)
						{
							int carpool_type = OwnCarpoolAdapter.this.list.get(0).getInt("carpool_type");
							OwnCarpoolAdapter.this.isSingle = true;
							OwnCarpoolAdapter.this.showPrompt = false;
							switch (carpool_type)
							{
							case 1:// 同城
							{
								OwnCarpoolAdapter.this.listener.OnSingleInnerCarpool();
							}
								break;
							case 2:// 跨城
							{
								OwnCarpoolAdapter.this.listener.OnSignleOutsideCarpool();
							}
								break;
							default:
								break;
							}
						}
					}
					OwnCarpoolAdapter.this.notifyDataSetChanged();
				}
					break;
				case 3:// 统计未读拼车信息
				{
					// Turns a search reply into count and unread values on the row, then redraws.
					OwnCarpoolAdapter.this.UnReadCarpoolTotalHandle(msg);
				}
					break;
				case 4:// 同城改回已发布
				{
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					// Redraws at once so the row shows as published before the match search reply
					// arrives.
					OwnCarpoolAdapter.this.notifyDataSetChanged();
					final Bundle inner_data = list.get(msg.arg1);
					// Searches for the other role: a driver row (info_type 1) searches with 2, and
					// any other row with 1. Missing coordinates are sent as 0.
					OwnCarpoolAdapter.this.InnerCarpoolInfosSearch(inner_data.getString("city_name"), inner_data.getString("leave_addr"), inner_data.getDouble("start_longi", 0), inner_data.getDouble("start_lati", 0), inner_data.getString("arrive_addr"), inner_data.getDouble("end_longi", 0), inner_data.getDouble("end_lati", 0), msg.arg1, msg.arg2, inner_data.getInt("info_type") == 1 ? 2 : 1);
				}
					break;
				case 5:// 跨城改回已发布
				{
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					OwnCarpoolAdapter.this.notifyDataSetChanged();
					final Bundle outside_data = list.get(msg.arg1);
					// Cross-city search uses only the two place names, with the same role
					// inversion as case 4.
					OwnCarpoolAdapter.this.OutsideCarpoolInfosSearch(outside_data.getString("leave_addr"), outside_data.getString("arrive_addr"), msg.arg1, msg.arg2, outside_data.getInt("info_type") == 1 ? 2 : 1);
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 删除本地对应的本地缓存
	 * 
	 * @param info_id
	 */
	private void DelInnerInfo(final int info_id)
	{
		// Removes the row's read-id file (info 42 gives "i42.txt"), the same name
		// UnReadCarpoolTotalHandle reads, then drops the bean from the city cache on a new thread.
		FileHandler.deleteFile("i" + info_id + ".txt");
		new Thread()
		{
			public void run()
			{
				if (CommonHelper.inners == null)
				{
					CommonHelper.inners = new ArrayList<InnerBean>();
				}
				int size = CommonHelper.inners.size();
				for (int i = 0; i < size; i++)
				{
					InnerBean bean = CommonHelper.inners.get(i);
					if (bean.getInfoId() == info_id)
					{
						CommonHelper.inners.remove(i);
						break;
					}
				}
			}
		}.start();
	}

	private void DelOutsideInfo(final int info_id)
	{
		// Cross-city version, using the "o" prefix and CommonHelper.outsides.
		FileHandler.deleteFile("o" + info_id + ".txt");
		new Thread()
		{
			public void run()
			{
				if (CommonHelper.outsides == null)
				{
					CommonHelper.outsides = new ArrayList<OutsideBean>();
				}
				int size = CommonHelper.outsides.size();
				for (int i = 0; i < size; i++)
				{
					OutsideBean bean = CommonHelper.outsides.get(i);
					if (bean.getInfoId() == info_id)
					{
						CommonHelper.outsides.remove(i);
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * 同城拼车信息搜索
	 * 
	 * @param cityName
	 * @param p_start_name
	 * @param p_start_longi
	 * @param p_start_lati
	 * @param p_end_name
	 * @param p_end_longi
	 * @param p_end_lati
	 * @param index
	 */
	private void InnerCarpoolInfosSearch(final String cityName, final String p_start_name, final double p_start_longi, final double p_start_lati, final String p_end_name, final double p_end_longi, final double p_end_lati, final int index, final int info_id, final int info_type)
	{
		new Thread()
		{
			public void run()
			{
				// Sent as the second argument to request, not in the servlet path as the status
				// and delete calls do. Coordinates are appended in Java's double text form, such
				// as 30.5.
				String values = "handleParams=sitbu&city_name=" + cityName + "&info_type=" + info_type + "&userId=" + CommonHelper.user_id + "&leave_addr=" + p_start_name + "&start_lati=" + p_start_lati + "&start_longi=" + p_start_longi + "&arrive_addr=" + p_end_name + "&end_lati=" + p_end_lati + "&end_longi=" + p_end_longi;
				URLTool.request("SearchServlet", values, 10240, new URLHandleListener()
				{
					@Override
					public void onURLLinkExcetpion(MalformedURLException e)
					{
						// Every failure is shown as a toast; the search is not started again.
						Message message = myHandler.obtainMessage(0, context.getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLIOException(IOException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.IOException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String str)
					{
						// Hands the raw reply to case 3 along with the row's index, info_id and
						// city flag; sendToTarget posts it to myHandler.
						Message message = myHandler.obtainMessage(3, str);
						Bundle data = new Bundle();
						data.putInt("index", index);
						data.putInt("info_id", info_id);
						data.putBoolean("isInner", true);
						message.setData(data);
						message.sendToTarget();
					}

					@Override
					public void onURLConnectFailed()
					{
						Message message = myHandler.obtainMessage(0, "连接服务器失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
					}
				});
			}
		}.start();
	}

	/**
	 * 跨城拼车信息搜索
	 * 
	 * @param p_start_name
	 * @param p_end_name
	 * @param index
	 */
	private void OutsideCarpoolInfosSearch(final String p_start_name, final String p_end_name, final int index, final int info_id, final int info_type)
	{
		new Thread()
		{
			public void run()
			{
				// This request uses the key infoType, while the city search uses info_type.
				String values = "handleParams=ostbu&start_city_name=" + p_start_name + "&end_city_name=" + p_end_name + "&userId=" + CommonHelper.user_id + "&infoType=" + info_type;
				URLTool.request("SearchServlet", values, 10240, new URLHandleListener()
				{
					@Override
					public void onURLLinkExcetpion(MalformedURLException e)
					{
						// As in the city search, each failure is shown as a toast.
						Message message = myHandler.obtainMessage(0, context.getString(R.string.MalformedURLException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLIOException(IOException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.IOException));
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnected(String str)
					{
						Message message = myHandler.obtainMessage(3, str);
						Bundle data = new Bundle();
						data.putInt("index", index);
						data.putInt("info_id", info_id);
						// Marks the reply as cross-city, so the "o"-prefixed read file is used.
						data.putBoolean("isInner", false);
						message.setData(data);
						message.sendToTarget();
					}

					@Override
					public void onURLConnectFailed()
					{
						Message message = myHandler.obtainMessage(0, "连接服务器失败，请再试一次");
						myHandler.sendMessage(message);
					}

					@Override
					public void onURLConnectTimeOut(SocketTimeoutException e)
					{
						Message message = myHandler.obtainMessage(0, context.getString(R.string.handlerTimeOut));
						myHandler.sendMessage(message);
					}
				});
			}
		}.start();
	}

	/**
	 * 未读拼车信息统计
	 * 
	 * @param msg
	 */
	private void UnReadCarpoolTotalHandle(Message msg)
	{
		// A missing index reads as -1, so the list write below fails and is swallowed, leaving
		// every row as it was.
		Bundle data = msg.getData();
		int index = data.getInt("index", -1);
		int info_id = data.getInt("info_id", 0);
		boolean isInner = data.getBoolean("isInner", false);
		int count = 0;
		int un_read_count = 0;
		try
		{
			String infoIdStr = msg.obj.toString();
			if (infoIdStr != null && infoIdStr.trim().length() > 0)
			{
				// The reply is a comma-separated list of matched ids, and count is its length. A
				// blank reply leaves count and unread at 0.
				String[] infoIds = infoIdStr.split(",");
				if (infoIds != null)
				{
					count = infoIds.length;
					String readedInfos = null;
					if (isInner)
					{
						readedInfos = FileHandler.readDataFromFile("i" + info_id + ".txt");
					} else
					{
						readedInfos = FileHandler.readDataFromFile("o" + info_id + ".txt");
					}
					if (readedInfos != null && readedInfos.length() > 0)
					{
						String[] readed_ids = readedInfos.split(",");
						if (readed_ids != null && readed_ids.length > 0)
						{
							// Unread is matched minus read. Example: reply "3,7,9" and file "3,7"
							// give count 3 and unread 1.
							un_read_count = count - readed_ids.length;
						} else
						{
							un_read_count = count;
						}
					} else
					{
						un_read_count = count;
					}
				}
			}
		} catch (Exception e)
		{
			// A failure here resets count, and unread stays at 0 unless it was already set.
			count = 0;
		}
		// Floors unread at 0, for example when the read file lists more ids than the reply.
		if (un_read_count < 0)
		{
			un_read_count = 0;
		}
		try
		{
			// Stores both values on the row and redraws; getView then draws the result button from
			// count and the badge from un_read_count.
			list.get(index).putInt("un_read_count", un_read_count);
			list.get(index).putInt("count", count);
			notifyDataSetChanged();
		} catch (Exception e)
		{
		}
	}
}

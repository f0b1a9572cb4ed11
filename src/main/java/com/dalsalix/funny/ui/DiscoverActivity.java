/*
 * Builds the discover screen from the startup config held in GlobalDataHelper.INIT_CONFIG. It
 * fills seven fixed entry tiles from the "discover_menu" array and a grid of recommended apps from
 * the "recmd_apps" array. Each tile tap sends a stat log and opens WebActivity with a "url" extra.
 * Each app icon tap sends a stat log and opens that app's detail page in a browser. The config is
 * only read here, never loaded. When it is null, the tiles fall back to built-in URLs and layout
 * labels, and the app grid stays empty.
 */
package com.dalsalix.funny.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;
import com.dalsalix.funny.business.api.GetHeadImageTask;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.FLog;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class DiscoverActivity extends BaseActivity {
    public static final String TAG = "DiscoverActivity";

	/**
	 * setContentView has to run before the two init methods, because they find their views in this
	 * layout. An exception in any step skips the steps after it and is only logged, so the screen
	 * can come up partly wired.
	 */
	public void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );
			setContentView(R.layout.discover);
			
			initDiscoverMenu();
			initAppsRecmd();
			initBottomMenu(3);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Lays the apps out in rows of four, one inflated row per group. For example, 10 apps give
	 * rows at i = 0, 4 and 8, holding 4, 4 and 2 icons. A missing "recmd_apps" key throws at
	 * getJSONArray and leaves the grid empty. An item missing "icon_url" or "name" stops the loop,
	 * but the icons already added stay on screen.
	 */
	private void initAppsRecmd() {
		try {
			LinearLayout parentContainer = (LinearLayout)findViewById(R.id.recmd_apps_container);
			JSONArray appsData = null;
			if( GlobalDataHelper.INIT_CONFIG != null ) {
				appsData = GlobalDataHelper.INIT_CONFIG.getJSONArray("recmd_apps");
			}
			if( appsData != null ) {
				LinearLayout layout = null;
				for( int i = 0; i < appsData.length(); i++ ) {
					JSONObject oApp = appsData.getJSONObject(i);
					// The row view is kept across iterations, so items 1 to 3 of each group are
					// added to the row created at the group's first index.
					if( i % 4 == 0 ) {
						layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.apps_recmd, null);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						parentContainer.addView(layout);
					}
					LinearLayout imgLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.apps_recmd_item, null);
					GifImageView ivIcon = (GifImageView)imgLayout.findViewById(R.id.app_icon);
					TextView tvApp = (TextView)imgLayout.findViewById(R.id.app_name);
					String sIconUrl = oApp.getString("icon_url");
					String sAppName = oApp.getString("name");
					// Names up to 6 characters are shown unchanged. Longer ones keep their first 4
					// characters plus "..", so "ABCDEFG" is shown as "ABCD..".
					if( sAppName.length() > 6 ) {
						sAppName = sAppName.substring(0, 4) + "..";
					}
					tvApp.setText(sAppName);
					// Fetches the icon in the background into ivIcon. The file name that
					// GlobalDataHelper derives from the URL is passed alongside it.
					GetHeadImageTask task = new GetHeadImageTask(sIconUrl, 
							GlobalDataHelper.getLocalImageFileName(sIconUrl), 
							ivIcon, true, 0.5f);
					task.execute(0 );
					
					// The tapped app's JSON travels on the view tag, so the listener reads the
					// data of whichever icon was clicked.
					ivIcon.setTag(oApp);
					ivIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								JSONObject oData = (JSONObject)view.getTag();
								FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.recmdapps." + oData.getString("name"));
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(oData.getString("detail_url"));
								intent.setData(content_url);
								// NEW_TASK allows the launch to happen from any context, and the
								// component pin below targets the platform browser activity first.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
								// 没有系统浏览器时交给默认浏览器打开
								if( null == getPackageManager().resolveActivity(intent, 0) ) {
									intent.setComponent(null);
								}
								// If "name" or "detail_url" is missing, or no activity can handle
								// the URL, the exception is caught and only printed, so the tap
								// does nothing visible.
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					if( layout != null ) {
						layout.addView(imgLayout);
					} else {
						Log.e("test", "layout is null");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Wires seven tiles by array position: 0 activity, 1 game, 2 novel, 3 community, 4 comic, 5
	 * funny video, 6 shopping, then the contact link. optJSONObject returns null for a short array
	 * or a non-object entry, so that tile keeps its built-in URL and layout label. An entry that
	 * has no "name" throws at getString. That jumps to the catch, so the later tiles and the
	 * contact link get no click listener.
	 */
	private void initDiscoverMenu() {
		// Starting from an empty array keeps the lookups below valid when the config or its key is
		// absent, because every position then resolves to null.
		JSONArray discoverMenu = new JSONArray();
		try {
			if( GlobalDataHelper.INIT_CONFIG != null && GlobalDataHelper.INIT_CONFIG.has("discover_menu") ) {
				discoverMenu = GlobalDataHelper.INIT_CONFIG.getJSONArray("discover_menu");
			}
			// Declared final so the listener can capture it. The URL is read when the tile is
			// tapped, not when it is wired.
			final JSONObject oActivityMenu = discoverMenu.optJSONObject(0);
			View vActivity = findViewById(R.id.activity_entry_container);
			OnClickListener actClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.activity");
						Intent next = new Intent(mContext, WebActivity.class);
			    		String sUrl = "http://m.7724.com";
			    		// An entry that lacks "url" throws here inside the listener. It is caught,
			    		// so the tap only sends the stat log and nothing opens.
			    		if( oActivityMenu != null ) {
			    			sUrl = oActivityMenu.getString("url");
			    		}
			    		next.putExtra("url", sUrl);
						mContext.startActivity(next);
						// The slide animation is applied right after startActivity so it governs
						// this transition.
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			vActivity.setOnClickListener(actClickListener);
			
			if( oActivityMenu != null ) {
				TextView tvTemp = (TextView)findViewById(R.id.activity_name);
				tvTemp.setText(oActivityMenu.getString("name"));
			}
			
			// Position 1 drives the game tile in the same way as the activity tile.
			final JSONObject oGameMenu = discoverMenu.optJSONObject(1);
			View vGame = findViewById(R.id.game_entry_container);
			OnClickListener gameClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.game");
						Intent next = new Intent(mContext, WebActivity.class);
			    		String sUrl = "http://m.qunhei.com";
			    		if( oGameMenu != null ) {
			    			sUrl = oGameMenu.getString("url");
			    		}
			    		next.putExtra("url", sUrl);
						mContext.startActivity(next);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};			
			vGame.setOnClickListener(gameClickListener);
			
			if( oGameMenu != null ) {
				TextView tvTemp = (TextView)findViewById(R.id.game_name);
				tvTemp.setText(oGameMenu.getString("name"));
			}


			// Position 2 drives the novel tile.
			final JSONObject oNovelMenu = discoverMenu.optJSONObject(2);
			View vNovel = findViewById(R.id.novel_entry_container);
			OnClickListener novelClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.novel");
						Intent next = new Intent(mContext, WebActivity.class);
			    		String sUrl = "http://h5.17k.com/";
			    		if( oNovelMenu != null ) {
			    			sUrl = oNovelMenu.getString("url");
			    		}
						next.putExtra("url", sUrl);
						mContext.startActivity(next);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			vNovel.setOnClickListener(novelClickListener);
			
			if( oNovelMenu != null ) {
				TextView tvTemp = (TextView)findViewById(R.id.novel_name);
				tvTemp.setText(oNovelMenu.getString("name"));
			}
			
			
			// Position 3 drives the community tile. Its stat key is "DiscoverActivity.broadcast",
			// not a name matching the view.
			final JSONObject oCommunityMenu = discoverMenu.optJSONObject(3);
			View vCommunity = findViewById(R.id.community_entry_container);
			OnClickListener communityClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.broadcast");
						Intent next = new Intent(mContext, WebActivity.class);
			    		String sUrl = "http://m.v.6.cn/";
			    		if( oCommunityMenu != null ) {
			    			sUrl = oCommunityMenu.getString("url");
			    		}
			    		next.putExtra("url", sUrl);
						mContext.startActivity(next);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			vCommunity.setOnClickListener(communityClickListener);
			if( oCommunityMenu != null ) {
				TextView tvTemp = (TextView)findViewById(R.id.community_name);
				tvTemp.setText(oCommunityMenu.getString("name"));
			}
			
			// Position 4 drives the comic tile.
			final JSONObject oComicMenu = discoverMenu.optJSONObject(4);
			View vComic = findViewById(R.id.comic_entry_container);
			OnClickListener comicClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.comic");
						Intent next = new Intent(mContext, WebActivity.class);
			    		String sUrl = "https://m.ac.qq.com/";
			    		if( oComicMenu != null ) {
			    			sUrl = oComicMenu.getString("url");
			    		}
			    		next.putExtra("url", sUrl);
						mContext.startActivity(next);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			vComic.setOnClickListener(comicClickListener);
			if( oComicMenu != null ) {
				TextView tvTemp = (TextView)findViewById(R.id.comic_name);
				tvTemp.setText(oComicMenu.getString("name"));
			}

			// Position 5 drives the funny video tile. Its stat key is "DiscoverActivity.video".
			final JSONObject oFunnyVideoMenu = discoverMenu.optJSONObject(5);
			View vFunnyVideo = findViewById(R.id.funny_video_entry_container);
			OnClickListener funnyvideoClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.video");
						Intent next = new Intent(mContext, WebActivity.class);
			    		String sUrl = "http://m.iqiyi.com/fun/";
			    		if( oFunnyVideoMenu != null ) {
			    			sUrl = oFunnyVideoMenu.getString("url");
			    		}
			    		next.putExtra("url", sUrl);
						mContext.startActivity(next);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			vFunnyVideo.setOnClickListener(funnyvideoClickListener);
			if( oFunnyVideoMenu != null ) {
				TextView tvTemp = (TextView)findViewById(R.id.funny_video_name);
				tvTemp.setText(oFunnyVideoMenu.getString("name"));
			}
			
			// Position 6 drives the shopping tile.
			final JSONObject oShoppingMenu = discoverMenu.optJSONObject(6);
			View vShopingMall = findViewById(R.id.shopping_mall_entry_container);
			OnClickListener mallClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.shopping");
						Intent next = new Intent(mContext, WebActivity.class);
			    		String sUrl = "http://m.lifevc.com/h5/#/";
			    		if( oShoppingMenu != null ) {
			    			sUrl = oShoppingMenu.getString("url");
			    		}
			    		next.putExtra("url", sUrl);
						mContext.startActivity(next);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			};
			vShopingMall.setOnClickListener(mallClickListener);
			if( oShoppingMenu != null ) {
				TextView tvTemp = (TextView)findViewById(R.id.shopping_name);
				tvTemp.setText(oShoppingMenu.getString("name"));
			}	
			
			// The contact link navigates nowhere. It logs the tap and shows the business
			// cooperation text from string resources in an alert.
			TextView tvBusiOpLink = (TextView)findViewById(R.id.business_cooperation_link);
			tvBusiOpLink.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					FLog.SendStatLog(GlobalDataHelper.IMEI, "DiscoverActivity.contact");
					DialogTools.alert(mContext
							, getResources().getString(R.string.business_cooperation)
							, getResources().getString(R.string.business_cooperation_detail));
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Only delegates to BaseActivity. Nothing on this screen is refreshed when it returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}

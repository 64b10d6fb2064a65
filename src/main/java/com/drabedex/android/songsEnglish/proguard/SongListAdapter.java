/*
 * Binds SongEntity entries to item_choice rows, each with a download icon that starts a chain of
 * checks when tapped. The checks run in order: network present, the wifi-only setting against the
 * current connection, storage mounted, and storage available. The first failure posts a code to
 * the handler, which shows a toast or broadcasts a request for a confirmation dialog. When all
 * checks pass, the tap builds a PlayEntity for the song. The first accepted tap while busy is
 * false marks the adapter busy, shows the progress ring and uses play type 4. Taps while busy is
 * true show a waiting label and use play type 5. The busy flag, progressView and progress are
 * shared by all rows.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.PlayEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.erge.net.NetworkUtil;
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseAdapter {

	private List<SongEntity> songs;
    private LayoutInflater inflater;
    Context context;
    /**
     * One holder field for the whole adapter, reassigned on every getView. Click handling does not
     * read it; it reads the views stored as tags on the icon instead.
     */
    SongViewHolder holder = null;
    List<View> views = new ArrayList<View>();
    /**
     * Set to true by the first tap that passes every check. While it is true, each accepted tap
     * takes the waiting branch.
     */
    boolean busy;
    /**
     * The ring of the row whose tap set busy, with its progress value reset to 0 at that moment.
     */
    DonutProgress progressView;
    int progress;

    public SongListAdapter(Context context ,List<SongEntity> songs)
    {
    	this.songs = new ArrayList<SongEntity>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.songs = songs;
    }

    @Override
    public int getCount() {
    	return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Code 1 means there is no network. Code 2 means the download is wifi-only and wifi is
            // not connected; the message carries the song. Code 3 means storage is not mounted,
            // and code 4 means isStorageAvailable returned false. Any other code is ignored.
            switch (msg.what) {
            case 1:
            	Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
				break;
			case 2:
				SongEntity song = (SongEntity) msg.obj;
				Intent intent = new Intent();  
                //设置intent的Action属性  
				intent.setAction("com.drabedex.android.songsgroup2.down.myalertdialog");  
                // The broadcast carries a fixed data value of 101, a prompt text, type 0 and the
                // song itself, for whatever receiver handles this action.
                intent.putExtra("data", 101);  
                intent.putExtra("txt", "是否开启2G/3G/4G网络下载");
				intent.putExtra("type",0);
				intent.putExtra("song", song);
				context.sendBroadcast(intent);
				break;
			case 3:
				Toast.makeText(context, R.string.no_save_tip, Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(context, R.string.no_save_work, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.item_choice, null);
            holder = new SongViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.news_pic);
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            holder.progressBar = (DonutProgress) convertView.findViewById(R.id.numbercircleprogress_bar);
            holder.progressBar.setProgress(0);
            holder.downStatus = (TextView) convertView.findViewById(R.id.down_ok);
            holder.time = (TextView) convertView.findViewById(R.id.news_time);
            holder.downIcon = (ImageView) convertView.findViewById(R.id.down_img);
            convertView.setTag(holder);
        } else {
        	 holder = (SongViewHolder) convertView.getTag();
        }
        
        SongEntity item = songs.get(position);
        if (item!=null) 
        {
        	
        	holder.title.setText(item.getTitle().trim());
			holder.time.setText(item.getCatName());
			// a recycled row shows its icon again, not the ring or label of the song it showed before
			holder.downIcon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.downStatus.setVisibility(View.GONE);
			// The song and the row's three views are stored as tags on the icon. The listener
			// therefore reads them from the tapped view rather than from the shared holder field,
			// which may point at another row by the time of the tap. The resource ids serve only
			// as tag keys.
			holder.downIcon.setTag(R.id.gridview, item);
			holder.downIcon.setTag(R.id.scrollview, holder.progressBar);
			holder.downIcon.setTag(R.id.webview, holder.downIcon);
			holder.downIcon.setTag(R.id.downtxt, holder.downStatus);
			holder.downIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SongEntity song = (SongEntity) v.getTag(R.id.gridview);
                	// Each failed check sends its code and stops the chain, so at most one message
                	// is posted per tap.
                	if (!NetworkUtil.isNetworkAvailable(context)) {//没有网络
						handler.sendEmptyMessage(1);
					} else {
						// This branch is taken only when the wifi-only setting is on and wifi is
						// not connected. The song travels in msg.obj so the dialog broadcast can
						// include it.
						if (DownloadUtils.isWifiOnlyDownload(context)&&!NetworkUtil.isWifiConnected(context)) {
							LogUtil.debug("======aaaaaaaaa====================");
                            Message msg = new Message();
                            msg.what=2;
                            msg.obj = song;
                            handler.sendMessage(msg);
						}else {
							if(!DownloadUtils.isStorageMounted()){
							handler.sendEmptyMessage(3);
							}else if(!DownloadUtils.isStorageAvailable(context)){
								handler.sendEmptyMessage(4);
							}else{
							final PlayEntity playEntity;
							if(!busy){
								busy = true;
								final DonutProgress progressBar = (DonutProgress)v.getTag(R.id.scrollview);
								final ImageView icon = (ImageView)v.getTag(R.id.webview);
								final TextView notice = (TextView)v.getTag(R.id.downtxt);
								
								// The ring is kept in a field, together with a progress value
								// reset to 0. The icon is hidden and the ring shown, so this row
								// displays a download in progress.
								progressView =progressBar;
								progress = 0;
								progressView.setProgress(progress);
								icon.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								playEntity = new PlayEntity();
								playEntity.setCatid(song.getCatid());
								playEntity.setConid(song.getConid());
								playEntity.setPlaytype(4);
							}else{
	                        	// Only visibility is changed here, so the ring is read as a plain
	                        	// View.
	                        	final View progressBar = (View)v.getTag(R.id.scrollview);
	                        	final ImageView icon = (ImageView)v.getTag(R.id.webview);
	                        	final TextView notice = (TextView)v.getTag(R.id.downtxt);
	                        	icon.setVisibility(View.GONE);
	                        	progressBar.setVisibility(View.GONE);
	                        	notice.setVisibility(View.VISIBLE);
	                        	notice.setText("等待中...");
								playEntity = new PlayEntity();
								playEntity.setCatid(song.getCatid());
								playEntity.setConid(song.getConid());
								playEntity.setPlaytype(5);
							}
							// Both branches copy the song's states into the entity; only the play
							// type, 4 or 5, tells them apart.
							playEntity.setStates(song.getStates());
							}
						}
					}
				}
			});
        }
            
        return convertView;
    }
    
    public static class SongViewHolder {
		public DonutProgress progressBar;
		ImageView picture;
		TextView title;
		public TextView time;
		public TextView downStatus;
		public ImageView downIcon;
	}

}

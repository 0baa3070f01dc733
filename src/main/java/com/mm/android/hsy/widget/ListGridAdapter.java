/*
 * Feeds a list whose rows each show a time label over a grid of photo and video thumbnails. Each
 * row has one GridAdapter, kept in a map keyed by row position, so a recycled row view gets back
 * the adapter for its new position. Thumbnails come from the shared BitmapCache: a miss is decoded
 * on the UI thread in setImage, while CacheThread, started by the constructor, fills the cache in
 * the background from .jpg files under the user's record folder. In edit mode video tiles show a
 * check mark, and the checked names are broadcast on every toggle. clear() stops the thread,
 * empties the cache and sets the grid map to null.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.ui.Configure;
import com.mm.android.hsy.util.BitmapCache;
import com.mm.android.hsy.webservice.UserInfoHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ListGridItem> mList;
    /**
     * Maps each row position to its grid adapter; getView reuses these, and they are all dropped
     * when the whole list is replaced.
     */
    private Map<Integer, GridAdapter> mGirdViewMaps;
    /**
     * Thumbnail size in pixels for every grid cell.
     */
    private int mWidth, mHeight;
    
    private String mFilePath;
    private CacheThread mCacheThread;
    private ItemClickListener mListener;
    private boolean isEditMode = false;
    /**
     * Names of the video tiles checked in edit mode; the list is sent as the "checkedVideo" extra.
     */
    private ArrayList<String> checkedList; 
    private Intent checkedIntent;
    
    private long currentTime;  //用于点击事件去抖动处理
    /**
     * Minimum gap in ms between two accepted taps, shared by every grid in the list.
     */
    private int clickDurTime = 500;
    
    private static final String VIDEO="video";
    
    public ListGridAdapter(Context context, List<ListGridItem> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.grid_item_margin);
        // Three columns across the screen with eight margins: a width of 720 and a margin of 10
        // give (720 - 80) / 3 = 213 px wide and 193 px tall.
        mWidth = (Configure.screenWidth - 8 * padding) / 3;
        mHeight = mWidth - 20;
        mList = list;
        mGirdViewMaps = new HashMap<Integer, ListGridAdapter.GridAdapter>();
        checkedList = new ArrayList<String>();
        checkedIntent = new Intent("video_item_check"); 
        
        String packageName = context.getApplicationInfo().packageName;
        String appName = App.appFileName;
        String userName = UserInfoHelper.getInstance().mName;
        // Root scanned by CacheThread, made of external storage, the app folder, "record" and the
        // user name; its subfolders hold the .jpg files.
        mFilePath = Environment.getExternalStorageDirectory().toString() + File.separator + appName + "/record/" + userName + "/";
        // The background scan starts at construction, so the cache fills while rows are being
        // shown.
        mCacheThread = new CacheThread();
        mCacheThread.start();
    }
    
    /**
     * Switching mode drops all checks and rebuilds every row's grid, so check marks appear or
     * vanish.
     */
    public void setEditMode(boolean isEditMode){
    	this.isEditMode=isEditMode;
    	checkedList.clear();
    	notifyIndexData(mList);
    }
    
    public void setOnItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }
    
    /**
     * Interrupts the scan and waits for it. The thread checks the flag only between files, so the
     * join returns after at most one more file. If the join itself is interrupted, mCacheThread
     * stays set.
     */
    public void clear() {
        if(mCacheThread != null) {
            mCacheThread.interrupt();
            try {
                mCacheThread.join();
                mCacheThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mGirdViewMaps.clear();
        mGirdViewMaps = null;
        clearBitmap();
    }
    
    private void clearBitmap() {
        BitmapCache.getInstance().clearAllCache();
    }
    
    /**
     * Refreshes only the cached grid of one row with its new photo list; a row with no cached
     * adapter gets one on its next getView.
     */
    public void notifyIndexData(int index, List<ListGridItem> list) {
        mList = list;
        if(mGirdViewMaps.containsKey(index)) {
            mGirdViewMaps.get(index).notifyData(mList.get(index).photoList);
        }
        super.notifyDataSetChanged();
    }
    
    /**
     * Drops every grid adapter because positions may now hold other groups; getView then builds
     * fresh ones.
     */
    public void notifyIndexData(List<ListGridItem> list) {
        mList = list;
        mGirdViewMaps.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; callers index mList for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.local_listitem, null);
        }
        TextView timeView = (TextView) convertView.findViewById(R.id.listitem_data_tv);
        timeView.setText(mList.get(position).time);
        GridView gridView = (GridView) convertView.findViewById(R.id.listitem_gridview);
        
        // A recycled row view still holds the adapter of the position it showed before. It is
        // swapped only when it differs from this position's adapter, so an unchanged grid is not
        // reset.
        GridAdapter tmpAdapter = (GridAdapter) gridView.getAdapter();
        if(tmpAdapter != null) {
            Log.d("aa", " postion: " + position + " " + tmpAdapter.toString());
            GridAdapter listAdapter = mGirdViewMaps.get(position);
            if(listAdapter != tmpAdapter) {
                if(listAdapter == null) {
                    listAdapter = new GridAdapter(mContext, mList.get(position).photoList);
                    mGirdViewMaps.put(position, listAdapter);
                }
                gridView.setAdapter(listAdapter);
            }
        }else {
            GridAdapter listAdapter = mGirdViewMaps.get(position);
            if(listAdapter == null) {
                listAdapter = new GridAdapter(mContext, mList.get(position).photoList);
                mGirdViewMaps.put(position, listAdapter);
            }
            gridView.setAdapter(listAdapter);
        }
        return convertView;
    }
    
    class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> mList;
        
        public GridAdapter(Context context, List<String> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }
        
        public void notifyData(List<String> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.local_grid_item, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.local_grid_photo);
                holder.videoView = (ImageView) convertView.findViewById(R.id.local_grid_video);
                holder.videoCheckView = convertView.findViewById(R.id.btn_check);
                // The check view rides on the photo view's tag, so the click handler can update it
                // without the holder.
                holder.photoView.setTag(holder.videoCheckView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String name = mList.get(position);
            
            // A name without an underscore has no temp[1]; it counts as a video only by its name.
            String temp[]=name.split("_");
            // Reset to the image state on each bind, since a recycled cell may have shown a video.
            holder.videoView.setVisibility(View.VISIBLE);
            holder.videoView.setImageResource(R.drawable.water_image);
            holder.videoCheckView.setVisibility(View.GONE);
            
            // Video tiles get the video badge and, in edit mode only, a check mark that reflects
            // checkedList.
            if((temp.length > 1 && VIDEO.equals(temp[1])) || name.contains(VIDEO)){
                holder.videoView.setImageResource(R.drawable.water_video);
                holder.videoCheckView.setVisibility(isEditMode? View.VISIBLE:View.GONE);
                holder.videoCheckView.setBackgroundResource(checkedList.contains(name)?R.drawable.check_press:R.drawable.check_nor);
            }
            
            // The cache is keyed by the full name string; a miss decodes synchronously in
            // setImage.
            Bitmap thumb = BitmapCache.getInstance().getBitmap(name);
            if(thumb != null) {
                holder.photoView.setImageBitmap(thumb);
            }else {
                setImage(name, holder.photoView);
            }
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Taps within 500 ms of the last accepted tap are ignored. Nothing happens
                    // without a listener, even in edit mode.
                    if (mListener != null && currentTime + clickDurTime <= System.currentTimeMillis()) {
                        currentTime = System.currentTimeMillis();
                        
                        // Edit mode toggles the name in checkedList and broadcasts the whole list;
                        // otherwise the listener gets the name.
                        if(isEditMode){
                        	View chooseView = (View) v.getTag();
                            if(checkedList.contains(name)){
                                checkedList.remove(name);
                                chooseView.setBackgroundResource(R.drawable.check_nor);
                            }else{
                                checkedList.add(name);
                                chooseView.setBackgroundResource(R.drawable.check_press);
                            }
                            checkedIntent.putExtra("checkedVideo", checkedList);
                            mContext.sendBroadcast(checkedIntent);
                        }else{
                        	mListener.onGridItemClick(name);
                        }
                    }
                }
            });
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    // The long click is always reported as consumed, so it does not also fire the
                    // tap handler.
                    if(mListener != null) {
                        mListener.onGridItemLongClick(name);
                    }
                    return true;
                }
            });
            return convertView;
        }
        
        /**
         * Prefers a ready thumbnail at the same path with "/thumbnails/" inserted before the file
         * name, so /r/a/x.jpg becomes /r/a/thumbnails/x.jpg, and decodes it as is. Otherwise it
         * decodes the full file downsampled, then scales it to exactly mWidth x mHeight without
         * keeping the aspect ratio. Either result is cached under url.
         */
        private void setImage(String url, ImageView imgView) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            int pos = url.lastIndexOf("/");
            String thumbPath = url.substring(0, pos) + "/thumbnails/" + url.substring(pos + 1, url.length());
            File file = new File(thumbPath);
            Bitmap bmp = null;
            if(file.exists()) {
                try {
                    FileInputStream thumbIns = new FileInputStream(file);
                    bmp = BitmapFactory.decodeStream(thumbIns, null, option);
                    thumbIns.close();
                    BitmapCache.getInstance().addBitmap(url, bmp);
                    imgView.setImageBitmap(bmp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                file = new File(url);
                if(file.exists()) {
                    try {
                        FileInputStream ins = new FileInputStream(file);
                        // The first pass reads only the dimensions. inSampleSize is outWidth /
                        // mWidth in integer steps, so 1920 / 213 = 9.
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(ins, null, option);
                        if(option.outWidth > mWidth) {
                            option.inSampleSize = option.outWidth / mWidth;
                        }
                        option.inJustDecodeBounds = false;
                        try {
                            // Empties the whole shared cache before the full decode, then reopens
                            // the file because the bounds pass consumed the first stream.
                            clearBitmap();
                            try {
                                ins.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ins = new FileInputStream(file);
                            bmp = BitmapFactory.decodeStream(ins, null, option);
                            ins.close();
                            if(bmp != null) {
                                bmp = Bitmap.createScaledBitmap(bmp, mWidth, mHeight, false);
                                imgView.setImageBitmap(bmp);
                                BitmapCache.getInstance().addBitmap(url, bmp);
                            }
                        } catch(OutOfMemoryError e) {
                            e.printStackTrace();
                            BitmapCache.getInstance().clearAllCache();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        class ViewHolder {
            ImageView photoView;
            ImageView videoView;
            public View videoCheckView;
        }
    }
    
    /**
     * Walks the collected paths and hands each one to BitmapCache, choosing the overload by
     * whether a thumbnail file already exists. The cache key is the full .jpg path, as in
     * setImage.
     */
    class CacheThread extends Thread {
        List<String> filePaths = new ArrayList<String>();
        
        @Override
        public void run() {
            getFilePath(mFilePath);
            for (String string : filePaths) {
                // Checked once per file, so an interrupt from clear() stops the loop between
                // files.
                if(isInterrupted()) {
                    break;
                }
                int pos = string.lastIndexOf("/");
                String thumbPath = string.substring(0, pos) + "/thumbnails/" + string.substring(pos + 1, string.length());
                File file = new File(thumbPath);
                boolean result = false;
                if(file.exists()) {
                    result = BitmapCache.getInstance().addBitmap(string, thumbPath);
                    if(!result) {
                        Log.d("aa", "insert cache failed");
                    }
                }else {
                    result = BitmapCache.getInstance().addBitmap(string, mWidth, mHeight, thumbPath);
                    if(!result) {
                        Log.d("aa", "insert cache failed");
                    }
                }
            }
        }
        
        /**
         * Collects .jpg files, in any letter case, from the direct subfolders of mfilepath only;
         * files at the top level and deeper folders are skipped. A missing folder makes listFiles
         * return null, which leaves the list empty.
         */
        private void getFilePath(String mfilepath) {
            if(mfilepath == null) {
                return;
            }
            File filedir = new File(mfilepath);
            File[] files = filedir.listFiles();
            if(files == null) {
                return;
            }
            int len = files.length;
            for (int i=0;i<len;i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    File[] list = file.listFiles(new FileFilter() {
                        
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().toLowerCase().endsWith(".jpg");
                        }
                    });
                    if(list != null) {
                        int length = list.length;
                        for (int j=0;j<length;j++) {
                            filePaths.add(list[j].getPath());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Both callbacks receive the same name string the grid uses as its cache key.
     */
    public interface ItemClickListener {
        void onGridItemClick(String filePath);
        void onGridItemLongClick(String filePath);
    }
}

/*
 * Shows the installed-app list held statically in AppMainActivity as rows with label, package
 * name, icon and a checkbox, and records which rows are checked. Check state lives in two shared
 * static structures: AppMainActivity.mCheckStates, keyed by row position and read when rows are
 * drawn and when the backup task runs, and map, which holds only checked positions so its size
 * tells the click handler whether anything is selected. The constructor resets both, so the
 * adapter must be built after applist is filled, as LoadApplications does. ViewHolder keeps each
 * row's child views so a recycled row skips the lookups.
 */
package com.apps.sms.cal.contact.backup.appmain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.free.android.apps.sms.cal.contact.backup.R;

import java.util.HashMap;
import java.util.Map;

public class AppAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
    /**
     * Keys are positions of rows checked by tapping a checkbox, removed again on uncheck;
     * setChecked and toggle update only mCheckStates, not this map.
     */
    public static Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
	public static boolean chk[];
	
	
	AppAdapter(Context c) {
		// The size given is only an initial capacity, taken from applist, which has to be loaded
		// before this adapter is built.
		AppMainActivity.mCheckStates = new SparseBooleanArray(AppMainActivity.applist.size());
		map.clear();
		context = c;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return AppMainActivity.applist.size();
	}

	public Object getItem(int position) {
		return AppMainActivity.applist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		final ApplicationInfo data = AppMainActivity.applist.get(position);
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.snippet_list_row, null);
			holder = new ViewHolder(vi);
			vi.setTag(holder);
		}
		else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.appName.setText(data.loadLabel(AppMainActivity.packageManager));
		holder.packageName.setText(data.packageName);
		holder.iconview.setImageDrawable(data.loadIcon(AppMainActivity.packageManager));
		
	   
       
        // The position goes into the tag so the listener reads the row the view currently shows; a
        // recycled checkbox gets its new position here on each bind.
        holder.cb.setTag(position);
      
        // The tag is already updated, so a listener left from an earlier binding that fires here
        // writes this position's own stored value back, and nothing changes.
        holder.cb.setChecked(AppMainActivity.mCheckStates.get(position, false));
      
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
		        AppMainActivity.mCheckStates.put((Integer) buttonView.getTag(), isChecked);
		        if(isChecked)
		        	map.put((Integer) buttonView.getTag(), true);
		        else
		        	map.remove(buttonView.getTag());
			}
		});
        
     
		

		return vi;
	}
	public boolean isChecked(int position) {
        return AppMainActivity.mCheckStates.get(position, false);
    }
    public void setChecked(int position, boolean isChecked) {
        AppMainActivity.mCheckStates.put(position, isChecked);
        // Redraws the rows so the checkbox picks up the new state from mCheckStates.
        notifyDataSetChanged();
    }
    public void toggle(int position) {
        setChecked(position, !isChecked(position));
        
    }
	/**
	 * Holds the row's child views, found once when the row is inflated and stored in its tag.
	 */
	public class ViewHolder{
		TextView appName;
		TextView packageName;
		ImageView iconview;
		CheckBox cb;
		
		ViewHolder(View v){
			appName = (TextView) v.findViewById(R.id.app_name);
			packageName = (TextView) v.findViewById(R.id.app_paackage);
			iconview = (ImageView) v.findViewById(R.id.app_icon);
			cb = (CheckBox) v.findViewById(R.id.checkBoxApp);
		}
		
	}
}

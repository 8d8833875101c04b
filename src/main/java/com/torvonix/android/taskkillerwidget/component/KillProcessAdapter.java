/*
 * Supplies the rows of a process list, turning each KillProcessItem into a row view with its icon,
 * label and memory text. Each row's look depends on its position and on the number of protected
 * packages, read from KillProcessActivity. The first that many positions are drawn as one framed
 * group with a star. Every later row shows a check mark, and its image depends on whether the
 * process name is in KillProcessActivity's selected set. The list is held by reference and can be
 * swapped with setProcessInfoList.
 */
package com.torvonix.android.taskkillerwidget.component;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonix.android.widget.base.R;

import java.util.List;

public class KillProcessAdapter extends BaseAdapter{
	
	/**
	 * Backing list, shared by reference with the caller; it must be non-null before the list view
	 * asks for a count, since getCount calls size on it directly.
	 */
	private List<KillProcessItem> killProcessItems = null;	
	private LayoutInflater layoutInflater = null;
	
	public KillProcessAdapter(Context context,List<KillProcessItem> processInfos){
		this.killProcessItems = processInfos;		
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}		
	
	 // 更新显示的列表
    public void setProcessInfoList(List<KillProcessItem> processInfos) {
        // Only replaces the reference; nothing in this method asks the list view to redraw, so
        // rows already on screen keep what they showed.
        this.killProcessItems = processInfos;
    }
	
	@Override
	public int getCount() {		
		return killProcessItems.size();
	}

	@Override
	public Object getItem(int position) {
		return killProcessItems.get(position);	
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so an id names a slot rather than a process and changes
		// when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, which is why every branch below sets the
		// background, star, check mark and bottom layout together: a field left untouched would
		// keep the look of the row the view last showed.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.listviewitem, null);
		}
		KillProcessItem processInfo = (KillProcessItem)getItem(position);
		
		ImageView  starImageView = (ImageView)convertView.findViewById(R.id.starImageView);
		LinearLayout rightBottomLayout = (LinearLayout)convertView.findViewById(R.id.rightbottomlinearLayout);
		RelativeLayout backLinearLayout = (RelativeLayout)convertView.findViewById(R.id.backLayout);
		ImageView iconImageView = (ImageView)convertView.findViewById(R.id.iconImageView);
		ImageView checkStateImageView = (ImageView)convertView.findViewById(R.id.checkStateImageView);
		
		TextView processNameTextView = (TextView)convertView.findViewById(R.id.processTextView);
		TextView memoryTextView = (TextView)convertView.findViewById(R.id.memeryTextView);
      
         
        iconImageView.setBackgroundDrawable(processInfo.getIcon());	
        // Only the count is read, not the names, so styling follows position alone: rows 0 to
        // count-1 are drawn as protected whatever items they hold.
        int protectedLength = KillProcessActivity.getProtectedPackages().size();
        // 没有保护应用的时候
        if(protectedLength == 0){
        	rightBottomLayout.setVisibility(View.INVISIBLE);
        	backLinearLayout.setBackgroundDrawable(null);
        	starImageView.setVisibility(View.INVISIBLE);
        	checkStateImageView.setVisibility(View.VISIBLE);
        }
        // 只有一个应用的时候 
        if(protectedLength == 1){
        	// With one protected package, row 0 is both first and last of the group, so it gets
        	// the one-piece background and also shows the bottom layout.
        	if(position == 0){
        		backLinearLayout.setBackgroundResource(R.drawable.protect_bk_all);
        		rightBottomLayout.setVisibility(View.VISIBLE);
        		starImageView.setVisibility(View.VISIBLE);
        		checkStateImageView.setVisibility(View.INVISIBLE);
        	}else{
        		rightBottomLayout.setVisibility(View.INVISIBLE);
        		backLinearLayout.setBackgroundDrawable(null);
        		starImageView.setVisibility(View.INVISIBLE);
        		checkStateImageView.setVisibility(View.VISIBLE);
        	}
        }
        // 有两个的时候
        if(protectedLength == 2){
            // With two, row 0 takes the top background and row 1 the bottom one; only the bottom
            // row shows the bottom layout.
            if(position == 0){
        		backLinearLayout.setBackgroundResource(R.drawable.protect_bk_top);        		
        		starImageView.setVisibility(View.VISIBLE);
        		checkStateImageView.setVisibility(View.INVISIBLE);         		
        		rightBottomLayout.setVisibility(View.INVISIBLE);             		
        	}else if(position == 1){
            	backLinearLayout.setBackgroundResource(R.drawable.protect_bk_buttom);
                rightBottomLayout.setVisibility(View.VISIBLE);        		
        		starImageView.setVisibility(View.VISIBLE);
        		checkStateImageView.setVisibility(View.INVISIBLE);
            }else {           	
        		rightBottomLayout.setVisibility(View.INVISIBLE);   
        		backLinearLayout.setBackgroundDrawable(null);
        		starImageView.setVisibility(View.INVISIBLE);
        		checkStateImageView.setVisibility(View.VISIBLE);
            }
        }
        // 有三个以及以上的时候
        if(protectedLength >= 3){
        	// With three or more, e.g. a count of 4: row 0 is top, rows 1 and 2 are mid, row 3 is
        	// bottom with the bottom layout shown, and row 4 onward falls to the final else as an
        	// ordinary row.
        	if(position == 0){
        		backLinearLayout.setBackgroundResource(R.drawable.protect_bk_top);
        		rightBottomLayout.setVisibility(View.INVISIBLE);
        		starImageView.setVisibility(View.VISIBLE);
        		checkStateImageView.setVisibility(View.INVISIBLE);
        	}else if(position == protectedLength - 1){
        		backLinearLayout.setBackgroundResource(R.drawable.protect_bk_buttom);
        		rightBottomLayout.setVisibility(View.VISIBLE);
        		starImageView.setVisibility(View.VISIBLE);
        		checkStateImageView.setVisibility(View.INVISIBLE);
        	}else if(position < protectedLength - 1 && position > 0){
        		backLinearLayout.setBackgroundResource(R.drawable.protect_bk_mid);
        		rightBottomLayout.setVisibility(View.INVISIBLE);
        		starImageView.setVisibility(View.VISIBLE);
        		checkStateImageView.setVisibility(View.INVISIBLE);
        	}else{  
        		rightBottomLayout.setVisibility(View.INVISIBLE);    
        		backLinearLayout.setBackgroundDrawable(null);
        		starImageView.setVisibility(View.INVISIBLE);
        		checkStateImageView.setVisibility(View.VISIBLE);
        	}
        }
        Log.i("Test","position: " + position);
        
        String packageName = processInfo.getProcessName();
        // Selection is looked up by process name, so two rows with the same name share one check
        // state; the image is set on every call because the view may be recycled.
        if(KillProcessActivity.getSelectedPackages().contains(packageName)){
        	checkStateImageView.setBackgroundResource(R.drawable.kill_selected_selected);
        }else{
        	checkStateImageView.setBackgroundResource(R.drawable.kill_mark_normal);
        }
        processNameTextView.setText(processInfo.getLable());
        // Memory is stored as a ready display string and is shown unchanged.
        memoryTextView.setText(processInfo.getMemory());
		
		return convertView;
	}	

}

/*
 * Shows a trip checklist whose items are stored in a local database, seeding the defaults when the
 * view is created and the table is empty, and reloading every task into a new adapter on each
 * resume. Items are added by toggling edit mode with the add button and confirming with the done
 * button. Row checkboxes write status 1 (ticked) or 0 straight back to the database. A long press
 * on a row reveals its option layout, whose delete button passes the row's doc id through the
 * selection list to the delete call. Only one row's option layout is tracked as open at a time,
 * through the shared view and layout fields.
 */
package com.dradario.android.p1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioApplication;
import com.dradario.android.p1.dbcontroller.ChecklistDbHelper;
import com.dradario.android.p1.model.CheckList;
import com.dradario.android.p1.util.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TripCheckListFragment extends Fragment implements OnClickListener{

	 ImageButton addData,addDoneButton;
	 EditText EtaddItem;
	 /**
	  * v is the inflated root that filldata searches for the list view; view, mContentLayout and
	  * mOptionLayout remember the single row whose option layout is currently showing.
	  */
	 View v,view;
	 RelativeLayout mContentLayout,mOptionLayout;
	 /**
	  * Recreated by every filldata call; the adapter's select-all and checkbox handlers reopen
	  * this same instance for their writes.
	  */
	 protected ChecklistDbHelper db;
	 List<Task> list ;
	 MyAdapter adapt;
	/**
	 * True while the add-item text box is enabled; enableEdit only reads it, so the flag must be
	 * set before that call.
	 */
	boolean isEditMode=false;
	boolean isOptionMenuVisible=false;
	/**
	 * Doc ids waiting for deletion; DeleteContactConfirmation consumes them, and every reload
	 * clears the list.
	 */
	ArrayList<String>selection;
	String TAG = TripCheckListFragment.class.getName();
     public TripCheckListFragment(){
       
     }
     /**
      * Stores the int under the "val" argument key; nothing in this class reads it back.
      */
     public static TripCheckListFragment init(int val) {
         TripCheckListFragment objAllNewsFeedFragment = new TripCheckListFragment();
         Bundle args = new Bundle();
         args.putInt("val", val);
         objAllNewsFeedFragment.setArguments(args);
         return objAllNewsFeedFragment;
     }
    
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
     {
    	
          v = inflater.inflate(R.layout.checklist_activity, container, false);
          ((DradarioApplication) getActivity().getApplication()).sendScreen(TAG);
          addData=(ImageButton)v.findViewById(R.id.AddCheckListItem);
          addDoneButton=(ImageButton) v.findViewById(R.id.Additemdone);
          EtaddItem=(EditText)v.findViewById(R.id.etaddtochecklist);
          addData.setOnClickListener(this);
          addDoneButton.setOnClickListener(this);
          // Created before onResume first runs filldata, which calls clear on it and would fail if
          // it were still null.
          selection =new ArrayList<String>();
          //add default entries in checklist
         
          addchecklistitems();
          return v;
     }
    /**
     * Seeds the nine defaults with status 0 into an empty list; a list that has rows keeps its
     * user-added items and ticks when the view is created again.
     */
    private void addchecklistitems() {
	  ChecklistDbHelper checklistdb= new ChecklistDbHelper(getActivity());
	  checklistdb.openToWrite();
	  if (!checklistdb.getAllTasks().isEmpty()) {
		  checklistdb.close();
		  return;
	  }
	  checklistdb.deleteAll();
	  checklistdb.insert(getString(R.string.cl_type_pressure), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_type_condition), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_type_light), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_break_condition), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_riding_documents), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_chain_tension), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_oil_level), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_fuel_level), "Default", 0);
	  checklistdb.insert(getString(R.string.cl_helmet), "Default", 0);
	  checklistdb.close();
}
	// to save checklist items in db
    protected void saveCheckListInDB(final List<CheckList> checkListItem)
    {
       
            // Writes the items one by one through insertOrUpdate in list order; an empty list
            // writes nothing but still closes the helper.
            ChecklistDbHelper objChecklistDbHelper = new ChecklistDbHelper(getActivity());
            CheckList objCheckList = new CheckList();
            ListIterator<CheckList> listCheckList = checkListItem.listIterator();
            while (listCheckList.hasNext())
            {
                objCheckList = listCheckList.next();
                objChecklistDbHelper.insertOrUpdate(objCheckList);
            }
        objChecklistDbHelper.close();
    }
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here means each return to the fragment shows what the database currently
		// holds.
		filldata();
	}
	
	public  void filldata()
    {
        // Reads all tasks and closes before building the adapter, so rows are drawn from an
        // in-memory list and writes reopen db separately.
        db = new ChecklistDbHelper(getActivity());
        db.openToRead();
        list= db.getAllTasks();
        db.close();
        // Drops any pending delete ids so a reload starts with none queued.
        selection.clear();
         adapt=new MyAdapter(getActivity(),R.layout.checklist_item,list);
         // Depends on v from onCreateView, so this must run after the view exists; onResume meets
         // that order.
         ListView lv = (ListView) v.findViewById(R.id.listView1);
        lv.setAdapter(adapt);
        adapt.notifyDataSetChanged();
        // A cache colour hint of 0 makes the list draw rows over a transparent background while
        // scrolling.
        lv.setCacheColorHint(0);
    }
	 
	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void enableEdit() {
		// In edit mode the add button shows a cancel icon, the text box is enabled and focused,
		// and done appears; leaving it clears the typed text and hides done with INVISIBLE, so its
		// layout space is kept.
		if (isEditMode) {
			addData.setImageResource(R.drawable.ico_action_white_cancel);
			EtaddItem.setEnabled(true);
			EtaddItem.requestFocus();
			EtaddItem.setBackgroundResource(R.drawable.back_textbox_focus_ninepatch);
			addDoneButton.setVisibility(View.VISIBLE);
			
		} else {
			addData.setImageResource(R.drawable.ico_action_white_add);
			EtaddItem.setText("");
			EtaddItem.setEnabled(false);
			EtaddItem.setBackgroundResource(android.R.color.transparent);
			
			addDoneButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public  void DeleteContactConfirmation()
    {
        
            ChecklistDbHelper contactTipDbHelper = new ChecklistDbHelper(getActivity());
            contactTipDbHelper.openToWrite();
            contactTipDbHelper.deleltecontact(selection);
            contactTipDbHelper.close();
            filldata();
            selection.clear();

    }
	/******************************************************
	 *  Handles option View visible and hiding
	 ******************************************************/
	void showoptionview(View convertview, RelativeLayout optionlayout,RelativeLayout contentlayout){
		// Keeps a single row's options open: a previously opened row is restored from the stored
		// fields before the new one is recorded in them.
		if(isOptionMenuVisible){
			hideOptionView(view,mOptionLayout,mContentLayout);
		}
		isOptionMenuVisible = true;

		this.view = convertview;
		this.mOptionLayout = optionlayout;
		this.mContentLayout = contentlayout;
		contentlayout.setVisibility(View.INVISIBLE);
		optionlayout.setVisibility(View.VISIBLE);
	}

	void hideOptionView(View convertview, RelativeLayout optionlayout,RelativeLayout contentlayout){
		// Resetting the flag leaves the next showoptionview with no earlier row to restore.
		this.isOptionMenuVisible = false;
		contentlayout.setVisibility(View.VISIBLE);
		optionlayout.setVisibility(View.INVISIBLE);
	}
	
	// events attached with add button and done button to add checklist item
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddCheckListItem:
			// The add button is a toggle: the first press enters edit mode and the second press
			// cancels it.
			if (isEditMode == false) {
				isEditMode = true;
				enableEdit();
			} else {
				isEditMode = false;
				enableEdit();
			}

			break;

		case R.id.Additemdone:
			String new_item_content = EtaddItem.getText().toString();
			// Only length is checked, so whitespace such as "   " (length 3) is still added.
			// Either outcome ends edit mode, and enableEdit then clears the box.
			if (new_item_content.length() > 0) {
				addToCheckListDb(new_item_content);
			} else {
				showToast("Empty text can not be added to checklist");
			}
			isEditMode = false;
			enableEdit();
			break;

		default:
			break;
		}

	}
	private void addToCheckListDb(String new_item_content) {
		ChecklistDbHelper checklistdb= new ChecklistDbHelper(getActivity());
		checklistdb.openToWrite();
		// User items are marked "Added" and start unticked with status 0, unlike the seeded
		// "Default" rows; filldata then shows the new row.
		checklistdb.insert(new_item_content, "Added", 0);
		checklistdb.close();
		filldata();
	}
	//select-all check box listener
	 CompoundButton.OnCheckedChangeListener  onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// adapt is assigned only in filldata, so this must not fire before the first resume.
			adapt.toggleSelectAll(isChecked);
			
		}
	};
	//custom  Adapter for checklist
	private class MyAdapter extends ArrayAdapter<Task> {

        /**
         * Replaced in the constructor by the list passed in, which is also the list handed to
         * ArrayAdapter.
         */
        List<Task> taskList = new ArrayList<Task>();

        int layoutResourceId;
        Context context;

        public MyAdapter(Context context, int layoutResourceId,
                List<Task> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            this.taskList = objects;
            this.context = context;

        }
        
        /**
         * Sets every task to status 1 (all ticked) or 0 and writes each one, then rereads all
         * tasks into taskList before redrawing.
         */
        public void toggleSelectAll(boolean selectAll){
        	db.openToWrite();
        	for(int i = 0;i< taskList.size();i++){
        		Task task  = taskList.get(i);
        		task.setStatus(selectAll?1:0);
        		db.updateTask(task);
        	}
        	taskList = db.getAllTasks();
        	db.close();
			this.notifyDataSetChanged();
        	
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            View row = null;
            CheckBox chk;

            // Listeners are attached only when a row is first inflated. Recycled rows keep them
            // and find their current task through the checkbox tag, which is set at the end of
            // every call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutResourceId, parent, false);
                final RelativeLayout contentlayout=(RelativeLayout)row.findViewById(R.id.mainchecklistTrip);
				final RelativeLayout optionlayout=(RelativeLayout)row.findViewById(R.id.checklistoption);
				ImageButton backButton= (ImageButton)row.findViewById(R.id.checlistBackButton);
				ImageButton deleteButton= (ImageButton)row.findViewById(R.id.checklistdeleteButton);
				
                chk = (CheckBox) row.findViewById(R.id.checkBox1);
                // increase padding of checkbox so that text aligns properly
                float scale = getResources().getDisplayMetrics().density;
                chk.setPadding(chk.getPaddingLeft() + (int)(10.0f * scale + 0.5f),
                              chk.getPaddingTop(),
                              chk.getPaddingRight(),
                              chk.getPaddingBottom());
                
                // The row's tag holds its checkbox so a recycled row skips the lookup; the
                // checkbox's own tag later holds the bound task.
                row.setTag(chk);
                chk.setSelected(true);

                // Delete reads the task currently bound to the checkbox, so it follows the view
                // when it is reused.
                final Task current = taskList.get(position);
                current.getTaskName();
                final View convertview=row;
				// A long press on the row returns false, so the event is not consumed.
				row.setOnLongClickListener(new OnLongClickListener() {
	             
					@Override
					public boolean onLongClick(View v) {
						showoptionview(convertview, optionlayout, contentlayout);
						return false;
					}
				});
				
				backButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hideOptionView(convertview,optionlayout,contentlayout);
					}
				});
				
				deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Queues the doc id of whichever task the checkbox is bound to now, then
						// deletes it immediately.
						selection.add(((Task) convertview.findViewById(R.id.checkBox1).getTag()).getDocid());
		                DeleteContactConfirmation();
					}
				});

	            chk.setOnClickListener( new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    CheckBox box = (CheckBox) v;
		                CheckBox cb = (CheckBox) v ;
		                // The tag is the task bound at the latest getView, so the write goes to
		                // the row on screen, with checked mapped to 1 and unchecked to 0.
		                Task changeTask =  (Task) cb.getTag();
		                changeTask.setStatus(cb.isChecked() == true ? 1 : 0 );
		                db.openToWrite();
		                db.updateTask(changeTask);
		                db.close();
		                for(int i = 0;i< taskList.size();i++){
		                	Task task  = taskList.get(i);
		                	if(task.getStatus() == 0){
		                		
		                		break;
		                	}
		                }
	                }

	            });

	            // Returning true consumes the long press, so the checkbox is not also toggled as a
	            // click.
	            chk.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						showoptionview(convertview, optionlayout, contentlayout);
						return true;
					}
				});
            } else {
                row = convertView;
                chk			= (CheckBox) row.getTag();
            }

            // Runs for new and recycled rows alike: the text, tick state and task tag are rebound
            // from position every time.
            final Task current = taskList.get(position);
            chk.setText(current.getTaskName());
            chk.setChecked(current.getStatus() == 1 ? true: false);
            chk.setTag(current);
            return row;
        }
    }
	 
     
}

/*
 * Shows a manual as a vertical list of full images, with two tab buttons that switch between the
 * pin-file image set and the firmware image set. arrImages is the one list shared by reference
 * with CustomAdapter; refresh empties and refills it in place and then notifies the adapter, so
 * the adapter never has to be replaced. The back and home buttons both just finish the activity.
 */
package net.quavavo.pinManager2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class Menual extends TFunction implements View.OnClickListener {
	Context context;
	ListView lv_menual;
	ArrayList prgmName;
	public int[] images;
	CustomAdapter adapter;
	Button btnMenual01,btnMenual02;
	Button btn_mBack,btn_mHome;
	ArrayList <Integer> arrImages = new ArrayList<Integer>();

	public int[] pin_images = { R.drawable.menual_pinfile };
	public int[] firm_images = { R.drawable.menual_firmware };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menual);
		context = this;

		btnMenual01 = (Button)findViewById(R.id.btnMenual01);
		btnMenual01.setOnClickListener(this);
		btnMenual02 = (Button)findViewById(R.id.btnMenual02);
		btnMenual02.setOnClickListener(this);

		btn_mHome = (Button)findViewById(R.id.btn_mHome);
		btn_mHome.setOnClickListener(this);
		btn_mBack = (Button)findViewById(R.id.btn_mBack);
		btn_mBack.setOnClickListener(this);

		lv_menual = (ListView) findViewById(R.id.lv_menual);

		images = pin_images;

		// The pin-file set is shown first, which matches the first tab.
		for ( int i = 0; i < pin_images.length; i++ ) {
			arrImages.add( pin_images[i] );
		}

		adapter = new CustomAdapter(this, arrImages);
		lv_menual.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnMenual01 :
			// Swapping the two backgrounds marks which tab is selected; the "_o_" drawables are
			// used for the tab that is not selected.
			btnMenual01.setBackgroundResource(R.drawable.manual1_menu_01);
			btnMenual02.setBackgroundResource(R.drawable.manual2_menu_o_01);
			refresh(pin_images);
			break;

		case R.id.btnMenual02 :
			btnMenual02.setBackgroundResource(R.drawable.manual2_menu_01);
			btnMenual01.setBackgroundResource(R.drawable.manual1_menu_o_01);
			refresh(firm_images);
			break;

		case R.id.btn_mBack :
			finish();
			break;

		case R.id.btn_mHome :
			finish();
			break;
		}
	}

	/**
	 * Must change the same list object the adapter holds; assigning arrImages a new list would
	 * leave the adapter showing the old images. setSelection(0) scrolls back to the top after the
	 * switch.
	 */
	public void refresh(int[] new_images) {
		arrImages.clear();

		for ( int i = 0; i < new_images.length; i++ ) {
			arrImages.add( new_images[i] );
		}

		adapter.notifyDataSetChanged();
		lv_menual.setSelection(0);
	}

	public class CustomAdapter extends BaseAdapter {
		Context context;
		ArrayList <Integer> imageId;
		private LayoutInflater inflater = null;

		public CustomAdapter(Menual mainActivity, ArrayList <Integer> myImages) {
			context = mainActivity;
			imageId = myImages;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		
		public int getCount() {
			return imageId.size();
		}

		
		/**
		 * Returns the position itself rather than the drawable id; the image id is read straight
		 * from imageId in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		
		public long getItemId(int position) {
			return position;
		}

		public class Holder {
			ImageView img;
		}
		
		/**
		 * Inflates a new row on every call without reusing convertView, and the holder is not
		 * stored on the row, so each call only sets the image for that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = new Holder();
			
			View rowView;
			rowView = inflater.inflate(R.layout.listview_menual, null);

			holder.img = (ImageView) rowView.findViewById(R.id.iv_menualpic);
			holder.img.setImageResource(imageId.get(position));

			return rowView;
		}

	}

}

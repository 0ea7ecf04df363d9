/*
 * Shows the items of the local list table whose buy column is '0', two images per list row, under
 * the signed-in user's name and email from shared preferences. onCreate reads every matching row
 * once into Inapp_DTO objects and hands that list to FreeListAdapter. The cursor and database stay
 * open until onDestroy closes them. The adapter maps each item's image path to a drawable resource
 * with the same base name.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quavavo.pinManager2.dto.Inapp_DTO;

public class FreeListActivity extends Activity implements View.OnClickListener {


	private ListView free_listview;
	private ImageButton back_btn;

	private TextView email_textview, name_textview;

	private SharedPreferences login_spf;
	private String email_id, name_id;
	
	private String loginspf_name = "templogin_spf"; // 로그인 정보 저장  SharedPreferences name
	private String loginspf_key_email = "templogin_key_email"; // 이메일
	private String loginspf_key_name = "templogin_key_name"; // 이름

	private ContentDBHelper dbhelper;
	private SQLiteDatabase db; //db 쓸 인스턴스 변수 선언
	private Cursor cursor; // select 쿼리 할때 결과 담을 Cursor
	private String query; // 쿼리 저장할 String
	private ArrayList<Inapp_DTO> temp_array;
	private Inapp_DTO inapp_dto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_list);

		free_listview = (ListView) findViewById(R.id.free_listview);
		back_btn = (ImageButton) findViewById(R.id.free_back_btn);
		email_textview = (TextView) findViewById(R.id.free_email_text);
		name_textview = (TextView) findViewById(R.id.free_name_text);

		back_btn.setOnClickListener(this);

		login_spf = getSharedPreferences(loginspf_name, MODE_PRIVATE);

		email_id = login_spf.getString(loginspf_key_email, "");
		name_id = login_spf.getString(loginspf_key_name, "");
		
		// The email and name are only shown when the stored email is longer than one character;
		// the empty default leaves the text views as laid out.
		if (email_id.length() > 1) {
			email_textview.setText("(" + email_id + ")");
			name_textview.setText(name_id);
		}
		
		dbhelper = new ContentDBHelper(this);
		db = dbhelper.getReadableDatabase();
		// The reads below assume this column order: 0 is the in-app id, 1 the image path, 3 the
		// server id and 4 the buy flag; column 2 is only logged.
		query = "select * from list where buy = '0'";
		temp_array = new ArrayList<Inapp_DTO>();
		// The cursor is kept in a field because onDestroy closes it, even though the loop copies
		// every row into temp_array.
		cursor = db.rawQuery(query, null);
		
		while(cursor.moveToNext()){
			Log.e("db test", cursor.getString(0)+":"+cursor.getString(1)+":"+cursor.getString(2));
			// A new DTO is made for each row, so each list entry is a separate object even though
			// the inapp_dto field is reused.
			inapp_dto = new Inapp_DTO();
			inapp_dto.setList_img_path(cursor.getString(1));
			inapp_dto.setInapp_id(cursor.getString(0));
			inapp_dto.setServer_id(cursor.getString(3));
			inapp_dto.setBuy(cursor.getString(4));
			temp_array.add(inapp_dto);
		}
		
		FreeListAdapter listadapter = new FreeListAdapter(this, temp_array);
		free_listview.setAdapter(listadapter);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_back_btn:
			finish();
			break;
		}
	}
	
	//안드로이드 생명주기 중 액티비티 죽을 때 실행
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes in the reverse order of opening: cursor, then database, then helper.
			cursor.close();
			db.close();
			dbhelper.close();
		}
	
	class ContentDBHelper extends SQLiteOpenHelper{
		
		/*
		 * Context context 내 앱에서 DB를 쓸 수 있게 해주는 클래스 
		 * String name -> db 이름 CursorFactory factory -> 내 DB가 커서를 복사하고 커서에 데이터를 입력하는 용도
		 * null값을 쓰면 sqlite에서 제공하는 default factory를 사용한다.
		 * int version -> db 버전
		 */
		public ContentDBHelper(Context context) {
			// Opens inapplist.sqlite at version 2. onCreate and onUpgrade do nothing, so the list
			// table must already be in that file for the activity's query to work.
			super(context, "inapplist.sqlite", null, 2);
		}
		
		//db가 없는 경우 실행, Table 구조를 정리하기 위한 작업
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		
		/*
		 * Table의 구조가 변경되었을 때의 작업 ex) table 에 column 추가되었을 때 기존 사용자들의 
		 * 디바이스에 새로운 버전과 이전 버전 2가지가 존재
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
	
	/**
	 * Each list row holds two items, so row p shows items 2p and 2p+1.
	 */
	private class FreeListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<Inapp_DTO> arrayItem;
		int total_count = 0;
		
		public FreeListAdapter(Context context, ArrayList<Inapp_DTO> arrlist) {
			this.context = context;
			arrayItem = arrlist;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rounds up: 4 items make 2 rows, 5 items make 3 rows, and 0 items make an empty list.
			if (arrayItem.size() % 2 == 0) {
				total_count = arrayItem.size() / 2;
			} else {
				total_count = arrayItem.size() / 2 + 1;
			}
			
		}

		@Override
		public int getCount() {
			return total_count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself, not an Inapp_DTO.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final int pos = position;

			// Recycled rows keep their holder in the view tag; both images are set again below, so
			// a reused row shows nothing from its previous position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.freelist_element, parent, false);
				holder = new ViewHolder();
				holder.img1 = (ImageButton) convertView
						.findViewById(R.id.free_list_btn1);
				holder.img2 = (ImageButton) convertView
						.findViewById(R.id.free_list_btn2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			
			// The resource name is the image path up to its first dot, so a path of pin_red.png
			// looks up @drawable/pin_red in this package; the path must contain a dot, because
			// indexOf returning -1 makes substring throw.
			int resid1 = getResources().getIdentifier(
					"@drawable/"
							+ arrayItem.get(position * 2)
									.getList_img_path()
									.substring(
											0,
											arrayItem.get(
													position * 2)
													.getList_img_path()
													.indexOf(".")),
					"drawable", context.getPackageName());

			holder.img1.setImageResource(resid1);
			
            // 개수가 홀수이면 마지막 행의 두 번째 이미지는 비움
			if (arrayItem.size() % 2 == 0 || total_count - 1 != pos) {
				// With an even count every row is full; with 5 items, row 2 shows item 4 here and
				// clears the second button in the else branch.
				int resid2 = getResources().getIdentifier(
						"@drawable/" + arrayItem.get(position * 2 + 1).getList_img_path()
						.substring(0, arrayItem.get(position * 2 + 1).getList_img_path().indexOf(".")),
								"drawable", context.getPackageName());
				holder.img2.setImageResource(resid2);
			} else {
				holder.img2.setImageDrawable(null);
			}
            
			return convertView;
		}

		class ViewHolder {
			ImageView img1;
			ImageView img2;
		}

	}

}

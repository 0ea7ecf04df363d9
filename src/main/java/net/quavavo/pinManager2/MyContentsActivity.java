/*
 * Lists and deletes files on external storage in one of two modes, chosen by SDK level. Up to
 * KitKat it shows a browsable list of the SAYPEN_DOWNLOAD folder: Init, nextPath and prevPath
 * rebuild the shared items list and refresh SayAdapter, and a long press on a name leads through a
 * confirm dialog to DeleteDir. On newer versions it opens the system document picker instead and
 * deletes the picked document through DocumentsContract, reopening the picker after each choice
 * until the picker is cancelled. The path fields nowpath, currentPath, nextPath and prevPath are
 * shared state that the navigation methods read and overwrite in turn.
 */
package net.quavavo.pinManager2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class MyContentsActivity extends Activity implements View.OnClickListener{
	/**
	 * True selects the in-app file list and false selects the document picker flow; it is set once
	 * in onCreate.
	 */
	boolean isKitkat = false;
	/**
	 * Request code for the document picker; onActivityResult acts only on results that carry it.
	 */
	static final int DELETE_REQ = 27;
	private static final int PERMISSION_WRITE  = 0;

	ListView filelistView;
	private SayAdapter sayAdapter;
	/**
	 * Rows drawn by SayAdapter; the indices passed to deleteFile and DeleteDir point into this
	 * list, so each edit is followed by notifyDataSetChanged.
	 */
	private ArrayList<FileDTO> items = new ArrayList<FileDTO>();

	/**
	 * Ends in a slash, which Init's heading split and the nowpath+fileName paths in deleteFile
	 * both rely on.
	 */
	private String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/SAYPEN_DOWNLOAD/";
	/**
	 * Path of the folder last opened by nextPath, with no trailing slash; when empty, the next tap
	 * starts from currentPath.
	 */
	private String nextPath = "";
	private String prevPath = "";
	/**
	 * Set only by Init; prevPath derives the listing it shows from this value.
	 */
	private String currentPath = "";
	/**
	 * Folder whose contents are on screen, ending in a slash; deleteFile prefixes row names with
	 * it and onBackPressed compares it to rootPath.
	 */
	private String nowpath="";

	Button btn_back,btn_home;
	TextView tv_noneFile,tv_path1,tv_path2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("MyContents Activity","MyContents Activity");
		super.onCreate(savedInstanceState);
		// Versions newer than KitKat use the document picker; otherwise TFunction.createFiles runs
		// and the list layout is bound.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			isKitkat = false;
		}else{
			//롤리팝이전버전
			isKitkat = true;
			TFunction.createFiles();
		}

		// Views are bound only in this branch; Init, nextPath and prevPath write to them, so they
		// are reached only when isKitkat is true.
		if(isKitkat == true) {
			setContentView(R.layout.activity_my_contents2);

			btn_back = (Button)findViewById(R.id.btn_back);
			btn_back.setOnClickListener(this);
			btn_home = (Button)findViewById(R.id.btn_home);
			btn_home.setOnClickListener(this);
			tv_noneFile = (TextView)findViewById(R.id.tv_noneFile);
			tv_path1 = (TextView)findViewById(R.id.tv_path1);
			tv_path2 = (TextView)findViewById(R.id.tv_path2);

			filelistView = (ListView)findViewById(R.id.filelistView);
			sayAdapter = new SayAdapter();
			filelistView.setAdapter(sayAdapter);
		}else{
			Intent dintent = new Intent("android.intent.action.OPEN_DOCUMENT");
			dintent.addCategory(Intent.CATEGORY_OPENABLE);
			dintent.setType("*/*");
			// The picked document comes back through onActivityResult with DELETE_REQ.
			startActivityForResult(dintent, DELETE_REQ);
		}

		// Both denied branches request the same permission, and in list mode the listing is built
		// in onRequestPermissionsResult once it is granted; if it is already granted, the list is
		// built right away.
		int permissionCheck1 = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck1 == PackageManager.PERMISSION_DENIED){	//권한 없음
			Log.e("wrtie permission:", "권한없음");
			if (ActivityCompat.shouldShowRequestPermissionRationale(MyContentsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.e("권한없음1","권한없음1");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE);
			}else{
				Log.e("권한없음2","권한없음2");
				Toast.makeText(getApplicationContext(), "승인하셔야합니다", 1000).show();
				ActivityCompat.requestPermissions(MyContentsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE);
			}
		}else{
			Log.e("wrtie permission:", "권한있음");
			if(isKitkat == true) {
				Init(rootPath);
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_WRITE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("권한허가 받았습니다", "권한허가 받았습니다.");
					Log.e("wrtie permission:", "권한있음");
					// Short-circuit: Init runs only in list mode. When result is false (picker
					// mode, a missing folder or an empty folder), the method returns without
					// calling super.
					boolean result = isKitkat && Init(rootPath);
					if(!result){
						return;
					}
				} else {
					Log.e("권한이 거부당했습니다", "권한이 거부당했습니다");
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * Rebuilds the listing for rootPath and resets currentPath and nowpath to it. Returns true
	 * only when the path is a directory with at least one entry; a missing folder shows a toast
	 * and an empty one shows the empty-state text, and both return false.
	 */
	public boolean Init(String rootPath){
		Log.e("디렉토리 초기화","디렉토리 초기화");
		boolean b = false;
		this.nowpath = rootPath;
		items.clear();
		currentPath = rootPath;
		final File fileRoot = new File(rootPath);
		if(!fileRoot.isDirectory()) {
			Toast.makeText(getApplicationContext(), "Not Directory", Toast.LENGTH_SHORT).show();
			b = false;
		}else{
			// Example: "<ext>/SAYPEN_DOWNLOAD/" splits with the trailing empty piece dropped, so
			// the last piece, SAYPEN_DOWNLOAD, becomes the heading.
			String[] path = rootPath.split("/");
			tv_path1.setText(path[path.length - 1]);
			tv_path2.setText("");
			String[] fileList = fileRoot.list();
			if(fileList.length == 0){
				Log.e("파일없음..","파일이1개도없음..");
				tv_noneFile.setVisibility(View.VISIBLE);
				filelistView.setVisibility(View.GONE);
			}else{
				tv_noneFile.setVisibility(View.GONE);
				filelistView.setVisibility(View.VISIBLE);
				Log.e("파일있다면 진행","파일있다면 진행");
				File f1 = new File(rootPath);
				File [] s1= f1.listFiles();
				for (File file : s1) {
					// folderMemoryCheck returns bytes. The first division is integer, so any
					// remainder below a kilobyte is dropped. Example: 1572864 bytes gives 1536,
					// then 1.5 MB.
					double megabytes = folderMemoryCheck(rootPath+"/"+file.getName()) / 1024L / 1024.0;
					if (file.isDirectory()) {	//디렉토리 이면
						items.add(new FileDTO(file.getName(), R.drawable.folder,megabytes,false));
					} else {
						items.add(new FileDTO(file.getName(), R.drawable.file,megabytes,true));
					}
				}
				sayAdapter.notifyDataSetChanged();
				b = true;
			}
		}
		return b;
	}

	//디렉토리 모드일때 다음으로 이동하는 경로
	public void nextPath(String folderName){
		// Opens a subfolder of the listed folder by growing nextPath. From root
		// "<ext>/SAYPEN_DOWNLOAD/", tapping A gives "<ext>/SAYPEN_DOWNLOAD/A" and then B gives
		// ".../A/B". nowpath gets the same path with a trailing slash, and currentPath is left
		// unchanged.
		Log.e("nextPath0:",folderName);
		Log.e("nextPath1:",nextPath);
		prevPath = currentPath;	//prevPath로 이동할 경로를 백업
		//A경로 눌렀을때, nextPath=""
		//B경로 눌렀을때, nextPath="A"
		if(nextPath.equals("")){
			nextPath = currentPath + folderName;
		}else{
			nextPath = nextPath + "/" + folderName;
		}
		Log.e("nextPath:",nextPath);
		nowpath = nextPath+"/";

		Log.e("다음경로:", nextPath);

		final File nextFile = new File(nextPath);
		if (!nextFile.isDirectory()) {
			Log.e("nextPath","파일임");

		} else {
			Log.e("nextPath","폴더임");

			String[] fileList = nextFile.list();
			// An empty folder only swaps in the empty-state text; items keeps the previous
			// entries, and the heading below still changes.
			if(fileList.length == 0){
				tv_noneFile.setVisibility(View.VISIBLE);
				filelistView.setVisibility(View.GONE);
			}else{
				tv_noneFile.setVisibility(View.GONE);
				filelistView.setVisibility(View.VISIBLE);
				items.clear();
				Log.e("넥스트패스-파일끌어올경로",nextPath);
				File f1 = new File(nextPath);
				File [] s1= f1.listFiles();
				Log.e("s1길이",""+s1.length);
				for (File file1 : s1) {
					Log.e("File file1",file1.getName());
					// Directories are sized by summing their contents, as in Init.
					double megabytes = folderMemoryCheck(nextPath+"/"+file1.getName()) / 1024L / 1024.0;
					if (file1.isDirectory()) {	//디렉토리 이면
						Log.e("isDirectory","isDirectory");
						items.add(new FileDTO(file1.getName(), R.drawable.folder,megabytes,false));
					} else {
						Log.e("isFile","isFile");
						items.add(new FileDTO(file1.getName(), R.drawable.file,megabytes,true));
					}
				}
			}
			sayAdapter.notifyDataSetChanged();
			// tv_path2 shows the name of the folder just opened, beside the tv_path1 heading.
			tv_path2.setText(folderName);
		}
	}

	//디렉토리 모드일때 이전으로 이동하는 경로
	public void prevPath(String path){
		// Goes back by listing the parent of currentPath. Because currentPath ends in a slash,
		// cutting at the last slash removes only that slash: "<ext>/SAYPEN_DOWNLOAD/" becomes
		// "<ext>/SAYPEN_DOWNLOAD", so the root folder is listed. The path argument is only logged.
		tv_path2.setText("");
		// Takes the prevPath value stored by the last nextPath, before prevPath is overwritten
		// below.
		nowpath = prevPath;
		Log.e("prevPath:",path);
		// nextPath becomes non-empty here, so a later nextPath call appends to currentPath with a
		// separating slash.
		nextPath = currentPath;	//백업해놓은 nextPath에 현재경로

		prevPath = currentPath;
		int lastSlashPosition = prevPath.lastIndexOf("/");	//이전경로를 만들기위해 현재경로 마지막에 위치한 / 위치 찾음
		prevPath = prevPath.substring(0,lastSlashPosition); //찾은 / 위치전까지 문자열 만듬

		final File file = new File(prevPath);
		Log.e("수정한prevPath:",path);
		if(file.isDirectory()) {
			file.list();
			items.clear();
			Log.e("prevPath로 세팅",prevPath);
			File f1 = new File(prevPath + "/");
			File[] s1 = f1.listFiles();
			// If the folder is empty, the visibility of the list and the empty-state text stays as
			// it was.
			if(s1.length != 0){
				tv_noneFile.setVisibility(View.GONE);
				filelistView.setVisibility(View.VISIBLE);
			}
			for (File file1 : s1) {
				Log.e("file~~~~~~~~", prevPath +"/"+ file1.getName());
				double megabytes = folderMemoryCheck(prevPath+"/"+file1.getName()) / 1024L / 1024.0;
				if (file1.isDirectory()) {    //디렉토리 이면
					items.add(new FileDTO(file1.getName(), R.drawable.folder,megabytes, false));
				} else {
					items.add(new FileDTO(file1.getName(), R.drawable.file,megabytes,true));
				}
			}
			String[] currentDirTmp = prevPath.split("/");
			tv_path1.setText(currentDirTmp[currentDirTmp.length - 1]);
			sayAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// Home clears the accumulated nextPath, so the next tap starts again from currentPath,
			// and then relists the root.
			case R.id.btn_home:
				nextPath = "";
				Init(rootPath);
				break;
		}
	}
	@Override
	public void onBackPressed() {
		Log.e("뒤로가기nowpath",nowpath);
		Log.e("뒤로가기rootPath",rootPath);
		// Reference comparison: Init stores the very rootPath object, so after Init or Home this
		// test is false and Back leaves the screen. After nextPath or prevPath, nowpath is a new
		// string and Back goes up a level. In picker mode nowpath stays empty.
		if(nowpath != rootPath && !nowpath.equals("")){
			Log.e("뒤로가기","이전경로로이동");
			prevPath(rootPath);
		}else{
			super.onBackPressed();
		}

	}

	/**
	 * Confirms deletion of the row at position. The dialog title depends on whether nowpath+name
	 * is a file or a directory, and it stays empty if it is neither; the size text reuses the
	 * row's MB value. Yes hands the same path and position to DeleteDir.
	 */
	private void deleteFile(final int position){
		String title = "";
		final String fileName = items.get(position).getName();
		String fileSize = String.format("%.1f", items.get(position).getSize()) + "MB";

		Log.e("nowdeletepath1:",nowpath);
		File checkFile = new File(nowpath+fileName);

		if(checkFile.isFile()){
			title = "파일 삭제";
			checkFile.getPath();
			Log.e("nowdeletepath2:",nowpath);
		} else if(checkFile.isDirectory()){
			title = "폴더 삭제";
			Log.e("nowdeletepath3:",nowpath);
		}

		final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		/*아래버튼 예, 아니오*/
		alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("삭제할 파일 명:",items.get(position).getName());
				DeleteDir(nowpath+fileName,position);
			}
		});
		alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alert.setMessage(fileName+"("+fileSize+")"+"\n"+"을 지우시겠습니까?");
		alert.setTitle(title);
		alert.show();

	}
	/**
	 * Depth-first: children go before their directory, because File.delete on a non-empty
	 * directory does nothing. Subfolders go with position -1: only the picked row leaves the list.
	 */
	public void DeleteDir(String path,final int position) {
		Log.e("받아온 삭제 경로값:",path);
		File file = new File(path);

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] childFileList = file.listFiles();
				for (File childFile : childFileList) {
					if (childFile.isDirectory()) {
						DeleteDir(childFile.getAbsolutePath(),-1); //하위 디렉토리
					} else {
						childFile.delete(); //하위 파일
					}
				}
			}
			file.delete(); //root 삭제
			// Only the top call, which carries a real row index, removes the row and redraws.
			if(position < 0) return;

			Toast.makeText(getApplicationContext(), "파일을 삭제하였습니다.", Toast.LENGTH_SHORT).show();
			items.remove(position);
			sayAdapter.notifyDataSetChanged();
			// Once the list is empty, the screen switches to the empty-state text.
			if(items.size() == 0){
				Log.e("파일없음..","파일이1개도없음..");
				tv_noneFile.setVisibility(View.VISIBLE);
				filelistView.setVisibility(View.GONE);
			}
		}
		else{
			// A path that no longer exists leaves items unchanged.
			Toast.makeText(getApplicationContext(), "이미 존재하지 않는 파일입니다.", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, such as cancelling the picker, closes the activity, which ends the
		// picker loop.
		if(resultCode != Activity.RESULT_OK)
		{
			Log.e("back","back");
			finish();
		}else{
			if (requestCode == DELETE_REQ) {
				if (data == null) {
					Log.e("data null", "data null");
				} else {
					final Uri uri = data.getData();
					// A null Uri is ignored, and the activity stays open with no picker shown.
					if (data.getData() != null) {
						Log.e("DELETE_REQ...", "DELETE_REQ...");
						deleteFile(uri);
					}
				}
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void deleteFile(final Uri uri){
		// Reads one row of metadata for uri and asks for confirmation. Yes deletes through
		// DocumentsContract and No cancels the dialog; both reopen the picker so that another file
		// can be chosen.
		Log.e("파일삭제uri",uri.toString());
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if(cursor != null) {
			try {
				// With an empty cursor no dialog appears and nothing reopens the picker.
				if (cursor.moveToFirst()) {
					// The flags are read as a string only for logging; they do not gate the
					// delete.
					String bitmask = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS));
					String[] columns = cursor.getColumnNames();
					for (String column : columns) {
						Log.e("Column Flags:", "" + column);
					}

					Log.e("Delete Flags::", "" + bitmask);

					String name = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
					Log.e("file name:", name);
					String size = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE));
					Log.e("file size:", "" + size);
					// Example: a size of 1572864 gives 1.5 MB. A provider that reports no size gives 0.
					double fileSizeMB = size == null ? 0 : Double.valueOf(size) / (double) 1024 / (double) 1024;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setMessage(name + "  (" + String.format("%.1f", fileSizeMB) + "MB)" + "\n" + "삭제하시겠습니까?")
							.setCancelable(false)
							.setTitle("파일 삭제")
							.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										// deleteDocument throws FileNotFoundException. In that
										// case the user is told so and the picker reopens.
										DocumentsContract.deleteDocument(getContentResolver(), uri);
										Intent dintent = new Intent("android.intent.action.OPEN_DOCUMENT");
										dintent.setType("*/*");
										startActivityForResult(dintent, DELETE_REQ);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(), "파일을 삭제하지 못했습니다.", Toast.LENGTH_SHORT).show();
										startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*"), DELETE_REQ);
									}
								}
							})
							.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent dintent = new Intent("android.intent.action.OPEN_DOCUMENT");
									dintent.setType("*/*");
									startActivityForResult(dintent, DELETE_REQ);
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			} finally {
				// The cursor can be closed here because the dialog callbacks use only uri and the
				// values already read.
				cursor.close();
			}
		}
	}


	/**
	 * Draws the rows of items. getItem returns the position itself and getItemId always returns 0,
	 * so the click handlers look rows up in items directly.
	 */
	private class SayAdapter extends BaseAdapter {

		private LayoutInflater sInflater;

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		private class ViewHolder {
			ImageView holder_icon;
			TextView holder_name;
			TextView holder_size;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates otgfilelist and keeps its views in a ViewHolder tag; a recycled
			// row reuses them and only updates the position tags.
			if (convertView == null) {
				ImageView iv_icon;
				TextView tv_name;
				TextView tv_size;
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.otgfilelist, parent, false);
				iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				iv_icon.setTag(position);
				tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				tv_name.setTag(position);
				tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				tv_size.setTag(position);
				ViewHolder vh = new ViewHolder();
				vh.holder_icon = iv_icon;
				vh.holder_name = tv_name;
				vh.holder_size = tv_size;
				convertView.setTag(vh);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.holder_icon.setTag(position);
				holder.holder_name.setTag(position);
				holder.holder_size.setTag(position);
			}
			ViewHolder container = (ViewHolder) convertView.getTag();
			final FileDTO fdto = items.get(position);
			container.holder_name.setText(fdto.getName());
			container.holder_icon.setImageResource(fdto.getIcon());
			container.holder_size.setText(String.format("%.1f", fdto.getSize())+"MB");
			// Listeners are set on every bind so that a recycled row captures its current
			// position. A long press on the name opens the delete dialog, and returning false
			// leaves the event unconsumed.
			container.holder_name.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deleteFile(position);
					return false;
				}
			});
			container.holder_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("클릭!","클릭!");
					// Only directories navigate; tapping a file name does nothing.
					if(items.get(position).getItsFile() == false){
						Log.e("디렉토리일때만 클릭허용","디렉토리일때만클릭허용");
						nextPath(items.get(position).getName());
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Returns a size in bytes. When listFiles returns null, as for a plain file, the result is the
	 * file's length; for a directory it is the recursive sum of every file below it. Example: a
	 * folder with a 1000-byte file and a subfolder holding a 500-byte file gives 1500. An empty
	 * directory gives 0.
	 */
	public long folderMemoryCheck(String a_path) {
		long totalMemory = 0;
		File file = new File(a_path);
		File[] childFileList = file.listFiles();
		if(childFileList == null)
			totalMemory = file.length();
		else{
			for(File childFile : childFileList){
				if(childFile.isDirectory()){
					totalMemory = totalMemory + folderMemoryCheck(childFile.getAbsolutePath());
				}
				else{
					totalMemory = totalMemory + childFile.length();
				}
			}
		}

		return totalMemory;
	}


}

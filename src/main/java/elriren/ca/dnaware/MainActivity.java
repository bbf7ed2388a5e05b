/*
 * Lists the image files in a collection folder on external storage and, after the user watches a
 * rewarded video ad, turns their names into a stored list of JSON entries that can then be written
 * out as a list file. onCreate wires the views through initialize, then runs initializeLogic
 * either at once or after the storage permission request returns. initializeLogic clears the
 * stored list, fills the name list, sets which views are visible, shows a one-time warning and
 * sets up the ad. A button press records generateorcopy before the ad plays, and onRewarded reads
 * it to run either _generate_raw_file or the file write. The shared preferences key "list" carries
 * the generated text between those two steps.
 */
package elriren.ca.dnaware;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

	/**
	 * Read position in imagenames while the display names are built; it is a double but only ever
	 * moves in whole steps.
	 */
	private double imageindex = 0;
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Counts the entries written by _generate_raw_file and indexes nameslist there; it is not
	 * reset between calls.
	 */
	private double entryindex = 0;
	/**
	 * Index of the guide image shown; tapping the image moves it through 0 to 3 before wrapping
	 * back.
	 */
	private double imgselected = 0;
	/**
	 * Empty until a button is pressed, then "generate" or "copy"; onRewarded and
	 * onRewardedVideoAdLoaded both branch on it.
	 */
	private String generateorcopy = "";

	private ArrayList<String> imagenames = new ArrayList<>();
	private ArrayList<String> nameslist = new ArrayList<>();

	/**
	 * Stays null until initializeLogic runs, which is why the lifecycle methods check it before
	 * use.
	 */
	RewardedVideoAd mRewardedVideoAd;

	private LinearLayout linear1;
	private ProgressBar progressbar1;
	private Button auto_generate_list;
	private TextView textview1;
	private TextView noimagestxt;
	private ListView listview1;
	private ImageView addimgsguide_img;
	private TextView textview2;
	private Button copy_list;
	private LinearLayout linear2;
	private AdView adview1;

	/**
	 * Holds "list", the generated entries, and "acceptwarning", which is set once the warning
	 * dialog is tapped.
	 */
	private SharedPreferences data;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		// Both permissions must already be granted to continue; otherwise the request is sent with
		// code 1000 and initializeLogic waits for the result.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults) {
		super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
		// Code 1000 runs initializeLogic whatever the grant results were, so the screen is always
		// set up after the prompt.
		switch (_requestCode) {
			case 1000:
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		progressbar1 = findViewById(R.id.progressbar1);
		auto_generate_list = findViewById(R.id.auto_generate_list);
		textview1 = findViewById(R.id.textview1);
		noimagestxt = findViewById(R.id.noimagestxt);
		listview1 = findViewById(R.id.listview1);
		addimgsguide_img = findViewById(R.id.addimgsguide_img);
		textview2 = findViewById(R.id.textview2);
		copy_list = findViewById(R.id.copy_list);
		linear2 = findViewById(R.id.linear2);
		adview1 = findViewById(R.id.adview1);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		auto_generate_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The flag is set after show(); the reward callback comes later, so onRewarded
				// still sees the new value.
				if (mRewardedVideoAd.isLoaded()){
					mRewardedVideoAd.show();
					generateorcopy = "generate";
				}else {
					Toast.makeText(MainActivity.this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		addimgsguide_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Each tap advances the guide; reaching 4 makes _imgs_data_howto reset it to 0.
				imgselected++;
				_imgs_data_howto(imgselected);
			}
		});
		
		copy_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (mRewardedVideoAd.isLoaded()){
					mRewardedVideoAd.show();
					generateorcopy = "copy";
				}else {
					Toast.makeText(MainActivity.this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initializeLogic() {
		// Starts with no stored list, so _generate_raw_file's first entry goes through its
		// empty-list branch.
		data.edit().remove("list").commit();
		// Fills imagenames with the full paths of the folder's entries; nameslist is derived from
		// them below.
		FileUtil.listDir(FileUtil.getExternalStorageDir().concat("/.sketchware/collection/image/data"), imagenames);
		for(int _repeat = 0; _repeat < imagenames.size(); _repeat++) {
			// Only the file name is kept from each path by removing the listed folder's path. imageindex
			// runs in step with the loop counter.
			nameslist.add(imagenames.get((int)(imageindex)).replace(FileUtil.getExternalStorageDir().concat("/.sketchware/collection/image/data/"), ""));
			imageindex++;
		}
		// With no images, the guide and help text replace the list and generate button.
		if (imagenames.size() < 1) {
			noimagestxt.setVisibility(View.VISIBLE);
			addimgsguide_img.setVisibility(View.VISIBLE);
			textview1.setVisibility(View.VISIBLE);
			listview1.setVisibility(View.GONE);
			auto_generate_list.setVisibility(View.GONE);
			progressbar1.setVisibility(View.GONE);
			_imgs_data_howto(0);
		}
		else {
			listview1.setVisibility(View.VISIBLE);
			auto_generate_list.setVisibility(View.VISIBLE);
			noimagestxt.setVisibility(View.GONE);
			addimgsguide_img.setVisibility(View.GONE);
			textview1.setVisibility(View.GONE);
			progressbar1.setVisibility(View.VISIBLE);
		}
		textview2.setVisibility(View.GONE);
		listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, nameslist));
		copy_list.setVisibility(View.GONE);
		// The dialog appears on each launch until its tap has stored "acceptwarning".
		if (data.getString("acceptwarning", "").equals("")) {
			_warningdialog();
		}
		MobileAds.initialize(this,"ca-app-pub-0000000000000000/0000000000");
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewarded(RewardItem p1) {
				// Any value other than "generate", "copy" included, takes the write branch.
				if (generateorcopy.equals("generate")) {
					_generate_raw_file();
				}
				else {
					// Writes the stored list text to the list file beside the data folder, then
					// closes the screen.
					FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/.sketchware/collection/image/list"), data.getString("list", ""));
					SketchwareUtil.showMessage(getApplicationContext(), "File copied to list successfully");
					finish();
				}
			}
			public void onRewardedVideoAdClosed(){
				// A new ad is requested after each close, so the next button press has one ready.
				loadRewardedVideoAd();
			}
			public void onRewardedVideoAdLoaded() {
				// Only before any button has been pressed are the list and generate button
				// revealed once an ad loads.
				if (!generateorcopy.equals("generate") && !generateorcopy.equals("copy")) {
					if (imagenames.size() >= 1) {
						auto_generate_list.setVisibility(View.VISIBLE);
						listview1.setVisibility(View.VISIBLE);
						progressbar1.setVisibility(View.GONE);
					}
					else {
						progressbar1.setVisibility(View.GONE);
					}
				}
			}
			public void onRewardedVideoAdOpened(){}
			public void onRewardedVideoStarted(){}
			public void onRewardedVideoAdFailedToLoad(int error){}
			public void onRewardedVideoAdLeftApplication() {}
			public void onRewardedVideoCompleted(){}
		});
		loadRewardedVideoAd();
		// When no ad is ready yet, the list and button stay hidden behind the progress bar until
		// onRewardedVideoAdLoaded reveals them.
		if (mRewardedVideoAd.isLoaded()){
			auto_generate_list.setVisibility(View.VISIBLE);
			listview1.setVisibility(View.VISIBLE);
			progressbar1.setVisibility(View.GONE);
		}else{
			auto_generate_list.setVisibility(View.GONE);
			listview1.setVisibility(View.GONE);
			progressbar1.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		switch (_requestCode) {
			
			default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad is only created once permissions are handled
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.resume(MainActivity.this);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.pause(MainActivity.this);
		}

	}

	public void onDestroy() {
		super.onDestroy();
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.destroy(MainActivity.this);
		}
	}
	/**
	 * Requests the next rewarded ad; loading ends in onRewardedVideoAdLoaded or
	 * onRewardedVideoAdFailedToLoad.
	 */
	private void loadRewardedVideoAd() {
		mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/1111111111",
				new AdRequest.Builder().build());
	}
	/**
	 * Each name becomes one JSON object with "data" holding the file name and "name" a cleaned
	 * key, and each new object is put in front of the stored text. For a.png then b.png, the
	 * stored list ends with b's object on the first line and a's on the second.
	 */
	private void _generate_raw_file() {
		for(int _repeat = 0; _repeat < nameslist.size(); _repeat++) {
			// The first entry is stored alone, so the text never ends with an empty line.
			if (data.getString("list", "").equals("")) {
				map = new HashMap<>();
				map.put("data", nameslist.get((int)entryindex));
				// Characters are stripped in this exact order. For "My_Pic-1.png": dropping "-"
				// gives "My_Pic1.png", dropping "_" gives "MyPic1.png", dropping ".png" gives
				// "MyPic1", and lowercasing gives "mypic1". Dots go after the extensions.
				map.put("name", nameslist.get((int)entryindex).replace("%", "").replace(" @", "").replace("-", "").replace("_", "").replace(".png", "").replace(".jpg", "").replace(".jpeg", "").replace(".", "").toLowerCase());
				data.edit().putString("list", new Gson().toJson(map)).commit();
				// Cleared only after Gson has serialized it, so the stored text keeps both keys.
				map.clear();
			}
			else {
				map = new HashMap<>();
				map.put("data", nameslist.get((int)entryindex));
				map.put("name", nameslist.get((int)entryindex).replace("%", "").replace(" @", "").replace("-", "").replace("_", "").replace(".png", "").replace(".jpg", "").replace(".jpeg", "").replace(".", "").toLowerCase());
				// Prepends the new object and a newline to what is already stored, committing
				// after each entry.
				data.edit().putString("list", new Gson().toJson(map).concat("\n".concat(data.getString("list", "")))).commit();
				map.clear();
			}
			entryindex++;
		}
		// entryindex counts the entries, and it only equals the list size once every name has been
		// written. Only then is the copy step offered.
		if (entryindex == nameslist.size()) {
			copy_list.setVisibility(View.VISIBLE);
			textview2.setVisibility(View.VISIBLE);
			auto_generate_list.setVisibility(View.GONE);
			listview1.setVisibility(View.GONE);
			SketchwareUtil.showMessage(getApplicationContext(), "List file generated");
		}
		else {
			copy_list.setVisibility(View.GONE);
			textview2.setVisibility(View.GONE);
		}
	}
	
	
	private void _extra() {
	}
	
	/**
	 * Values 0 to 3 each pick one guide drawable; 4 resets imgselected and shows image 0 again;
	 * any other value changes nothing.
	 */
	private void _imgs_data_howto(final double _imgselect1) {
		if (_imgselect1 == 0) {
			addimgsguide_img.setImageResource(R.drawable.picsart1109075758jpg);
		}
		if (_imgselect1 == 1) {
			addimgsguide_img.setImageResource(R.drawable.picsart1109075849jpg);
		}
		if (_imgselect1 == 2) {
			addimgsguide_img.setImageResource(R.drawable.picsart1109075921jpg);
		}
		if (_imgselect1 == 3) {
			addimgsguide_img.setImageResource(R.drawable.picsart1109080009jpg);
		}
		if (_imgselect1 == 4) {
			imgselected = 0;
			_imgs_data_howto(0);
		}
	}
	
	
	/**
	 * Fills the view's background with a solid color and stroke; each corner radius is passed
	 * twice, as its x and y radius, and the doubles are cut to ints. Color.parseColor throws on a
	 * color string it cannot read.
	 */
	private void _radius_4(final String _color, final String _strokecolor, final double _stroke, final double _tl, final double _tr, final double _bl, final double _br, final View _view) {
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
		gd.setColor(Color.parseColor(_color));
		gd.setStroke((int)_stroke, Color.parseColor(_strokecolor));
		gd.setCornerRadii(new float[]{(int)_tl, (int)_tl, (int)_tr, (int)_tr, (int)_bl, (int)_bl, (int)_br, (int)_br});
		_view.setBackground(gd);
	}
	
	
	/**
	 * The dialog ignores back and outside taps, so tapping its root layout is the only way to
	 * close it and record acceptance.
	 */
	private void _warningdialog() {
		final AlertDialog d;
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.warningdialog, null);
		b.setView(v);
		d = b.create();
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);
		// The window's own background is made transparent so that the rounded drawable set below
		// is what shows.
		d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		d.show();
		// A local that hides the activity's linear1 field; it refers to the dialog's own root
		// layout.
		final LinearLayout linear1 = v.findViewById(R.id.linear1);
		linear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				d.dismiss();
				data.edit().putString("acceptwarning", "true").commit();
			}
		});
		// White fill, black 2-pixel stroke and radius 5 on every corner.
		_radius_4("#FFFFFF", "#000000", 2, 5, 5, 5, 5, linear1);
	}
	
}

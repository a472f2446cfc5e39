/*
 * Lets the user search for a city by name, list the matches, and add one by downloading its
 * forecast and storing it. A search runs toFindCity, which queues findCityRun on a worker thread,
 * and MSG_FINDCITY then fills the list on the main thread. Tapping a match first checks
 * SystemUtil.citys for the same name and may ask for confirmation before updateWeatherAndSave
 * queues updateWeather. That task saves the city, its days and their hours, then reports through
 * mHandler. On success the city goes back to the caller with result code 301. The fields cityName,
 * mCitys and city are written on one thread and read on the other, so each handler message is what
 * orders those accesses.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fenvaro.weather.worldweather_v3.adapter.AddCityAdapter;
import net.fenvaro.weather.worldweather_v3.adapter.callback.OnItemClickListener;
import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.entity.HourWeather;
import net.fenvaro.weather.worldweather_v3.http.HttpApiFactory;
import net.fenvaro.weather.worldweather_v3.http.IHttpApi;
import net.fenvaro.weather.worldweather_v3.http.LocationHttp;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;
import net.fenvaro.weather.worldweather_v3.util.ThreadExecutorUtil;

public class LocationActivity extends AppCompatActivity implements
		View.OnClickListener {
	private RecyclerView recyclerView;
	private EditText searchEdit;
	private ImageButton closeBtn;

	/**
	 * These codes only need to be distinct from each other within mHandler.
	 */
	private final int MSG_FINDCITY = 3;
	private final int MSG_UPDATE_WEATHER_SUC = 4;
	private final int MSG_UPDATE_WEATHER_FAIL = 5;
	/**
	 * Holds the trimmed, URL-encoded query that toFindCity sets and findCityRun reads on the
	 * worker thread.
	 */
	String cityName;
	/**
	 * Search results: findCityRun replaces this list, the adapter shows it, and list positions
	 * from item clicks index into it.
	 */
	private List<CityEntity> mCitys;

	/**
	 * Runs on the thread that created the activity, so UI work posted by the background tasks
	 * happens here. Each branch dismisses processDia, which was shown before the task was queued.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_WEATHER_SUC:
				processDia.dismiss();
				Bundle bundle = new Bundle();
				// The selected city now carries its database id and its first day's weather.
				bundle.putSerializable("newCity", city);
				setResult(
						301,
						new Intent().putExtra(
								"bundle",
								bundle));
				finish();
				break;
			case MSG_UPDATE_WEATHER_FAIL:
				processDia.dismiss();
				Toast.makeText(getApplicationContext(),
						R.string.update_weather_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_FINDCITY:
				adapter.setData(mCitys);
				adapter.notifyDataSetChanged();
				processDia.dismiss();
				// Both a null result and an empty result show the toast. The adapter has already
				// been given the list, so earlier results are cleared.
				if (mCitys == null || mCitys.size() <= 0) {
					// 显示没有找到对应城市
					Toast.makeText(getApplicationContext(),
							R.string.city_no_found, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/**
	 * city selected from the search results, updated and saved to db
	 */
	private CityEntity city;
	/**
	 * Shared by the search and the update, and not cancelable, so it blocks the screen until a
	 * handler message dismisses it.
	 */
	private ProgressDialog processDia;

	/**
	 * Runs on the executor thread and works on the field city, which the item click set.
	 */
	Runnable updateWeather = new Runnable() {
		@Override
		public void run() {
			IHttpApi http = HttpApiFactory.createHttp(getApplicationContext());
			List<DayWeather> weathers = http.loadAllForData(
					city.getCityLatitude(), city.getCityLongitude());
			// A null or empty forecast counts as a failure, and nothing is saved.
			if (weathers != null && weathers.size() > 0) {
				CityDao cityDao = CityDao.getInstance(getApplicationContext());
				// Uses hh with a, so the time is on a 12-hour clock with a US AM/PM marker.
				city.setLastUpdateInfo(new SimpleDateFormat(
						"yyyy-MM-dd hh:mm a", Locale.US).format(new Date()));
				int cityID = cityDao.saveCity(city);
				// A non-positive id from saveCity means no day or hour rows are written.
				if (cityID <= 0) {
					// 更新city失败
					mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_FAIL);
				} else {
					// 更新city成功,更新对应的天气信息
					DayWeatherDao dayDao = DayWeatherDao
							.getInstance(getApplicationContext());
					HourWeatherDao hourDao = new HourWeatherDao(
							getApplicationContext());
					// Day dates are parsed as yyyy-MM-dd. A parse failure leaves the week unset,
					// but the day is still saved.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Calendar calendar = Calendar.getInstance();
					city.setId(cityID);
					for (int i = 0; i < weathers.size(); i++) {
						DayWeather day = weathers.get(i);
						day.setCityID(cityID);
						try {
							Date date = format.parse(day.getDate());
							calendar.setTime(date);
							// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week runs
							// from 0 to 6. A Wednesday gives 4 - 1 = 3.
							int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
							day.setWeek(week);
						} catch (ParseException e) {
						}
						int dayID = dayDao.saveDayWeather(day);
						List<HourWeather> hours = day.getHoursWeather();
						// The id returned for the day becomes the parent key of that day's hour
						// rows.
						hourDao.saveHourWeather(cityID, dayID, hours);
						// Only the first list entry is attached to the city, along with its new
						// id.
						if (i == 0) {
							day.setId(dayID);
							// city 显示当天信息
							city.setDayWeather(day);
						}
					}
					mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_SUC);
				}
				// The city keeps its own reference to the first DayWeather object, so clearing the
				// list does not drop it.
				weathers.clear();
			} else {
				mHandler.sendEmptyMessage(MSG_UPDATE_WEATHER_FAIL);
			}
		}
	};

	/**
	 * The result of getAddress may be null. MSG_FINDCITY is sent either way, and the handler
	 * covers that case.
	 */
	Runnable findCityRun = new Runnable() {
		public void run() {
			LocationHttp locationHttp = new LocationHttp(getApplicationContext());
			if (mCitys != null) {
				mCitys.clear();
				mCitys = null;
			}
			mCitys = locationHttp.getAddress(cityName);
			mHandler.sendEmptyMessage(MSG_FINDCITY);
		};
	};

	private AddCityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_act);
		initView();
		initData();
	}

	private void initView() {
		closeBtn = (ImageButton) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		// Below KitKat, the statusBar view is removed from the layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.statusBar).setVisibility(View.GONE);
		}
	}

	private void initData() {
		recyclerView.setHasFixedSize(true);
		recyclerView
				.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		adapter = new AddCityAdapter();
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Relies on mCitys being the same list that MSG_FINDCITY handed to the adapter.
				city = mCitys.get(position);
				boolean isExist = false;
				// Compares names only, with case-sensitive equals. A different place that shares a
				// saved city's name still triggers the confirmation.
				if (SystemUtil.citys != null && SystemUtil.citys.size() > 0) {
					for (CityEntity cities : SystemUtil.citys) {
						if (city.getCityName().equals(cities.getCityName())) {
							isExist = true;
							break;
						}
					}
				}
				if (isExist) {
					askForSave(position);
				} else {
					updateWeatherAndSave(position);
				}
			}
		});
		
		searchEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores focus on tap, because the field starts without focus after clearFocus
				// below.
				if (!searchEdit.isFocusable()) {
					searchEdit.setFocusable(true);
					searchEdit.setFocusableInTouchMode(true);//设置触摸聚焦    
					searchEdit.requestFocus();
				}
			}
		});
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the editor keep its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					toFindCity();
				}
				return false;
			}
		});
		searchEdit.clearFocus();
		processDia = new ProgressDialog(this);
		processDia.setCancelable(false);
		processDia.setCanceledOnTouchOutside(false);
	}

	/**
	 * ask if the selected city is need to be save
	 */
	private void askForSave(final int position) {
		String msg = getResources().getString(R.string.city_exist);
		// The string resource holds a "$city" placeholder, which is replaced with the selected
		// name.
		msg = msg.replace("$city", city.getCityName());
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.dialog);
		builder.setMessage(msg);
		builder.setTitle(R.string.dialog_tip);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateWeatherAndSave(position);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * update city info and save to db
	 */
	public void updateWeatherAndSave(int position) {
		// With no network, only a toast appears. The dialog is not shown and no task is queued.
		if (!SystemUtil.NetWorkIsConnect(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.open_gprs,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			processDia.setMessage(getResources().getString(
					R.string.update_weather_process));
			processDia.show();
			// The dialog is shown before the task is queued, so whichever MSG branch runs finds it
			// showing.
			ThreadExecutorUtil.getInstance().execute(updateWeather);
		}
	}

	private void toFindCity() {
		cityName = searchEdit.getText().toString();
		// Empty text is rejected before any network check. The trim happens only after this test.
		if (cityName == null || cityName.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.cityname_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		cityName = cityName.trim();
		if (!SystemUtil.NetWorkIsConnect(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.open_gprs,
					Toast.LENGTH_SHORT).show();
		} else {
			// The name is URL encoded, so a multi-word name such as "New York" is sent as
			// "New%20York", and '&' or '=' stay inside the query.
			cityName = Uri.encode(cityName);
			// Queuing before show() still works, because the handler message is processed only
			// after this main-thread callback returns.
			ThreadExecutorUtil.getInstance().execute(findCityRun);
			processDia.setMessage(getResources().getString(R.string.finding_city));
			processDia.show();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Overrides finish's transition: no enter animation, and the exit slides out to the right.
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.closeBtn:
			// Clears only the typed text. The listed results stay.
			searchEdit.setText("");
			break;
		}
	}
}

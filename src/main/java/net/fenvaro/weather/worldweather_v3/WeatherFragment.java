/*
 * Shows one city's weather on a page: current conditions, an hourly strip, a list of daily rows, a
 * background that depends on the weather, and overlay animations. The page index given to get() is
 * kept in the arguments and read in onActivityCreated. That index picks the city from the shared
 * SystemUtil.citys list, and the city's current DayWeather supplies the ids for the hour and day
 * queries. onCreateView binds the views before onActivityCreated wires up scrolling and fills
 * them. The IFragment callbacks let the host start and stop animations as pages change, reload
 * after a background update, and redraw values when unit settings change.
 */
package net.fenvaro.weather.worldweather_v3;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.adapter.HourAdapter;
import net.fenvaro.weather.worldweather_v3.adapter.callback.IFragment;
import net.fenvaro.weather.worldweather_v3.animation.AnimationFactory;
import net.fenvaro.weather.worldweather_v3.animation.IAnimation;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.entity.HourWeather;
import net.fenvaro.weather.worldweather_v3.scrollablelayout.ScrollableLayout;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

public class WeatherFragment extends Fragment implements IFragment {
    private LinearLayout headLayout;
    private RelativeLayout tempLayout;
    private RelativeLayout mainLayout;
    private RecyclerView hourListView;
    private TextView rainTxt;
    private TextView tempTxt;
    private TextView minMaxTxt;
    private TextView descTxt;
    private TextView sunriseTxt;
    private TextView sunsetTxt;
    private TextView humlidityTxt;
    private TextView pressureTxt;
    private TextView windTxt;
    private TextView feelTxt;
    private TextView uvTxt;
    private TextView visibleTxt;
    private TextView forecastLayout;
    private LinearLayout dayLayout;
    /**
     * Day rows from the last query. They are kept so a settings change can redraw them without
     * querying again.
     */
    private DayWeather[] weathers;
    private HourWeather[] hourWeather;
    private RelativeLayout animLayout;
    /**
     * Animation views made for the current weather. Null until a city with weather has been shown,
     * and replaced on every reload.
     */
    List<IAnimation> anims=null;

    private ScrollableLayout sl_root;
    private ScrollView scrollView;

    public WeatherFragment() {
    }

    /**
     * The position goes into the arguments Bundle, not a field, so it is still there when the
     * system recreates the fragment through its no-argument constructor.
     */
    public static WeatherFragment get(int position){
        WeatherFragment f=new WeatherFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("position",position);
        f.setArguments(bundle);
        return f;
    }
    private int position=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_weather,container,false);
        headLayout= (LinearLayout) view.findViewById(R.id.headLayout);
        tempLayout= (RelativeLayout) view.findViewById(R.id.tempLayout);
        mainLayout= (RelativeLayout) view.findViewById(R.id.mainLayout);
        animLayout= (RelativeLayout) view.findViewById(R.id.animLayout);
        dayLayout= (LinearLayout) view.findViewById(R.id.dayLayout);
        hourListView= (RecyclerView) view.findViewById(R.id.recyclerView);
        tempTxt= (TextView) view.findViewById(R.id.tempTxt);
        descTxt= (TextView) view.findViewById(R.id.descTxt);
        minMaxTxt= (TextView) view.findViewById(R.id.minMaxTxt);
        feelTxt= (TextView) view.findViewById(R.id.feelTxt);
        sunriseTxt= (TextView) view.findViewById(R.id.sunriseTxt);
        sunsetTxt= (TextView) view.findViewById(R.id.sunsetTxt);
        humlidityTxt= (TextView) view.findViewById(R.id.humlidityTxt);
        pressureTxt= (TextView) view.findViewById(R.id.pressureTxt);
        windTxt= (TextView) view.findViewById(R.id.windTxt);
        visibleTxt= (TextView) view.findViewById(R.id.visibleTxt);
        uvTxt= (TextView) view.findViewById(R.id.uvTxt);
        rainTxt= (TextView) view.findViewById(R.id.rainTxt);
        forecastLayout= (TextView) view.findViewById(R.id.forecastLayout);
        sl_root= (ScrollableLayout) view.findViewById(R.id.sl_root);
        scrollView= (ScrollView) view.findViewById(R.id.scrollView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hourListView.setNestedScrollingEnabled(true);
        // A horizontal list that refuses vertical scrolling, so vertical drags over the hourly
        // strip go to the surrounding scrollable layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        hourListView.setLayoutManager(layoutManager);
        // Read before initWeatherInfo, which indexes the city list with it. Without arguments the
        // page shows city 0.
        if(getArguments()!=null){
            position=getArguments().getInt("position");
        }
        // 130 dp converted to pixels: the scroll distance over which the header fades. At density
        // 2.0 it is 260 px.
        final int height = (int) (130 * getResources().getDisplayMetrics().density);
        sl_root.getHelper().setCurrentScrollableContainer(scrollView);
        sl_root.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // f is the share of that distance scrolled, capped at 1. With height 260 and
                // currentY 130, f is 0.5, so tempLayout alpha is 1 - 2*0.5 = 0, forecastLayout
                // alpha is 0.5 and headLayout moves up 130 px. From f = 1 on, the header stays at
                // -height.
                float f=currentY*1.0f/height;
                if (f>1) {
                    f=1f;
                }
                ViewHelper.setAlpha( tempLayout, 1.0f - 2*f);
                ViewHelper.setAlpha( forecastLayout, 1.0f - f);
                ViewHelper.setTranslationY( headLayout,f>=1?-height:-currentY);
            }
        });
        initWeatherInfo();
    }


    /**
     * Fills every view from the city's current DayWeather. If there is no city list, the position
     * is out of range or the city has no current day, the views stay as they were.
     */
    private void initWeatherInfo() {
        if (SystemUtil.citys != null) {
            if (position >= 0 && position < SystemUtil.citys.size()){
                CityEntity city = SystemUtil.citys.get(position);
                DayWeather weather = city.getDayWeather();
                if (weather != null) {
                    // The hour of day, 0 to 23, is passed with the day and city ids to
                    // query24HoursFromNow.
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    hourWeather = HourWeatherDao.getInstance(getActivity()).query24HoursFromNow(weather.getId(), weather.getCityID(), hour);
                    HourAdapter adapter = new HourAdapter(getActivity(),
                            weather.getSunrise(),weather.getSunset(),hourWeather);
                    hourListView.setAdapter(adapter);
                    descTxt.setText(weather.getWeatherDesc());
                    int temp=0;
                    // Each value checks the unit preference again. The DayWeather holds both
                    // Celsius and Fahrenheit figures, and only the chosen one is shown.
                    if(PreferenceVal.get(getActivity()).isTempC()){
                        temp=weather.getTempC();
                    }else{
                        temp=weather.getTempF();
                    }

                    tempTxt.setText(String.valueOf(temp));
                    int minTemp=0;
                    if(PreferenceVal.get(getActivity()).isTempC()){
                        minTemp=weather.getMintempC();
                    }else{
                        minTemp=weather.getMintempF();
                    }
                    int maxTemp=0;
                    if(PreferenceVal.get(getActivity()).isTempC()){
                        maxTemp=weather.getMaxtempC();
                    }else{
                        maxTemp=weather.getMaxtempF();
                    }

                    minMaxTxt.setText(minTemp + "°~" + maxTemp + "°");

                    int feelTemp=0;
                    if(PreferenceVal.get(getActivity()).isTempC()){
                        feelTemp=weather.getFeelsLikeC();
                    }else{
                        feelTemp=weather.getFeelsLikeF();
                    }
                    feelTxt.setText(getString(R.string.feel_txt)+": " + feelTemp + "°");


                    pressureTxt.setText(PreferenceVal.get(getActivity()).getPressureInfo(weather.getPressure()));

                    String windInfo="";
                    if(PreferenceVal.get(getActivity()).isKmph()){
                        windInfo=weather.getWindspeedkmph()+"Km/h";
                    }else{
                        windInfo=weather.getWindspeedmiles()+"mph";
                    }

                    windTxt.setText(weather.getWinddir16point() + " " + windInfo);
                    sunriseTxt.setText(weather.getSunrise());
                    sunsetTxt.setText(weather.getSunset());
                    humlidityTxt.setText(weather.getHumidity() + "%");
                    uvTxt.setText(String.valueOf(weather.getUvIndex()));
                    rainTxt.setText(weather.getChanceofrain() + "%");
                    visibleTxt.setText(weather.getVisibility() + "Km");
                    // Queries the daily rows with the ids of the city and of its current day,
                    // which also refreshes the cached weathers array.
                    initDaysWeather(city.getId(),weather.getId());
                    // getWeatherBg returns either a drawable resource or one of two plain colours
                    int resID = SystemUtil.getWeatherBg(weather.getWeatherCode(),weather.getSunrise(),weather.getSunset());
                    if (resID == Color.parseColor("#91989b") || resID == Color.parseColor("#989687")) {
                        mainLayout.setBackgroundColor(resID);
                    } else {
                        mainLayout.setBackgroundResource(resID);
                    }

                    // Old animation views are removed before the new set is added, so a reload
                    // does not stack them. Each IAnimation is added as a View, so every object the
                    // factory returns must be one. Nothing is started here; onFragmentSelected
                    // does that.
                    animLayout.removeAllViews();
                    anims = AnimationFactory.getAnimation(getActivity(), weather.getWeatherCode(),weather.getSunrise(),weather.getSunset());
                    for (IAnimation anim : anims) {
                        animLayout.addView((View) anim);
                    }
                }
            }
        }
    }

    /**
     * Queries only when both ids are positive. Otherwise it redraws the weathers array cached by
     * an earlier call, which is how notifyAfterSetting re-renders without a query by passing -1,
     * -1. If nothing was ever cached, nothing is drawn.
     */
    private void  initDaysWeather(int cityID,int dayID){
        if(cityID>0&&dayID>0){
            weathers=DayWeatherDao.getInstance(getActivity()).queryTenWeather(cityID,dayID);
        }
        initDaysWeather(weathers);
    }

    /**
     * Rebuilds the daily rows from scratch. A null or empty array keeps the rows already on
     * screen.
     */
    private void initDaysWeather(DayWeather[] weathers){
        if (weathers != null && weathers.length > 0) {
            dayLayout.removeAllViews();
            String arrays[] = getResources().getStringArray(R.array.week);
            for (DayWeather weather : weathers) {
                // Inflated against hourListView to get layout parameters but not attached to it,
                // so the row can be added to dayLayout below.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_days, hourListView, false);
                TextView weekTxt = (TextView) view.findViewById(R.id.weekTxt);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                TextView minMaxTxt = (TextView) view.findViewById(R.id.minMaxTxt);
                // getWeek is used directly as an index into the week array. The update service
                // sets it from 0 for Sunday up to 6 for Saturday.
                weekTxt.setText(arrays[weather.getWeek()]);
                icon.setImageResource(SystemUtil.getWeatherIcon(weather.getWeatherCode(), true));
                int minTemp=0;
                if(PreferenceVal.get(getActivity()).isTempC()){
                    minTemp=weather.getMintempC();
                }else{
                    minTemp=weather.getMintempF();
                }
                minMaxTxt.setText(minTemp + "°~" + (PreferenceVal.get(getActivity()).isTempC()?weather.getMaxtempC():weather.getMaxtempF()) + "°");
                dayLayout.addView(view);
            }
        }
    }

    /**
     * Called by the host when this page becomes visible. It does nothing until animations exist.
     */
    @Override
    public void onFragmentSelected() {
        if(anims!=null) {
            for (IAnimation anim : anims) {
                anim.start();
            }
        }
    }

    @Override
    public void onFragmentUnSelected() {
        if(anims!=null) {
            for (IAnimation anim : anims) {
                anim.close();
            }
        }
    }

    /**
     * True between startUpdate and endUpdate.
     */
    boolean serviceUpdateWeather=false;
    @Override
    public void startUpdate(){
        serviceUpdateWeather=true;
    }

    @Override
    public void endUpdate(){
        serviceUpdateWeather=false;
        // Reloads everything from SystemUtil.citys, whose entries the update service changes in
        // place. Because this replaces the animations with unstarted ones, they are started again
        // only if this page is the one the activity is showing. A detached fragment gets null from
        // getActivity and skips that step.
        initWeatherInfo();
        MainActivity a= (MainActivity) getActivity();
        if(a!=null) {
            if(position==a.getCurrentPos()){
                onFragmentSelected();
            }
        }
    }

    /**
     * Re-applies the unit preferences to the values already loaded, with no new query for the
     * current day. Like initWeatherInfo, a position outside the current list shows nothing new.
     */
    @Override
    public void notifyAfterSetting() {
        if (SystemUtil.citys == null || position < 0 || position >= SystemUtil.citys.size())
            return;
        DayWeather weather = SystemUtil.citys.get(position).getDayWeather();
        if (weather != null) {
            // Only the unit-dependent fields are rewritten. The description, sunrise, humidity and
            // hourly strip keep what initWeatherInfo last set.
            int temp=0;
            if(PreferenceVal.get(getActivity()).isTempC()){
                temp=weather.getTempC();
            }else{
                temp=weather.getTempF();
            }

            tempTxt.setText(String.valueOf(temp));
            int minTemp=0;
            if(PreferenceVal.get(getActivity()).isTempC()){
                minTemp=weather.getMintempC();
            }else{
                minTemp=weather.getMintempF();
            }
            int maxTemp=0;
            if(PreferenceVal.get(getActivity()).isTempC()){
                maxTemp=weather.getMaxtempC();
            }else{
                maxTemp=weather.getMaxtempF();
            }

            minMaxTxt.setText(minTemp + "°~" + maxTemp + "°");

            int feelTemp=0;
            if(PreferenceVal.get(getActivity()).isTempC()){
                feelTemp=weather.getFeelsLikeC();
            }else{
                feelTemp=weather.getFeelsLikeF();
            }
            feelTxt.setText(getString(R.string.feel_txt)+": " + feelTemp + "°");

            pressureTxt.setText(PreferenceVal.get(getActivity()).getPressureInfo(weather.getPressure()));

            String windInfo="";
            if(PreferenceVal.get(getActivity()).isKmph()){
                windInfo=weather.getWindspeedkmph()+"Km/h";
            }else{
                windInfo=weather.getWindspeedmiles()+"mph";
            }
            windTxt.setText(weather.getWinddir16point() + " " + windInfo);

            // -1, -1 skips the day query and redraws the cached weathers array in the new units.
            initDaysWeather(-1,-1);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

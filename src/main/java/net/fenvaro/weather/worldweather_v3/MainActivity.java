/*
 * Shows one weather page per saved city in a pager inside a navigation drawer, with banner and
 * interstitial ads and a promotion header. onCreate starts a background load that fills the shared
 * SystemUtil.citys list from the database, with the located city moved to the front. It then posts
 * initView to the UI thread, which builds the toolbar, pager, tab indicator and drawer, registers
 * the update receiver and starts both weather services. The first window focus binds
 * WeatherService. Results from the city manager (request 101) and from settings (request 201)
 * refresh the pages, and onDestroy saves the current page, the current city and the city order.
 */
package net.fenvaro.weather.worldweather_v3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.weather.worldweather_v3.adapter.WeaFragmentAdapter;
import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.ServiceUtils;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;
import net.fenvaro.weather.worldweather_v3.util.ThreadExecutorUtil;
import net.fenvaro.weather.worldweather_v3.view.TabIndicator;

/**
 * Passed to PromotionSDK.init as its LoadAppInfoListener, so the loaded promotion list arrives in
 * onAppInfoLoaded.
 */
public class MainActivity extends AppCompatActivity implements LoadAppInfoListener{
    private Toolbar toolbar;
    DrawerLayout mDrawerLayout;
    private ViewPager viewPager;
    private TabIndicator tabIndicator;
    private NavigationView navigationView;
    private WeaFragmentAdapter adapter;
    private ImageView emptyLayout;

    /**
     * Runs on the executor from onCreate so the database reads stay off the UI thread; it fills
     * SystemUtil.citys, which initView and the pager adapter read afterwards.
     */
    Runnable initDataThread=new Runnable() {
        @Override
        public void run() {
            CityDao cityDao= CityDao.getInstance(getApplicationContext());
            SystemUtil.citys=cityDao.queryCity();
            // A null query result becomes an empty list, so the size checks below and in initView
            // still work; initView then opens the city manager.
            if(SystemUtil.citys==null)
                SystemUtil.citys=new ArrayList<>();
            int size=SystemUtil.citys.size();
            if(size>0){
                int pos=-1;
                for(int i=0;i<size;i++){
                    // The i>0 test leaves a located city already at index 0 in place; the first
                    // located city found later is copied to the front and the loop stops.
                    if(i>0&&SystemUtil.citys.get(i).isLocated()){
                        pos=i;
                        SystemUtil.citys.add(0,SystemUtil.citys.get(i));
                        break;
                    }
                }
                //要确保定位城市在第一个
                if(pos>0)
                    SystemUtil.citys.remove(pos+1);

                DayWeatherDao dayDao=DayWeatherDao.getInstance(getApplicationContext());
                HourWeatherDao.getInstance(getApplicationContext());
                // The insert and the removal together keep the count at size, so this loop covers
                // every city; each gets its current-day weather by id, which notifyTitle later
                // uses for the drawer background.
                for(int i=0;i<size;i++){
                    DayWeather dayWeather=dayDao.getCurDayWeatherForCity(SystemUtil.citys.get(i).getId());
                    SystemUtil.citys.get(i).setDayWeather(dayWeather);
                }
            }
            // initView touches views, so it must run on the UI thread and only after citys is
            // filled in; a destroyed activity gets no views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getSupportFragmentManager().isDestroyed())
                        initView();
                }
            });
        }
    };
    private ImageView icon_img;
    private TextView app_info;
    private View playIconLayout;
    /**
     * Last page index handled by the page listener; it starts at 0, so the first page is set up by
     * notifyTitle(0) in initView rather than by the listener.
     */
    private int lastP=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PromotionSDK.init(this, this, "http://www.promo.example/mediagift/");
        PromotionSDK.startAppInfoLoadTask();
        // initView is not called here; it runs only after the worker has filled citys.
        ThreadExecutorUtil.getInstance().execute(initDataThread);
        // The interstitial is requested once here; showAd shows it only after it has loaded.
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitial.loadAd(new AdRequest.Builder().build());
        final FrameLayout adLayout=(FrameLayout) findViewById(R.id.adLayout);
        final AdView banner=new AdView(getApplicationContext());
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        banner.loadAd(new AdRequest.Builder().build());
        // adLayout keeps its own content until a banner has loaded, then the banner replaces it.
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLayout.removeAllViews();
                adLayout.addView(banner);
                super.onAdLoaded();
            }
        });
    }


    /**
     * Called only once the city data has loaded. It also registers the update receiver and starts
     * both services; onDestroy unregisters the receiver only once this has run.
     */
    private void initView(){
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        if(SystemUtil.citys.size()>0)
            toolbar.setTitle(SystemUtil.citys.get(0).getCityName());
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerLayout=(DrawerLayout) findViewById(R.id.mDrawerLayout);
        // Each opening of the drawer asks PromotionSDK to fill the header's promotion views; those
        // views are looked up further down in this method, before the drawer can be opened.
        final ActionBarDrawerToggle mDrawerToggle=new ActionBarDrawerToggle(this,mDrawerLayout,toolbar,R.string.open,R.string.close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                PromotionSDK.startPlayIconInfo(playIconLayout, icon_img, app_info);
            }
        };

        mDrawerToggle.syncState();

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        View statusBar=findViewById(R.id.statusBar);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
            statusBar.setVisibility(View.GONE);

        emptyLayout=(ImageView) findViewById(R.id.emptyLayout);

        viewPager=(ViewPager)findViewById(R.id.viewPager);
        // Keeps two pages on each side of the current one alive, so neighbouring city pages are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);
        adapter=new WeaFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the same page again is ignored; a new page saves its index and city id
                // to preferences, retitles the toolbar and tells the adapter which fragment is now
                // shown.
                if(lastP!=position){
                    lastP=position;
                    PreferenceVal.get(getApplicationContext()).saveCurFragmentPos(position);
                    PreferenceVal.get(getApplicationContext()).saveCurCityID(SystemUtil.citys.get(position).getId());

                    notifyTitle(position);
                    adapter.notifyFragmentSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



        tabIndicator=(TabIndicator)findViewById(R.id.tabIndicator);
        tabIndicator.setupWithViewpager(viewPager);

        navigationView=(NavigationView)findViewById(R.id.navigation);

        LinearLayout linear=(LinearLayout)navigationView.getHeaderView(0);
        playIconLayout=linear.findViewById(R.id.promotion_play_icon_layout);
        icon_img = (ImageView)linear.findViewById(R.id.promotion_play_icon_layout_icon);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)icon_img.getLayoutParams();
        // Sizes in dp are turned into pixels by the screen density: at density 2.0 the icon
        // becomes 40 by 40 px with a 40 px left margin, and the text margin set below becomes 60
        // px.
        icon_img.getLayoutParams().width=(int)(20*getResources().getDisplayMetrics().density);
        icon_img.getLayoutParams().height=(int)(20*getResources().getDisplayMetrics().density);
        params.setMargins((int)(20*getResources().getDisplayMetrics().density),0,0,0);
        app_info = (TextView)linear.findViewById(R.id.promotion_play_icon_layout_app_info);
        app_info.setTextSize(14);
        app_info.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)app_info.getLayoutParams();
        params1.setMargins((int)(30*getResources().getDisplayMetrics().density), 0, 0, 0);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                item.setChecked(true);
                // City manager and settings open for results (101 and 201, handled in
                // onActivityResult), each possibly after the one-time interstitial; the two
                // promotion items call PromotionSDK and leave the drawer open.
                switch (item.getItemId()){
                    case R.id.cityBtn:
                        showAd();
                        startActivityForResult(new Intent(MainActivity.this, CityManagerActivity.class), 101);
                        mDrawerLayout.closeDrawer(Gravity.START);
                        overridePendingTransition(R.anim.slide_right_in, 0);
                        break;
                    case R.id.setBtn:
                        showAd();
                        startActivityForResult(new Intent(MainActivity.this, SettingActivity.class),201);
                        mDrawerLayout.closeDrawer(Gravity.START);
                        overridePendingTransition(R.anim.slide_right_in, 0);
                        break;
                    case R.id.zanBtn:
                        PromotionSDK.rateForUs();
                        break;
                    case R.id.recBtn:
                        PromotionSDK.showPromoationApp();
                        break;
                }
                return false;
            }
        });
        // The receiver is registered only here, which is why onDestroy skips unregistering when
        // initView never ran.
        IntentFilter filter=new IntentFilter();
        filter.addAction("V4_UPDATE_WHEN_OPEN");
        registerReceiver(mReceiver,filter);
         startService(new Intent(this, WeatherService.class));

        startService(new Intent(this, UpdateWeatherService.class));
        // With no cities the city manager opens at once, and its result under 101 shows either the
        // pages or the empty image.
        if(SystemUtil.citys!=null&&SystemUtil.citys.size()>0)
            notifyTitle(0);
        else{
            startActivityForResult(new Intent(MainActivity.this,CityManagerActivity.class),101);
        }
    }
    /**
     * A negative position shows the no-cities title. A position inside the list shows that city's
     * name and, once its day weather is loaded, a drawer background chosen from the weather code
     * and the sunrise and sunset times. Any other position changes nothing.
     */
    public void notifyTitle(int position){
        if(position<0)
            toolbar.setTitle(R.string.no_cities);
        if(position>=0&&position<SystemUtil.citys.size()) {
            toolbar.setTitle(SystemUtil.citys.get(position).getCityName());
            DayWeather weather=SystemUtil.citys.get(position).getDayWeather();
            if(weather!=null){
                int menuBgResID=SystemUtil.getMenuBg(weather.getWeatherCode(),weather.getSunrise(),weather.getSunset());
                navigationView.setBackgroundResource(menuBgResID);
            }
        }
    }

    /**
     * Returns -1 until initView has created the pager.
     */
    public int getCurrentPos(){
        return viewPager==null?-1:viewPager.getCurrentItem();
    }

    public  void closeMenu(){
        if(mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }
    private ServiceUtils.ServiceToken mToken;
    private IWeatherService mService;
    /**
     * Bound once from onWindowFocusChanged. On connect it asks the service to create its
     * notification and, when update-on-startup is enabled, to refresh the weather, telling the
     * adapter that an update has begun. A RemoteException from either call is dropped, so a failed
     * createNotify still lets the update be tried.
     */
    ServiceConnection mConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService=IWeatherService.Stub.asInterface(service);
            try {
                mService.createNotify();
            } catch (RemoteException e) {
            }
            if(PreferenceVal.get(getApplicationContext()).isUpdateOnStartup()){
                try {
                    mService.updateWeather();
                    if(adapter!=null)
                        adapter.notifyStartUpdate();
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==101){
            // When no result data is returned, the current page is kept and a change is assumed.
            // The extra keys are the ones CityManagerActivity sets.
            int currentP=viewPager.getCurrentItem();
            boolean hasOperated=true;
            if(data!=null){
                currentP=data.getIntExtra("currentP",currentP);
                hasOperated=data.getBooleanExtra("hasOperated",true);
            }
            if(hasOperated){
                // Only a reported change rebuilds the pages; a missing result always counts as
                // one.
                adapter.notifyDataSetChanged();
            }

            if(SystemUtil.citys!=null&&SystemUtil.citys.size()>0) {
                emptyLayout.setVisibility(View.GONE);
                // The indicator is set up again so its tabs match the possibly changed city list
                // before the pager jumps to the chosen page.
                tabIndicator.setupWithViewpager(viewPager);
                viewPager.setCurrentItem(currentP, true);
                adapter.notifyFragmentSelected(currentP);
                notifyTitle(currentP);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
                notifyTitle(-1);
            }
        }else if(requestCode==201){
            // After settings close, the pages redraw with the new values and V4_NOTIFY_CHANGE is
            // broadcast so receivers of that action can update too.
            adapter.notifyAfterSetting();
            sendBroadcast(new Intent("V4_NOTIFY_CHANGE"));
        }
    }
    private boolean hasNotify=false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hasNotify makes this run only on the first focus: the service is bound once, its token
        // is kept for onDestroy, and the adapter is told of the first page if initView has run.
        if(!hasNotify){
            mToken= ServiceUtils.bindToService(this, mConnection);
            hasNotify=true;
            if(adapter!=null)
                adapter.notifyFirstSelected();
        }
    }

    /**
     * Static, so the interstitial shows at most once per process across all MainActivity
     * instances, and only after it has loaded.
     */
    public static boolean isShowAd=false;
    private void showAd(){
        if(!isShowAd&&mInterstitial.isLoaded()){
            mInterstitial.show();
            isShowAd=true;
        }
    }
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press; only with the drawer closed does the activity go
        // back.
        if(mDrawerLayout!=null&&mDrawerLayout.isDrawerOpen(Gravity.START)){
            closeMenu();
        }else
            super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        PromotionSDK.onResume();
        // The analytics resume call here is paired with the pause call in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onAppInfoLoaded(ArrayList<GiftEntity> resList) {
        PromotionSDK.InitAppInfoList(resList);
        PromotionSDK.UpdateNewcount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and the PromotionSDK cleanup run even when initView never ran.
        ServiceUtils.unbindFromService(mToken);
        PromotionSDK.onDes();
        // Before initView has run there is no receiver, pager or page to save.
        if (viewPager == null)
            return;
        unregisterReceiver(mReceiver);
        int currentP=viewPager.getCurrentItem();
        PreferenceVal.get(getApplicationContext()).saveCurFragmentPos(currentP);
        if(SystemUtil.citys!=null&&SystemUtil.citys.size()>0){
            // The current order of city ids, with the located city first, is written back through
            // updateCityIndex; the current city id is saved too, or 0 when no cities remain.
            int[] ids=new int[SystemUtil.citys.size()];
            for(int i=0;i<SystemUtil.citys.size();i++){
                ids[i]=SystemUtil.citys.get(i).getId();
            }
            CityDao cityDao=CityDao.getInstance(getApplicationContext());
            cityDao.updateCityIndex(ids);

            PreferenceVal.get(getApplicationContext()).saveCurCityID(SystemUtil.citys.get(currentP).getId());
        }else{
            PreferenceVal.get(getApplicationContext()).saveCurCityID(0);
        }

    }
    /**
     * On V4_UPDATE_WHEN_OPEN the adapter refreshes its pages, and the title and drawer background
     * are recomputed for the current page.
     */
    BroadcastReceiver mReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("V4_UPDATE_WHEN_OPEN")){
                if(adapter!=null)
                    adapter.notifyUpdateAfterRefresh();
                if(viewPager!=null)
                    notifyTitle(viewPager.getCurrentItem());
            }
        }
    };
    InterstitialAd mInterstitial;
}

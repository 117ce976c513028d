package com.bravinia.antiplagiat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravinia.antiplagiat.databinding.FragmentMainBinding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainFragment extends Fragment {
    public static final String TAG = "main";
    private EditText TextProverka;
    private String TextString;
    private String UrlProverka;
    private InterstitialAd mInterstitialAd;
    Podpiska mPodpiska;
    boolean mSoglash;
    ProgressFragment mProgressDialog;
    private UnicResult unicResult;
    int  mCountView;
    FrameLayout mFrameLayoutReklama;


    private static final String KEY_URL = "url_save";
    private static final String KEY_STATUS_PROGRESS = "progress_save";
    private static final String KEY_TEXT = "text_save";

    FragmentMainBinding mFragmentMainBinding;
    private static Boolean statusProgress = false;
    private SharedPreferences mSettings;
    // Настройки
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_SOGLASH = "Soglash";
    public static final String APP_PREFERENCES_URLRESULT = "ResultUrl";
    public static final String APP_PREFERENCES_COUNT_VIEW = "CountView";

    private String APP_PREFERENCES_TextString = "APP_PREFERENCES_TextString";


    public static final String DIALOG_STATISTICS = "DialogStatistics";
    public static final String REQUEST_STATISTICS = "requestKeyStatistics";
    private static final String DIALOG_PROGRESS = "DialogProgress";
    public static final String DIALOG_SOGLASH = "DialogSoglash";
    public static final String REQUEST_SOGLASH = "requestKeySoglash";

    public static final String API_KEY = "YOUR_API_KEY";


    Stat mStat;


    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isAdded()){
            mSettings = requireActivity().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }
        setHasOptionsMenu(true);
        if(savedInstanceState != null){
            UrlProverka = savedInstanceState.getString(KEY_URL);
            statusProgress = savedInstanceState.getBoolean(KEY_STATUS_PROGRESS);
            TextString =  savedInstanceState.getString(KEY_TEXT);
        }
        if(isAdded()){
            MobileAds.initialize(requireActivity(), initializationStatus -> {
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(requireActivity(),"YOUR_AD_UNIT_ID", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        }



        if(isAdded()){
            Point size = new Point();
            requireActivity().getWindowManager().getDefaultDisplay().getSize(size);
            mStat = new Stat();
            mStat.setSize(size.x + "x" + size.y);
            mStat.setPage("https://stats.example/androidApp/antiplagiat");
            new Stat.FetchItem().execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        mFragmentMainBinding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_main, container, false);

        TextProverka = mFragmentMainBinding.text;

        if (TextString ==null || TextString.equals("")) {
            if (mSettings != null) {
                if (mSettings.contains(APP_PREFERENCES_TextString)) {
                    TextString = mSettings.getString(APP_PREFERENCES_TextString, "");
                    TextProverka.setText(TextString);
                }
            }
        }

        if(isAdded()){
            Intent intent = requireActivity().getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    handleSendText(intent); // Handle text being sent
                }
            }
        }

        if(mPodpiska == null) {
            if(isAdded()){
                mPodpiska = new Podpiska(requireActivity());
            }
        }

        if(isAdded()){
            mFrameLayoutReklama = requireActivity().findViewById(R.id.fragment_container_rek);
        }



        if(mFrameLayoutReklama != null && mPodpiska != null){

            if (mPodpiska.getPodpiska()){
                mFrameLayoutReklama.setVisibility(View.GONE);}
        }

        if(mSettings!=null){
            if(mSettings.contains(APP_PREFERENCES_COUNT_VIEW)) {
                mCountView = (mSettings.getInt(APP_PREFERENCES_COUNT_VIEW,0))+1;

            }else {
                mCountView = 0;
            }
        }else {
            mCountView = 0;
        }

        if(mSettings!=null){
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(APP_PREFERENCES_COUNT_VIEW,mCountView);
            editor.apply();
        }

       if ( mCountView == 2 || mCountView == 5 || mCountView % 10 == 0) {
           if(isAdded()){
           ReviewManager manager = ReviewManagerFactory.create(requireActivity());
           Task<ReviewInfo> request = manager.requestReviewFlow();
           request.addOnCompleteListener(task -> {
               // фрагмент мог уйти, пока шёл запрос
               if (!isAdded()) {
                   return;
               }
               if (task.isSuccessful()) {
                   ReviewInfo reviewInfo = task.getResult();
                   Task<Void> flow = manager.launchReviewFlow(requireActivity() , reviewInfo);
                   flow.addOnCompleteListener(task1 -> {
                       if (!isAdded()) {
                           return;
                       }
                       Point size = new Point();
                       requireActivity().getWindowManager().getDefaultDisplay().getSize(size);
                       Stat stat = new Stat();
                       stat.setSize(size.x + "x" + size.y);
                       stat.setPage("https://stats.example/androidApp/antiplagiat/ReviewSuccessful");
                       new Stat.FetchItem().execute();

                   });
               }else {
                   Point size = new Point();
                   requireActivity().getWindowManager().getDefaultDisplay().getSize(size);
                   Stat stat = new Stat();
                   stat.setSize(size.x + "x" + size.y);
                   stat.setPage("https://stats.example/androidApp/antiplagiat/ReviewProblem");
                   new Stat.FetchItem().execute();
               }
           });
           }
        }





        // Вид
        return mFragmentMainBinding.getRoot();
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_main, menu);
        if(mPodpiska != null){
            if(mPodpiska.getPodpiska()){
                MenuItem item = menu.findItem(R.id.pro);
                item.setEnabled(false);
            }
        }
    }



    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.knopka:
                 TextProverka = mFragmentMainBinding.text;
                 proverkaText(TextProverka.getText().toString());
                return true;
            case R.id.clear:
                this.TextProverka.setText("");
                return true;
            case R.id.statistics:
                dialogStatistics();
                return true;
            case R.id.bufer:
                if(isAdded()){
                ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", this.TextProverka.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(requireActivity(),
                        R.string.bufer_yes, Toast.LENGTH_LONG);
                toast.show();}
                return true;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, this.TextProverka.getText().toString());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.setType("text/plain");

                startActivity(sendIntent);
                return true;
            case R.id.pro:
                try {
                    purchaseProduct();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void dialogStatistics(){
        FragmentManager manager = getParentFragmentManager();
        StatisticsDialogFragment dialog = new StatisticsDialogFragment();
        String TextForDialog =  this.TextProverka.getText().toString();

        // колличество символов - полное с пробелами
        int charactersFull = TextForDialog.replaceAll("\\s+"," ").length();

        // символы без пробелов
        int characters = TextForDialog.replaceAll("\\s+","").length();

        // буквы
        int letters = TextForDialog.replaceAll("[^\u0430-\u044f\u0410-\u042f\u0451\u0401a-zA-Z\u0107\u00e7\u00e1\u0407\u0103\u00cc\u00ef\u00c5\u0102\u00c6\u00fa\u00ec\u00cf\u0178\u0179\u0406\u015a\u00cb\u00c2\u015b\u00ee\u00e4\u045e\u00d1\u00e9\u00ce\u00f1\u00fc\u00f6\u1e9e\u00dc\u00f2\u00ff\u00f9\u0142\u00d3\u00f4\u00ea\u00fb\u00e8\u0152\u00c8\u00d2\u0141\u00d4\u00e5\u017a\u0456\u0491\u00f3\u00ed\u0118\u00db\u00c0\u0454\u0106\u00c1\u0490\u0143\u0105\u0219\u00c9\u040e\u00d9\u00e6\u0104\u0153\u00f8\u0218\u017c\u00e0\u00ca\u021a\u0404\u0144\u00df\u021b\u0457\u00c7\u00da\u0119\u00eb\u00c4\u00cd\u00e2\u00d8\u017b\u00d6]", "").length();

        // знаки препинания
        int signs = TextForDialog.replaceAll("[^.,\\/#!$%\\^&\\*;:{}=\\-_`~()+]", "").length();


        // цифры
        int numbers = TextForDialog.replaceAll("[^0-9]", "").length();

        // только буквы и пробелы
        String CharOnly = TextForDialog.replaceAll("[^\u0430-\u044f\u0410-\u042f\u0451\u0401a-zA-Z\u0107\u00e7\u00e1\u0407\u0103\u00cc\u00ef\u00c5\u0102\u00c6\u00fa\u00ec\u00cf\u0178\u0179\u0406\u015a\u00cb\u00c2\u015b\u00ee\u00e4\u045e\u00d1\u00e9\u00ce\u00f1\u00fc\u00f6\u1e9e\u00dc\u00f2\u00ff\u00f9\u0142\u00d3\u00f4\u00ea\u00fb\u00e8\u0152\u00c8\u00d2\u0141\u00d4\u00e5\u017a\u0456\u0491\u00f3\u00ed\u0118\u00db\u00c0\u0454\u0106\u00c1\u0490\u0143\u0105\u0219\u00c9\u040e\u00d9\u00e6\u0104\u0153\u00f8\u0218\u017c\u00e0\u00ca\u021a\u0404\u0144\u00df\u021b\u0457\u00c7\u00da\u0119\u00eb\u00c4\u00cd\u00e2\u00d8\u017b\u00d6 ]", "").trim();
        int statWord = 0;
        Pattern statWordPattern = Pattern.compile("[^\\s]+");
        Matcher statWordMatcher = statWordPattern.matcher(CharOnly);
        while (statWordMatcher.find())
            statWord++;

        Bundle args = new Bundle();

        args.putInt("\u0441haractersFull", charactersFull);
        args.putInt("\u0441haracters", characters);
        args.putInt("letters", letters);
        args.putInt("sign", signs);
        args.putInt("numbers", numbers);
        args.putInt("words", statWord);
        dialog.setArguments(args);
        dialog.show(manager, DIALOG_STATISTICS);

    }

    public void proverkaText(String s) {

        TextString = s;
        int lengthMax;
        int textMax;
        if (mPodpiska != null && mPodpiska.getPodpiska()) {
            lengthMax = 15000;
            textMax = R.string.textMax2;
        } else {
            lengthMax = 10000;
            textMax = R.string.textMax;

        }

        TextString = text_clear(TextString);
        if (TextString.length() < 100) {
            if(isAdded()){
            Toast toast = Toast.makeText(requireActivity(),
                    R.string.textMin,
                    Toast.LENGTH_LONG);
            toast.show();}

        } else if (TextString.length() > lengthMax) {
            if(isAdded()){
            Toast toast = Toast.makeText(requireActivity(),
                    textMax,
                    Toast.LENGTH_LONG);
            toast.show();}

        } else {
            if (mPodpiska != null) {
                new ProverkaTask().execute(mPodpiska.getPodpiska());
            }
        }


    }


    private class ProverkaTask extends AsyncTask<Boolean, Void, String> {
        HttpURLConnection conn;

        @Override
        protected String doInBackground(Boolean... booleans) {
            Boolean oplata = booleans[0];
            unicResult = new UnicResult();
            try {

                TextJson input = new TextJson();
                input.text = TextString;
                input.api_key = md5(TextString+API_KEY);

                if(oplata) {

                    input.oplata = md5("1"+API_KEY);

                }

                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(input);
                URL url = new URL("https://api.example/antiplagiat/post");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestMethod("POST");
                conn.setAllowUserInteraction(true);
                conn.connect();

                OutputStreamWriter stream = new OutputStreamWriter(conn.getOutputStream());
                stream.write(json);
                stream.flush();
                stream.close();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = is.read(buffer);
                    if (len > 0) {
                        baos.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }
                baos.close();
                String jsonString = new String(baos.toByteArray());

                int statusCode = conn.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException(conn.getResponseMessage());
                }
                conn.disconnect();
                TextJson answer =
                        gson.fromJson(jsonString, TextJson.class);
                UrlProverka = answer.url;

                if (answer.status.equals("success")) {

                    // опрос сервера, пока проверка не завершена или не начата
                    String check = unicResult.status;
                    while (check == null || !(check.equals("success")||check.equals("proverka"))) {


                        SystemClock.sleep(1000);
                        getResult(UrlProverka);
                        check = unicResult.status;
                        if ("error".equals(check)) {
                            throw new IOException("Ошибка проверки");
                        }

                    }
                }
            } catch (IOException ioe) {
                Log.e(TAG, "Ошибка загрузки: ", ioe);
                UrlProverka = null;
            }
            return UrlProverka;
        }

        @Override
        protected void onPreExecute() {
            FragmentManager manager = getFragmentManager();
            mProgressDialog = new ProgressFragment();
            mProgressDialog.show(manager, DIALOG_PROGRESS);
            statusProgress = true;
        }

        @Override
        protected void onPostExecute(String url) {

            statusProgress = false;
            if (mProgressDialog.isAdded()) {
                mProgressDialog.dismissAllowingStateLoss();
            }

            if (UrlProverka != null && isAdded()) {

                 Intent intent = ResultActivity.newIntent(requireActivity(), UrlProverka);

                startActivity(intent);

                if(mPodpiska != null) {
                    if(mInterstitialAd != null){
                    if (mPodpiska.getPodpiska() == false) {
                        mInterstitialAd.show(requireActivity());
                    }}
                }
            }else {
                if (UrlProverka == null) {

                    mStat.setPage("https://stats.example/androidApp/antiplagiat/errorNullProverka");
                    new Stat.FetchItem().execute();

                }

                if (mSettings != null && isAdded() == false && UrlProverka != null) {
                    mStat.setPage("https://stats.example/androidApp/antiplagiat/saveisAdded");
                    new Stat.FetchItem().execute();

                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putString(APP_PREFERENCES_URLRESULT, UrlProverka);
                    editor.apply();


                }
            }

        }


        private void getResult(String url) throws IOException {
            Log.i(TAG, "Получение результата");
            try {
                String urlString = "https://api.example/antiplagiat/get?url=" + url + "&api_key="+md5(UrlProverka+API_KEY);
                String json = new UrlGet().getUrlString(urlString);
                Gson gson = new GsonBuilder().create();
                // пустой ответ - статуса ещё нет
                UnicResult result = gson.fromJson(json, UnicResult.class);
                unicResult = result != null ? result : new UnicResult();
                Log.i(TAG, String.valueOf(unicResult.status));
            } catch (IOException ioe) {
                Log.e(TAG, "Ошибка загрузки  результата: ", ioe);
                throw ioe;
            }
        }
    }

    public static String md5(final String s) {
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, UrlProverka);
        outState.putBoolean(KEY_STATUS_PROGRESS,statusProgress);
        outState.putString(KEY_TEXT,TextString);

    }

    @Override
    public void onResume() {
        super.onResume();
        if(mSettings!=null && mSettings.contains(APP_PREFERENCES_SOGLASH)){
            mSoglash = mSettings.getBoolean(APP_PREFERENCES_SOGLASH, false);
        }else {
            mSoglash = false;
        }

        if (mSoglash==false){

            FragmentManager manager = getParentFragmentManager();
            SoglashDialogFragment dialog = new SoglashDialogFragment();
            manager.setFragmentResultListener(DIALOG_SOGLASH, this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                    int which = bundle.getInt(REQUEST_SOGLASH);
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        mSoglash = true;
                        if(mSettings!=null){
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putBoolean(APP_PREFERENCES_SOGLASH,mSoglash);
                            editor.apply();
                        }
                    }
                }
            });
            // после поворота или возврата диалог уже открыт
            if (manager.findFragmentByTag(DIALOG_SOGLASH) == null) {
                dialog.show(manager, DIALOG_SOGLASH);
            }

        }

        if(isAdded()){
            mPodpiska = new Podpiska(requireActivity());

        }

        if(mSettings!=null){
            if (mSettings.contains(APP_PREFERENCES_URLRESULT)) {
                UrlProverka = mSettings.getString(APP_PREFERENCES_URLRESULT, null);
                if (UrlProverka != null && isAdded()) {

                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putString(APP_PREFERENCES_URLRESULT, null);
                    editor.apply();
                    Intent intent = ResultActivity.newIntent(requireActivity(), UrlProverka);

                    startActivity(intent);
                    if(mPodpiska != null) {
                        if(mInterstitialAd != null){
                        if (mPodpiska.getPodpiska() == false) {
                            mInterstitialAd.show(requireActivity());
                        }}
                    }
                }
            }
        }


    }

    public void purchaseProduct() throws Exception {

        if(mPodpiska!=null){
            mPodpiska.buySku();
        }

    }


    @Override
    public void onPause() {

        super.onPause();
        if(mSettings!=null){
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(APP_PREFERENCES_TextString, text_clear(this.TextProverka.getText().toString()));
            editor.apply();
        }

    }

    // удаление лишнего text_clear
    String text_clear(String s){

        s = s.replaceAll("[^\\u0000-\\uFFFF]", "\uFFFD").trim()
                .replaceAll("\\n", " ")
                .replaceAll("\\r", " ")
                .replaceAll("\\s+", " ").trim();
        return s;
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Update UI to reflect text being shared
            this.TextProverka.setText(sharedText);
        }
    }




}

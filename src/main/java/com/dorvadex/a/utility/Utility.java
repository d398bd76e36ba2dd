/*
 * Singleton of app helpers that all work through one static context: typed preferences in a
 * private file named package name plus "_shared", the push badge count, a cached device UUID,
 * notification sound resource ids, opening attachments through FileProvider, directory paths,
 * ringer mode and base64-to-file. getInstance has to be called before any instance method, because
 * those methods read the context it stores, and every call replaces that context. The sound choice
 * is kept under SETTING_SOUND as a raw resource id in text form. getResourceId checks it against
 * the ten sounds that getSoundIds lists.
 */
package com.dorvadex.a.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jt.alimee.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.PushManager;

public class Utility {

    /**
     * Keys for the "_shared" preference file that is read and written by the getAppPreferences and
     * setAppPreferences overloads.
     */
    public static final String SETTING_USERTOKEN = "SETTING_USERTOKEN";
    public static final String SETTING_SOUND = "SETTING_SOUND";
    public static final String SETTING_PHONENUMBER = "SETTING_PHONENUMBER";
    public static final String SETTING_PUSHTOKEN = "SETTING_PUSHTOKEN";
    public static final String SETTING_USERINFO = "SETTING_USERINFO";
    public static final String SETTING_CHILDREN = "SETTING_CHILDREN";
    public static final String SETTING_RLTN = "SETTING_RLTN";
    public static final String SETTING_DEVICEID = "SETTING_DEVICEID";

    public static int PHONE_STATUS;

    public static String m_tempPublicPath;

    private static final boolean isLogView = true; // 로그 출력 설정.

    public int currentNoticeIndex = -1;
    public int mCurrentPageIndex = 0;

    private static String LOG_TAG = Utility.class.getSimpleName(); // 로그 출력 설정

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static Utility singleton = null;// 싱글톤 객체
    /**
     * Static and overwritten by each getInstance call, so instance methods use the context passed
     * most recently.
     */
    private static Context context = null;// 어플리케이션 context

    // 로그 여부
    public void setLog(String message) {
        // Null messages are dropped rather than logged as "null".
        if (message == null) {
            return;
        }
        Log.e(LOG_TAG, message);
    }

    public void setLog(Integer message) {
        if (message == null) {
            return;
        }
        Log.e(LOG_TAG, "" + message);
    }

    /**
     * Utility 싱글톤 객체 리턴
     *
     * @param context
     *            어플리케이션 context
     * @return Utility 싱글톤 객체
     */
    public static Utility getInstance(Context context) {
        // The context is replaced even when the singleton already exists.
        Utility.context = context;
        // isLogView is a compile-time true, so the tag is always "com.dorvadex.a".
        LOG_TAG = (isLogView ? "com.dorvadex.a" : "paralog");
        if (singleton == null) {
            singleton = new Utility();
        }
        return singleton;
    }

    /** 현재 시간 String
     *
     * @param dateFormat: 시간 포맷
     * @return : 현재 시간
     */
    public String getNowDateString(String dateFormat) {
        // Locale.KOREA only affects text fields such as month or weekday names; "yyyyMMdd" gives
        // eight digits.
        return new SimpleDateFormat(dateFormat, Locale.KOREA).format(new Date());
    }

    public void setAppPreferences(String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        // commit writes synchronously, so the value is on disk before this returns, at the cost of
        // blocking the calling thread.
        edit.commit();
    }

    /**
     * 설정값 [Boolean타입] 불러오기
     *
     * @param key
     *            키
     * @param def
     *            기본값
     * @return 설정값
     */
    public Boolean getAppPreferences(String key, Boolean def) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        // The contains check returns def for a missing key without touching storage.
        return pref != null && pref.contains(key) ? Boolean.valueOf(pref.getBoolean(key, def)) : def;
    }

    public void setAppPreferences(String key, Integer value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * 설정값 [Integer타입] 불러오기
     *
     * @param key
     *            키
     * @param def
     *            기본값
     * @return 설정값
     */
    public Integer getAppPreferences(String key, Integer def) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        // showBadgeCount and showBadgeCountInit keep "badge_cnt" as an int through this overload
        // and its setter.
        return pref != null && pref.contains(key) ? Integer.valueOf(pref.getInt(key, def)) : def;
    }

    /**
     * 설정값 [String타입] 등록하기
     *
     * @param key
     *            키
     * @param value
     *            값
     * @return void
     */
    public void setAppPreferences(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        if (SETTING_SOUND.equals(key)) {
            edit.putInt(key, Integer.parseInt(value));
        }else{
            edit.putString(key, value);
        }
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 설정값 [String타입] 불러오기
     *
     * @param key
     *            키
     * @param def
     *            기본값
     * @return 설정값
     */
    public String getAppPreferences(String key, String def) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        if (pref != null && pref.contains(key)) {
            // A sound value may be stored as an int or as a string, so getInt is tried first and
            // getString on ClassCastException; -100 marks no sound, matching getResourceId.
            if (SETTING_SOUND.equals(key) && def.equals(def)) {

                try {
                    def = String.valueOf(pref.getInt(key, -100));
                } catch (ClassCastException e) {
                    def = String.valueOf(pref.getString(key, def));
                }

            } else {
                // For any other key the value must be stored as a string, or getString throws
                // ClassCastException.
                def = pref.getString(key, def);
            }
        }

        return def;
    }

    /**
     * 푸시 수신시 SharedPreferences에 저장된 뱃지 값을 불러와 계산후 다시 저장하고 setDeviceBadgeCount 해준다.
     *
     * @return void
     */
    public void showBadgeCount(Context context, Integer i) {
        // Example: a stored 3 and i = 2 save 5 and send "5" to the push library; a null i re-sends
        // the stored count unchanged.
        int badge_cnt = getAppPreferences("badge_cnt", 0);
        if (i != null) {
            badge_cnt += i.intValue();
        }
        setAppPreferences("badge_cnt", badge_cnt);
        PushManager.getInstance().setDeviceBadgeCount(context.getApplicationContext(), String.valueOf(badge_cnt));
    }

    /**
     * Sets both the stored count and the device badge to 0.
     */
    public void showBadgeCountInit(Context context){
        setAppPreferences("badge_cnt", 0);
        PushManager.getInstance().setDeviceBadgeCount(context.getApplicationContext(), String.valueOf(0));
    }


    /**
     * Returns a UUID cached in the default preferences under CacheDeviceID. Without a cache it
     * builds a name-based UUID from ANDROID_ID, then from the telephony device id, then falls back
     * to a random one. The result is written back to the cache on every call, cache hit included.
     */
    public static String getDeviceUUID(final Context context) {
        final String cachedSign = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("CacheDeviceID", "");

        UUID deivceUuid = null;

        if (cachedSign != "") {
            // fromString throws IllegalArgumentException if the cached text is not a UUID.
            deivceUuid = UUID.fromString(cachedSign);
        } else {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            try {
                if (!TextUtils.isEmpty(androidId)) {
                    // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the
                    // same UUID.
                    deivceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf-8"));

                } else {
                    // Get telphony manager deviceId (imei)
                    final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                    if (deviceId != null) {
                        deivceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf-8"));

                    } else {
                        // A random UUID stays the same across calls only because it is cached
                        // right after.
                        deivceUuid = UUID.randomUUID();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Save to cache
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString("CacheDeviceID", deivceUuid.toString()).apply();

        return deivceUuid.toString();
    }

    /**
     * Returns the stored sound id if it equals one of the ten raw sounds. Otherwise it stores -100
     * again and returns -100. Example: an id from an older build matches no case and is reset. A
     * non-numeric stored string makes parseInt throw NumberFormatException.
     */
    public int getResourceId(){
        int AUDIO_STATUS = -100;

        int audio = Integer.parseInt(getAppPreferences(SETTING_SOUND, String.valueOf(-100)));

        switch(audio){
            case R.raw.sound_01 :
            case R.raw.sound_02 :
            case R.raw.sound_03 :
            case R.raw.sound_04 :
            case R.raw.sound_05 :
            case R.raw.sound_06 :
            case R.raw.sound_07 :
            case R.raw.sound_08 :
            case R.raw.sound_09 :
            case R.raw.sound_10 :
                AUDIO_STATUS = audio;
                break;
            default :
                setAppPreferences(SETTING_SOUND, String.valueOf(-100));
                break;
        }
        return AUDIO_STATUS;
    }

    final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * 첨부파일 열기
     */
    public void openAttachment(String path, String exten){
        String strType = null;
        Uri uriUrl = null;
        switch (exten) {
            case "pdf":
                strType = "application/pdf";
                break;
            case "doc":
            case "docx":
                strType = "application/msword";
                break;
            case "ppt":
            case "pptx":
                strType = "application/vnd.ms-powerpoint";
                break;
            case "jpg":
                strType = "image/jpeg";
                break;
            case "png":
                strType = "image/png";
                break;
            case "txt":
                strType = "text/plain";
                break;
            case "hwp":
                strType = "application/haansofthwp";
                break;
            default:
                strType = "application/*";
                break;
        }
        Intent goIntent = new Intent();
        goIntent.setAction(Intent.ACTION_VIEW);
        final String AUTHORITY = context.getPackageName() + ".provider";

        // getUriForFile throws IllegalArgumentException when the path lies outside the paths the
        // provider with this authority is set up to share.
        uriUrl = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        goIntent.setDataAndType(uriUrl, strType);
        // The flags let the app that opens the content URI read and write it without storage
        // permission.
        goIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        final MainActivity mainActivity = (MainActivity)ActivityHistoryManager.getInstance().getTopActivity();

        // The chooser is started from the top activity rather than the static context, since
        // starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        mainActivity.startActivity(Intent.createChooser(goIntent, "열기"));
    }

    /**
     * Any type other than "download" or "cache" yields an empty string.
     */
    public String getDirPath(String type){
        String path = "";
        switch (type){
            case "download" :
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                break;
            case "cache":
                path = context.getCacheDir().getAbsolutePath();
                break;
        }
        return path;
    }

    public int getPhoneAudioStatus(){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // One of AudioManager's RINGER_MODE_SILENT (0), RINGER_MODE_VIBRATE (1) or
        // RINGER_MODE_NORMAL (2).
        return  audioManager.getRingerMode();
    }

    /**
     * Produces "id1|id2|…|id10|" with a trailing pipe, in the same order as the cases in
     * getResourceId.
     */
    public String getSoundIds(){
        String strSounds = "";
        strSounds += R.raw.sound_01 + "|";
        strSounds += R.raw.sound_02 + "|";
        strSounds += R.raw.sound_03 + "|";
        strSounds += R.raw.sound_04 + "|";
        strSounds += R.raw.sound_05 + "|";
        strSounds += R.raw.sound_06 + "|";
        strSounds += R.raw.sound_07 + "|";
        strSounds += R.raw.sound_08 + "|";
        strSounds += R.raw.sound_09 + "|";
        strSounds += R.raw.sound_10 + "|";

        return strSounds;
    }

    public File base64ToFile(final String llbase64File, final String lSeq){
        Log.d("sok", "base64ToFile");
        // Drops a data-URL prefix, e.g. "data:image/png;base64,AAAA" gives "AAAA"; with no comma
        // indexOf is -1, so the whole string is decoded.
        String encodedImg = llbase64File.substring(llbase64File.indexOf(",") + 1);
        byte[] decodedString = Base64.decode(encodedImg, Base64.DEFAULT);

        File tmp = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        // The file name depends only on lSeq, so a repeated lSeq overwrites the earlier file, and
        // the name always ends in .jpg whatever the decoded bytes are.
        String path = context.getCacheDir().getAbsolutePath() + "/VOC_IMAGE_"+lSeq+".jpg";

        tmp = new File(path);

        try{fos = new FileOutputStream(tmp);}
        catch(FileNotFoundException fe){
            fe.printStackTrace();
            // Null means the file could not be opened; a failed write also returns null below.
            return null;
        }
        bos = new BufferedOutputStream(fos);
        try{
            bos.write(decodedString);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally{
            // Closing bos also closes fos, so the second close has nothing left to do.
            try{bos.close();fos.close();}
            catch (IOException e) {
                e.printStackTrace();}
        }
        return tmp;
    }
}

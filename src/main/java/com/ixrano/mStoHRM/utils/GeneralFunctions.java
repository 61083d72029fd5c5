/*
 * Static helpers shared across the app, grouped as date and time string checks and conversions,
 * salted hashing and an AES encrypt/decrypt pair, device and network description strings, Gson and
 * org.json helpers, local file storage with PDF viewing through a FileProvider, and UI feedback
 * such as dialogs, snackbars, loaders and a full-screen error panel. The only shared mutable state
 * is the static mContext, which the constructor sets and getWifiIp reads, so an instance must be
 * created before that path runs. savePdfFileNew writes into the SHARED_FOLDER directory that
 * openPdfFileNew then exposes under SHARED_PROVIDER_AUTHORITY. Most methods catch their own
 * exceptions and return "", null or a default value instead of throwing.
 */
package com.ixrano.mStoHRM.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.User;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFunctions {
    /**
     * Set by each constructor call and overwritten by the next one; getWifiIp reads it, so it
     * stays null until an instance has been built.
     */
    public static Context mContext;

    public static List<String> ipAddresses;
    /**
     * Request code passed to requestPermissions in getDeviceId; the activity's permission-result
     * callback receives this same number back to recognise the answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 000;
    public static int CODE_AUTHENTICATION_VERIFICATION = 0xF1;
    public static int sTheme;

//    Sharing Files
    public static final String SHARED_FOLDER = "shared";
    /**
     * FileProvider resolves URIs only for a provider whose declared authority equals this string,
     * so the two must stay identical.
     */
    public static final String SHARED_PROVIDER_AUTHORITY = "com.ixrano.mStoHRM.myfileprovider";

    /**
     * Constructing an instance is only a way to store the context in the static mContext field;
     * every method in the class is static.
     */
    public GeneralFunctions(Context context) {
        mContext=context;
    }

    /**
     * Hashes the string's bytes in the platform default charset, so the same text can give
     * different digests on devices with different default encodings.
     */
    public static byte[] hashSha256(String data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        md.reset();
        return md.digest(data.getBytes());
    }




    /**
     * Reverses aes_encrypt: Base64-decodes without line wrapping, then decrypts with the same
     * derived key; a wrong key, bad padding or malformed Base64 all end in the catch and give
     * null.
     */
    public static String aes_decrypt(String message) {
        String decoded = null;
        try
        {
            Cipher aesCipher = Cipher.getInstance("AES");
            // The bare "AES" transformation leaves mode and padding to the security provider's
            // defaults, so both directions must run on providers with matching defaults for a
            // round trip to work.
            aesCipher.init(Cipher.DECRYPT_MODE, generate_AESKey("AES_KEY_PLACEHOLDER", "UTF-8"));
            byte[] enc_bytes = Base64.decode (message, Base64.NO_WRAP);
            decoded = new String (aesCipher.doFinal(enc_bytes));
        }
        catch(Exception excep)
        {
            // if any exception return null
        }

        return decoded;
    }

    /**
     * Encrypts the UTF-8 bytes and returns them as single-line Base64 (NO_WRAP), which is the
     * exact form aes_decrypt expects; any failure yields null.
     */
    public static String aes_encrypt(String message) {
        String encoded = null;
        try
        {
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(Cipher.ENCRYPT_MODE, generate_AESKey("AES_KEY_PLACEHOLDER", "UTF-8"));
            byte[] byteMsg = aesCipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            encoded = Base64.encodeToString(byteMsg, Base64.NO_WRAP);
        }
        catch(Exception excep)
        {
            // if any exception return null
        }

        return encoded;
    }

    /**
     * Despite the name, returns true when date1 lies outside the inclusive range fDate..tDate,
     * that is strictly before fDate or strictly after tDate; a date equal to either bound gives
     * false.
     */
    public static boolean compareDateBetween(String date1, String fDate, String tDate){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        boolean bolRetVal = false;
        try {
            // All three strings must be dd/MM/yyyy; any unparsable value throws ParseException and
            // leaves the result false.
            if (sdf.parse(date1).before(sdf.parse(fDate)) || sdf.parse(date1).after(sdf.parse(tDate))) {
                bolRetVal = true;
            }
        }
        catch (ParseException e) {
            // invalid dates are treated as not outside the range
        }
        return bolRetVal;
    }

    /**
     * Returns true when date1 is on or before date2 (both dd/MM/yyyy); parse failure gives false.
     */
    public static boolean compareDates(String date1, String date2){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        boolean bolRetVal = false;
        try {
            if (sdf.parse(date1).before(sdf.parse(date2)) || sdf.parse(date1).equals(sdf.parse(date2))) {
                bolRetVal = true;
            }
        }
        catch (ParseException e) {
            // invalid dates are treated as not in order
        }
      return bolRetVal;
    }

    /**
     * Returns true when time1 is at or before time2 in HH:mm; for example "10:00" against "09:30"
     * gives false, while equal times give true.
     */
    public static boolean compareTimes(String time1, String time2){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        boolean bolRetVal = true;
        try {
            Date t1 = sdf.parse(time1);
            Date t2 = sdf.parse(time2);
            // Both times are parsed onto the same base day, so comparing the Dates compares only
            // the clock times; a span crossing midnight such as "23:00" to "01:00" counts as out
            // of order.
            if(t1.compareTo(t2) > 0){
                bolRetVal=false;
            }
        } catch (ParseException e) {
            // invalid times are treated as in order
        }
        return bolRetVal;
    }

    /**
     * Stricter form of compareTimes: true only when time1 is strictly before time2, so "09:30"
     * against "09:30" gives false; unparsable input still gives true.
     */
    public static boolean compareTimesGreater(String time1, String time2){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        boolean bolRetVal = true;
        try {
            Date t1 = sdf.parse(time1);
            Date t2 = sdf.parse(time2);
            if(t1.compareTo(t2) >= 0){
                bolRetVal=false;
            }
        } catch (ParseException e) {
            // invalid times are treated as in order
        }
        return bolRetVal;
    }


    /**
     * Folds the key string into a 16-byte AES-128 key: byte i of the encoded string is XORed into
     * position i mod 16, so a 20-byte string mixes its bytes 16 to 19 into positions 0 to 3, and a
     * string shorter than 16 bytes leaves the remaining positions zero.
     */
    public static  SecretKeySpec generate_AESKey(String keystring, String aesEncoding) {
        try
        {

            //  this is the 128-bit key for AES
            byte [] raw_ak = new byte [16];
            // An unknown charset name throws UnsupportedEncodingException, which is rethrown
            // unchecked, so callers get a RuntimeException rather than a null key.
            byte [] keybytes = keystring.getBytes(aesEncoding);

            //  fill in raw key with bytes 0 .. 15
            for (int i = 0, j = 0; i < keybytes.length; i++, j++)
            { j %= 16; raw_ak[j] ^= keybytes [i];}

            SecretKeySpec AESKey = new SecretKeySpec(raw_ak, "AES");
            return AESKey;

        }
        catch(UnsupportedEncodingException excep)
        { throw new RuntimeException(excep); } // cascade as unchecked

    }


    /**
     * Prefers a "cachefolder" directory at the root of external storage, creating it if needed; if
     * storage is not mounted or the directory cannot be created, falls back to the app's internal
     * cache directory, so the result is never null.
     */
    static public File getCacheFolder(Context context) {
        File cacheFolder = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFolder = new File(Environment.getExternalStorageDirectory(), "cachefolder");
            if (!cacheFolder.isDirectory()) {
                cacheFolder.mkdirs();
            }
        }
        // Re-checking isDirectory catches the case where mkdirs failed, for example without write
        // access to external storage.
        if (cacheFolder == null || !cacheFolder.isDirectory()) {
            cacheFolder = context.getCacheDir();
        }
        return cacheFolder;
    }

    /**
     * Formats the current moment in the device's default time zone and locale as yyyy-MM-dd
     * HH:mm:ss.
     */
    public static String getCurrentDateTime(){
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return  dateFormat.format(new Date());
    }

    /**
     * Returns the public Downloads directory when external storage is mounted, otherwise null; the
     * fallback folder is only reached if the Downloads lookup itself returned null while storage
     * is mounted.
     */
    static public File getDataFolder(Context context) {
        File dataFolder = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dataFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        // Unlike getCacheFolder, there is no internal-storage fallback here, so callers must
        // handle a null return.
        if (dataFolder == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dataFolder = new File(Environment.getExternalStorageDirectory(), "mStoHRM");
                if (!dataFolder.isDirectory()) {
                    dataFolder.mkdirs();
                }
            }
        }
        return dataFolder;
    }


    /**
     * Parses dt with fromFormat and rewrites it in toFormat, both in the default locale; for
     * instance from "HH:mm" to "hh:mm a", "14:05" becomes "02:05 PM" in an English locale, and any
     * parse or pattern error gives "".
     */
    public static String getDateString(String fromFormat, String toFormat, String dt){
        SimpleDateFormat fromsdf = new SimpleDateFormat(fromFormat,Locale.getDefault());
        SimpleDateFormat tosdf = new SimpleDateFormat(toFormat,Locale.getDefault());
        String strRetVal="";
        try {
            strRetVal = tosdf.format(fromsdf.parse(dt));
        } catch (Exception e) {
            // if any exception sets the date to blank
        }
        return strRetVal;
    }

    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd; the parser is lenient, so an out-of-range day such as 32
     * rolls into the next month instead of failing, and only unparsable text gives null.
     */
    public static String getDbDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strRetVal=null;
        try {
            Date d=sdf.parse(date);
            strRetVal = targetFormat.format(d);
        } catch (Exception e) {
            // if any exception the date stays null
        }
        return strRetVal;
    }

    /**
     * The reverse of getDbDate: reads yyyy-MM-dd and writes dd/MM/yyyy, returning null when the
     * input does not parse.
     */
    public static String getDbDateFormat(String date){
        SimpleDateFormat sdfDb = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strRetVal=null;
        try {
            Date d=targetFormat.parse(date);
            strRetVal = sdfDb.format(d);
        } catch (Exception e) {
            // if any exception the date stays null
        }
        return strRetVal;
    }

    /**
     * Returns "" without waiting whenever the permission is missing; the permission request runs
     * asynchronously, so only a later call after the grant returns the device details.
     */
    public static String getDeviceId(Activity activity){
        String strDeviceInfo="";
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The request is only made when no rationale is due, which covers the first ask
                // and the case where the user chose not to be asked again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_PHONE_STATE)) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                }
            } else {
                // Builds a string of the form "IMEI:<id> NO:<line> NW:<operator>"; fixNull turns a
                // missing or literal "null" line number into an empty field.
                TelephonyManager mngr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if(null!=mngr) {
                    // IMEI
                    strDeviceInfo += "IMEI:" +
                            mngr.getDeviceId();

                    // Phone Number
                    strDeviceInfo += " NO:" +
                            fixNull(mngr.getLine1Number());

                    // Network operator name
                    strDeviceInfo += " NW:" +
                            mngr.getNetworkOperatorName();
                }
            }
        }
        catch(Exception e){
            // If any permission exception return blank string
        }
        return strDeviceInfo;
    }

    /**
     * Collects the first non-loopback IPv4 address found on the network interfaces, then returns
     * it as "IP:<address>" followed by the Wi-Fi MAC, gateway and SSID text from getWifiIp.
     */
    public static String getDeviceIpAddress(Activity activity){
        String strDeviceNetworkInfo="";
        try {
            // An exception anywhere after this point skips the "IP:" return, so the fallback
            // result is the bare address from the last interface checked, or "".
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netint : Collections.list(nets)) {
                netint.getName();
                strDeviceNetworkInfo = getInterfaceFirstIp(netint);
                if (strDeviceNetworkInfo != "0.0.0.0") {
                    break;
                }
            }
            // If wifi also send wifi IP, GATEWAY and SSID of Connected WIFI
            return "IP:" + strDeviceNetworkInfo + getWifiIp(activity);
        }
        catch(Exception e){
            // If any exception return the address found so far
        }

        return strDeviceNetworkInfo;
    }

    public static String getInterfaceFirstIp(NetworkInterface networkInterface) {
        String strIp="0.0.0.0";
        if(null!=networkInterface)
            for (Enumeration<InetAddress> enumIps = networkInterface.getInetAddresses(); enumIps.hasMoreElements();) {
                InetAddress inetAddress = enumIps.nextElement();
                if (!inetAddress.isLoopbackAddress() && !(inetAddress instanceof Inet6Address)) {
                    strIp = inetAddress.getHostAddress();
                    break;
                }
            }

        return strIp;
    }

    /**
     * Reads the int as four bytes, lowest byte first, which is how Android's Wi-Fi APIs pack IPv4
     * values; 0x04030201 yields the fields 1, 2, 3 and 4 in that order.
     */
    public static String getIpFromIntSigned(int ipAddress) {
        String strRetVal="";
        for (int index = 0; index < 4; index ++) {
            // The mask keeps each field in 0..255 even for negative ints, since the arithmetic
            // shift copies the sign bit; -1 gives 255 in every field.
            strRetVal +=((ipAddress >> (index * 8)) & 0xFF) + ".";
        }
        // Drops the trailing dot left by the loop.
        strRetVal=strRetVal.substring(0, strRetVal.length() - 1);
        return strRetVal;
    }


    /**
     * Serialises any object with a fresh Gson instance; on a serialisation error the result is
     * null rather than an exception.
     */
    public static String getJsonFromObject(Object objInput){
        Gson gson= new Gson();
        String jsonText= null;
        try {
            jsonText = gson.toJson(objInput);
        }
        catch (Exception e){
            //if any exception the json will be null
        }
        return jsonText;
    }

    /*Takes MD5 Hash of input and salt and returns it*/
    public static String getMd5Hash(String input) {
        // Returns 32 lowercase hex characters: the fixed salt is prefixed to the input, the UTF-8
        // bytes are MD5-hashed, and each digest byte is written as two digits.
        String md5 = null;
        //add hard-coded salt to hashing
        input = "SALT_PLACEHOLDER" + input;
        try {
            byte[] thedigest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(thedigest.length * 2);
            for(byte b : thedigest) {
                // Masking with 0xff stops negative bytes from being formatted as sign-extended
                // values, and %02x keeps a leading zero, so 0x0a becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            md5= sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        return md5;
    }



    /**
     * varConfig serves only to supply its runtime class to Gson, and the caller must cast the
     * result; malformed JSON or a null varConfig both end in the catch and return null.
     */
    public static Object getObjectFromJSON(String strInput, Object varConfig){
        Gson gson= new Gson();
        Object obj= null;
        try {
            obj = gson.fromJson(strInput,varConfig.getClass());
        }
        catch (Exception e){
            //if any exception the obj will be null
        }
        return obj;
    }

    /**
     * Reads the "records" string from the first element of the array; an empty array or missing
     * key gives "", but the array itself must be non-null because only JSONException is caught.
     */
    public static String getRecordCount(JSONArray jarrRecords){
        String strRetVal="";
        try {
            JSONObject jobjValue = jarrRecords.getJSONObject(0);
            strRetVal=jobjValue.getString("records");
        }catch (JSONException e) {
            // If record count is invalid sets it to blank
        }
        return strRetVal;
    }

    /**
     * Expects a body shaped like {"result":{"records":...}} and returns that value trimmed;
     * invalid JSON or a missing key gives "".
     */
    public static String getResponseStatus(String jsonInput){
        String strResponseCode="";
        try {
            JSONObject jobjInput=new JSONObject(jsonInput);
            JSONObject result = jobjInput.getJSONObject("result");
            strResponseCode=result.getString("records");
            strResponseCode=strResponseCode.trim();
        } catch (Exception e) {
            // If any exception return the blank status
        }

        return strResponseCode;
    }

    /**
     * Builds an oval badge filled with the given colour string and ringed by a 4-pixel white
     * stroke; an unparsable colour throws IllegalArgumentException from Color.parseColor to the
     * caller.
     */
    public static GradientDrawable getRoundBackGround_text(String colorName) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.parseColor(colorName));
        gradientDrawable.setCornerRadius(5.0f);
        gradientDrawable.setStroke(4, Color.rgb(255, 255, 255));

        return gradientDrawable;
    }

    /*Takes SHA-2 256 Hash of input and salt and returns it*/
    public static String getSha2Hash(String input) {

        //add hard-coded salt to hashing
        input = "SALT_PLACEHOLDER" + input;
        // Same salting as getMd5Hash, hashed with SHA-256 via hashSha256, so the input bytes use
        // the platform default charset rather than UTF-8.
        byte[] bytesOfMessage = hashSha256(input);

        // A 32-byte digest becomes 64 hex characters, leading zeros included.
        return bytesToHex(bytesOfMessage);
    }

    /**
     * Negative indices count back from the end and out-of-range values are clamped; for "abcdef",
     * (-3, 6) gives "def" and (2, -1) gives "cde", while a start past the end gives "" and a null
     * string gives null.
     */
    public static String getSubstring(String str, int startIndex, int endIndex) {
        String newStr="";
        if (str == null) {
            return null;
        }

        // handle negatives, which means last n characters
        if (endIndex < 0) {
            endIndex = str.length() + endIndex;
        }
        if(startIndex<0){
            startIndex = str.length() + startIndex;
        }
        // Clamping the end first keeps substring from throwing when endIndex exceeds the length,
        // for example (0, 100) on "abc" returns "abc".
        if (endIndex > str.length()) {
            endIndex = str.length();
        }
        // Comparing before clamping negatives to zero means a start still negative after
        // adjustment is accepted and then raised to 0, so (-10, 2) on "abcdef" gives "ab".
        if (startIndex > endIndex) {
            // invalid range returns an empty string
        } else {
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex < 0) {
                endIndex = 0;
            }

            newStr = str.substring(startIndex, endIndex);
        }
        return newStr;
    }

    /**
     * Returns " MAC:<mac> GW:<gateway> SSID:<ssid>" with a leading space so it can be appended
     * directly after the "IP:" text in getDeviceIpAddress, or "" when no Wi-Fi service is
     * available.
     */
    public static String getWifiIp(Activity activity) {
        String strWifiInfo="";
        String strNetworkInfo="";
        // Relies on the static mContext, so a GeneralFunctions instance must have been constructed
        // earlier or this line throws a NullPointerException.
        WifiManager wifiMgr=(WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiMgr !=null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            strWifiInfo = wifiInfo.getSSID();
            // The DHCP gateway is stored as a low-byte-first int, which getIpFromIntSigned turns
            // into dotted form.
            strNetworkInfo = " MAC:" + wifiInfo.getMacAddress() //   Wifi MAC address of device
                    + " GW:" + getIpFromIntSigned(wifiMgr.getDhcpInfo().gateway) // GATEWAY address
                    + " SSID:" + strWifiInfo; // Connected SSID


        }
                return strNetworkInfo;
        }


    /**
     * Returns false at the first permission not yet granted; below Android M, or when context or
     * permissions is null, it returns true without checking, because runtime grants only exist
     * from M onward.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The soft keyboard is closed through the window token of the focused view; when nothing has
     * focus there is no token and the call does nothing.
     */
    static public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Dismisses only a dialog that is currently showing; errors such as the host window already
     * being gone are swallowed.
     */
    static public void hideLoader(ProgressDialog progressDialog) {
        try {
            //   wait loading indicator When progress complete
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch(Exception excep){
            //ignore exception
        }
    }

    /**
     * Returns the top-level "message" string of a JSON body, or null when the text is not valid
     * JSON or has no such key.
     */
    public static String isAuthenticated(String strInput){
        String strMsg=null;
        JSONObject jobjInput=null;
        try {
            jobjInput = new JSONObject(strInput);
            strMsg = jobjInput.getString("message");

        } catch (JSONException e) {
            // In case of invalid JSON input do not redirect
        }
        return strMsg;
    }

    /**
     * True only when there is an active network and it reports being connected; a network that is
     * still connecting counts as unavailable.
     */
    static public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Opens the given file in an external PDF viewer through a content URI; the file should sit in
     * the folder savePdfFileNew writes to, which is the location the provider authority serves.
     */
    public static void openPdfFileNew(String fileName ,Context context , Activity activity , View v , File pdfFile) {

            try {
                // getUriForFile throws when the file lies outside the provider's configured paths,
                // and that failure, like having no app that handles PDFs, ends in the catch and
                // shows the snackbar.
                Uri path = FileProvider.getUriForFile(context, SHARED_PROVIDER_AUTHORITY, pdfFile);
                Intent objIntent = new Intent();
                objIntent.setAction(Intent.ACTION_VIEW);
                objIntent.setDataAndType(path, "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack, so returning to it later does
                // not reopen the document.
                objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The read grant lets the viewer app open this app's private file through the
                // content URI for as long as that activity runs.
                objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(objIntent);

            } catch (Exception e) {

                showSnackbar("A PDF Reader is required to view this Payslip.", v);
            }
    }

    /**
     * The greedy, dot-all group swallows everything up to the last match, so only the final
     * occurrence is replaced; replaceLast("a-b-c", "-", "+") gives "a-b+c" and text without the
     * target is returned unchanged.
     */
    public static String replaceLast(String string, String toReplace, String replacement) {
        return string.replaceFirst("(?s)(.*)" + Pattern.quote(toReplace), "$1" + Matcher.quoteReplacement(replacement));
    }

    /**
     * The positive BigInteger plus zero padding to two digits per byte keeps leading zero bytes,
     * so {0x00, 0x0f} gives "000f" rather than "f".
     */
    public static String bytesToHex(byte[] data) {
        return String.format("%0" + (data.length*2) + "x", new BigInteger(1, data));
    }
    /**
     * Copies the stream into a file named fileName in the app's internal "shared" folder and
     * always closes pdfInputStream, so callers must not reuse it.
     */
    @NonNull
    public static File savePdfFileNew(InputStream pdfInputStream, String fileName, Context context, Activity activity, View v) {
        OutputStream outputStream = null;
        File targetFile = null;
        try {

            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The permission request is asynchronous and the copy carries on at once without
            // waiting for the user's answer.
            if (!GeneralFunctions.hasPermissions(context, permissions)) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }

            // mkdirs does nothing if the folder already exists; an existing file with the same
            // name is overwritten by the FileOutputStream.
            File imagePath = new File(context.getFilesDir(), SHARED_FOLDER);
            imagePath.mkdirs();
            targetFile = new File(imagePath, fileName);
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = pdfInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();


        } catch (Exception e) {
            // A partial file is deleted on failure, but the File object is still returned, so
            // callers should check exists() before opening it.
            if (targetFile != null) {
                targetFile.delete();
            }
            showSnackbar("You don't have permission to save this file.", v);
        } finally {
            // The output stream may already be closed on success; closing a FileOutputStream again
            // has no effect, and both closes swallow their own IOExceptions.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // ignore close errors
            }
            try {
                if (pdfInputStream != null) {
                    pdfInputStream.close();
                }
            } catch (IOException e) {
                // ignore close errors
            }
        }
        return targetFile;
    }

    /*SHOW ALERT MESSAGE*/
    static public void showAlert(final Activity activity,String msg){

        // Shows an "Error" dialog with the message and a single OK button that only dismisses it;
        // from Lollipop onward the app's dialog theme is applied through a ContextThemeWrapper.
        try {
            AlertDialog.Builder builder = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.MyDialogTheme);
                builder = new AlertDialog.Builder(ctw);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setIcon(R.drawable.ic_checkbox_checked)
                    .setTitle("Error")
                    .setMessage(msg)
                    .setNegativeButton("OK", null)
                    .show();
        }
                catch(Exception e){
                   // if any exception do not show alert to user
                }
    }


    /*SHOW EXCEPTION MESSAGE*/
    static public void showException(View view, String errorType,final Activity activity) {

        // These lookups run outside the try, so the view must be non-null; a layout missing any of
        // these ids only surfaces later as a null field inside the try, where it is swallowed.
        LinearLayout ltMain = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        RelativeLayout ltlExcep = (RelativeLayout) view.findViewById(R.id.ltlExceptionContainer);
        TextView txtExcepImg = (TextView) view.findViewById(R.id.txtExceptionImage);
        TextView txtExcepTxt = (TextView) view.findViewById(R.id.txtExceptionText);
        Button btnRetry = (Button) view.findViewById(R.id.btnRetry);

        try {
            int iExcepCode;
            // Maps the server or app status text to a numeric code; a null errorType throws here
            // and is caught, so nothing on screen changes.
            switch (errorType) {
                case "NO_INTERNET":
                    iExcepCode = 0;
                    break;
                case "NORECORDS":
                    iExcepCode = 2;
                    break;
                case "NO_RECORDS":
                    iExcepCode = 1;
                    break;
                case "CONFIG_MISSING":
                    iExcepCode = 3;
                    break;
                case "INVALID_USER":
                    iExcepCode = 4;
                    break;
                case "INACTIVEEMP":
                    iExcepCode = 5;
                    break;
                case "BLOCKED":
                    iExcepCode = 6;
                    break;
                case "PASSWDEXPIRED":
                    iExcepCode = 7;
                    break;
                case "FORCELOGOUT":
                    iExcepCode = 8;
                    break;
                case "FORCEUPDATE":
                    iExcepCode = 9;
                    break;
                case "NEWVERSIONAVAILABLE":
                    iExcepCode = 10;
                    break;
                default:
                    iExcepCode = -1;
                    break;
            }


            // Codes 1, 2, 4 and -1 have no case, so icon and text stay as they were and only the
            // panel switch at the end can apply.
            switch (iExcepCode) {
                case 0: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_wifi);
                    txtExcepTxt.setText(activity.getString(R.string.noInternet));
                }
                break;
                case 3: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_notify);
                    txtExcepTxt.setText(activity.getString(R.string.noConfig));
                    btnRetry.setVisibility(View.GONE);
                }
                break;
                case 5: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_invalid_user);
                    txtExcepTxt.setText(activity.getString(R.string.invalidLogin));

                    // An inactive employee is logged out at once: the stored session is cleared
                    // and the login screen is started in a fresh task that replaces this one.
                    MySession objMySession = new MySession(activity.getApplicationContext());
                    objMySession.setMySessionNull();
                    btnRetry.setVisibility(View.GONE);

                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("finish", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                    // System.exit ends the process, so no code after this point, including the
                    // panel switch below, runs for this case.
                    System.exit(0);

                }
                break;
                case 6: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_invalid_user);
                    txtExcepTxt.setText(activity.getString(R.string.blockedLogin));
                    btnRetry.setVisibility(View.GONE);

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                    } else {
                        builder = new AlertDialog.Builder(activity);
                    }
                    builder
                            .setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Account Blocked")
                            .setMessage(activity.getString(R.string.blockedLogin))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Blocked, forced-logout and forced-update cases wait for the
                                // user's OK and then run the same logout sequence as the
                                // inactive-employee case, ending the process.
                                public void onClick(DialogInterface dialog, int which) {
                                    MySession objMySession = new MySession(activity.getApplicationContext());
                                    objMySession.setMySessionNull();

                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("finish", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    System.exit(0);

                                }
                            })
                            .show();
                }
                break;
                // An expired password and a newer-version notice only change the panel text and
                // hide Retry, leaving the session untouched.
                case 7: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_invalid_user);
                    txtExcepTxt.setText(activity.getString(R.string.blockedPassword));
                    btnRetry.setVisibility(View.GONE);
                }
                break;
                case 8: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_invalid_user);
                    txtExcepTxt.setText(activity.getString(R.string.forcedLogout));
                    btnRetry.setVisibility(View.GONE);

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                    } else {
                        builder = new AlertDialog.Builder(activity);
                    }
                    builder
                            .setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Logout")
                            .setMessage(activity.getString(R.string.forcedLogout))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MySession objMySession = new MySession(activity.getApplicationContext());
                                    objMySession.setMySessionNull();

                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("finish", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    System.exit(0);

                                }
                            })
                            .show();
                }
                break;
                case 9: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_invalid_user);
                    txtExcepTxt.setText(activity.getString(R.string.forcedUpdate));
                    btnRetry.setVisibility(View.GONE);


                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                    } else {
                        builder = new AlertDialog.Builder(activity);
                    }
                    builder
                            .setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Upgrade")
                            .setMessage(activity.getString(R.string.forcedUpdate))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MySession objMySession = new MySession(activity.getApplicationContext());
                                    objMySession.setMySessionNull();

                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("finish", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    System.exit(0);

                                }
                            })
                            .show();

                }
                break;
                case 10: {
                    txtExcepImg.setBackgroundResource(R.drawable.ic_invalid_user);
                    txtExcepTxt.setText(activity.getString(R.string.forcedUpdate));
                    btnRetry.setVisibility(View.GONE);
                }
                break;
            }
            // Both spellings of the no-records code keep the main layout visible, so empty results
            // show no error panel; every other code, unknown ones included, swaps the main layout
            // for the error panel.
            if (!errorType.equals("NO_RECORDS") && !errorType.equals("NORECORDS")) {
                ltMain.setVisibility(View.GONE);
                ltlExcep.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // if any exception do not show exception page
        }


    }

    /*SHOW LOADING IMAGE*/
    static public void showLoader(final View v, ProgressDialog progressDialog , final Activity activity) {
        // Configures a non-cancelable spinner reading "Loading ..." whose Cancel button just
        // dismisses it, then shows it; any exception while showing is swallowed.
        try {
            if (progressDialog != null) {
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);

                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
            progressDialog.show();
        } catch (Exception e) {
            //  if any exception do no show loader
        }
    }

    /**
     * Same construction as showAlert but titled "Success", for confirmation messages.
     */
    static public void showLoginAlert(final Activity activity,String msg){

        try {
            AlertDialog.Builder builder = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.MyDialogTheme);
                builder = new AlertDialog.Builder(ctw);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setIcon(R.drawable.ic_checkbox_checked)
                    .setTitle("Success")
                    .setMessage(msg)
                    .setNegativeButton("OK", null)
                    .show();
        }
        catch(Exception e){
            // if any exception do not show alert to user
        }
    }

    /**
     * Shows a long snackbar with an orange background and white text; if the view has no suitable
     * parent or the text view is not found, the exception is swallowed and nothing appears.
     */
    static public void showSnackbar(String msg, View v) {
        try{
            Snackbar snackBar = Snackbar.make(v, msg, Snackbar.LENGTH_LONG);
            View sbView = snackBar.getView();
            sbView.setBackgroundColor(Color.parseColor("#D07A23"));
            // The text view is looked up by the design support library's own id, since Snackbar
            // offers no direct text-colour setter.
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackBar.show();
        }
        catch(Exception e){
            //  if any exception do not show snackbar error
        }
    }

    /**
     * Removes one trailing copy of strToStrip if present; ("file.pdf", ".pdf") gives "file", an
     * empty suffix returns the input unchanged, and a null argument gives "".
     */
    public static String stripEndOfString(String strInput, String strToStrip){
        String strRetVal=strInput;
        try {
            if (strInput.endsWith(strToStrip))
                strRetVal = strInput.substring(0, strInput.length() - strToStrip.length());
        }
        catch(Exception e){
            strRetVal="";
        }
        return strRetVal;
    }

    /**
     * Decodes the stream into a bitmap, writes it as PNG to dir/filename and closes the input
     * stream; dir must already exist, and undecodable data closes the stream and throws
     * IOException.
     */
    static public void storeImage(
            File dir, InputStream imageData, String filename) throws IOException {

        Bitmap image = BitmapFactory.decodeStream(imageData);
        if (image == null) {
            imageData.close();
            throw new IOException("Image could not be decoded");
        }
        File file = new File(dir,filename);
        FileOutputStream fOut = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 is ignored by the encoder.
        image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        imageData.close();
        fOut.close();

        // Releasing the bitmap's pixel memory right away matters for large images, since the
        // bitmap is not used after it has been saved.
        image.recycle();
    }

    /**
     * Longer strings are cut so that text plus "..." is exactly length characters, so ("abcdefgh",
     * 6) gives "abc..."; when length is 3 or less the source is returned whole, however long.
     */
    public static String truncate(String source, int length) {
        if (length > 3) {
            return source.length() > length ? source.substring(0, length - 3) + "..." : source;
        } else {
            return source;
        }
    }

    /**
     * Same "message" lookup as the String overload, but the object must be non-null because only
     * JSONException is caught.
     */
    public static String isAuthenticated(JSONObject jobjInput){
        String strMsg=null;
        User user=new User();
            try {
                strMsg = jobjInput.getString("message");
            } catch (JSONException e) {
                // In case of invalid JSON input do not redirect
            }

        return strMsg;
    }

    /**
     * Like the other showLoader but with caller-supplied text; here pressing Cancel brings up the
     * "NO_INTERNET" error panel on the given view instead of only closing the dialog.
     */
    static public void showLoader(final View v, ProgressDialog progressDialog , final Activity activity, String strLoading) {
        try {
            if (progressDialog != null) {
                progressDialog.setMessage(strLoading);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GeneralFunctions.showException(v, "NO_INTERNET",activity);
                            }
                        });
            }
            progressDialog.show();
        } catch (Exception e) {
            //  if any exception do no show loader
        }
    }

    /**
     * Treats both null and the literal text "null", as produced when JSON nulls are read as
     * strings, as "", and returns any other input unchanged.
     */
    public static String fixNull(String strInput){
        String strRetVal="";
            if(null==strInput)
                strInput="";
            // if input comes null return emptys string

            if("null".equals(strInput))
                strInput="";
            // if input comes as the text "null" return empty string

            strRetVal=strInput;

        return strRetVal;
    }

}

/*
 * Lets the user share the image whose path arrives in the launching intent. It shows a square
 * thumbnail, a caption box with a 140-character counter, a list of sites with their bind state,
 * and a place picked from a location lookup. onCreate calls init to wire the views, then iniShare,
 * which compresses the image into a byte array for the upload and builds the Share object. onStart
 * starts a location lookup through a GpsHelper stored on the application object. Pressing share
 * builds an UploadBean from the caption, hashtags and place. The share, return and back-key paths
 * all delete the image file unless the intent marked it as saved.
 */
package Renbenix.Android.Photo360;

import Renbenix.Android.Photo360.Data.DataApplication;
import Renbenix.Android.Photo360.Tools.GLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;

import us.dormelia.android.share.GpsFinish;
import us.dormelia.android.share.GpsHelper;
import us.dormelia.android.share.Share;
import us.dormelia.android.share.ShareFinish;
import us.dormelia.android.share.bean.SocketUploadFirstBean;
import us.dormelia.android.share.bean.UploadBean;
import us.dormelia.android.share.bind.Bind;
import us.dormelia.android.share.bind.BingFinish;
import us.dormelia.android.share.net.ServiceNet;
import us.dormelia.android.share.sax.GetLocationSax;
import us.dormelia.android.share.sax.ShareSax;
import us.dormelia.android.share.sax.UploadSax;
import us.dormelia.android.share.util.ShareInfoUtil;
import us.dormelia.android.share.xml.WebSiteXml;

/**
 * @description:分享到对应的网站
 */
public class ShareActivity extends Activity {
    /* 微網誌轉發文字最大文字是 140 */
    private static final int MAX_INPUT = 140;
    /**
     * Caption input; its length drives the remaining-character counter, and its text becomes the
     * upload description and the source of the hashtags.
     */
    private EditText shareEdit;

    private Button clearText;

    private Button shareSymbol;
    private ListView sharePlace;

    private TextView myPlace;
    private Button getPlace;

    /**
     * Path of the image to share, read from the "imagePath" extra. It is used for the thumbnail,
     * the compressed upload bytes, the other-share buttons and the deletion on exit.
     */
    private String imagePath;

    private TextView shareText;

    private Button shareShareText;
    private Button shareReturnText;
    private ImageView shareShareImage;
    private ImageView shareReturnImage;
    private RelativeLayout share;

    private RelativeLayout shareReturn;

    /**
     * These two coordinate fields and the LocationManager are declared here but never assigned in
     * this class; the place text comes from the location beans instead.
     */
    Double longitude;
    Double latitude;
    LocationManager locationManager;

    private TextView shareTop;

    private ImageView shareThumb;
    private DataApplication myApplication;
    /**
     * Candidate places from the last location lookup. onStart resets it to an empty array, so the
     * place button reports "not found" until a result arrives.
     */
    GetLocationSax.LocationBean[] adressLocation;
    /**
     * Static, so it outlives this activity instance: once a share press sets it, later onCreate
     * calls in the same process no longer request fullscreen.
     */
    private static boolean mHasTitle;
    /**
     * Place highlighted in the single-choice dialog; it is written to myPlace only when the dialog
     * is confirmed.
     */
    String chosenPlace;
    String[] placeNames;
    private Button showText;
    /**
     * Site keys from R.array.adjust_station. Position i in the list maps to webarray[i] and
     * chooseList.get(i), so the two must stay in the same order.
     */
    private String[] webarray;

    private MyAdapter adapter;
    private GridAdapter gridAdapter;
    /**
     * Bind state per site, in webarray order. initSharestate replaces it with a new list each time
     * it runs.
     */
    private ArrayList<Boolean> chooseList;
    private boolean canRun = true;

    /**
     * From the "saved" extra. When false the image file is treated as temporary and deleted when
     * the screen is left.
     */
    private boolean isSaved;

    /**
     * Created in iniShare with the compressed image bytes; the share button's ACTION_DOWN calls
     * shareImage on it.
     */
    private Share shareshare;

    WebSiteXml sinaWeb, tencentWeb, renrenWeb;
    boolean isAddress;

    /* 该回掉函数不处于线程，如果处于线程中操作UI会出错 */
    private BingFinish mBF = new BingFinish() {
        @Override
        public void finishOutThread(Bind.WebSite web) {
            if (web == Bind.WebSite.renren) {
                chooseList.set(0, true);
            } else if (web == Bind.WebSite.sina) {
                chooseList.set(1, true);
            } else if (web == Bind.WebSite.qq) {
                chooseList.set(2, true);
            }
            initSharestate();
            sharePlace.setAdapter(adapter);
        }

        @Override
        public void finishForThread(Bind.WebSite web) {

        }

        @Override
        public void clearWebSite(Bind.WebSite web) {
            if (web == Bind.WebSite.renren) {
                chooseList.set(0, false);
            } else if (web == Bind.WebSite.sina) {
                chooseList.set(1, false);
            } else if (web == Bind.WebSite.qq) {
                chooseList.set(2, false);
            }
            initSharestate();
            sharePlace.setAdapter(adapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which is why the window is
        // configured before the storage check and the layout.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!mHasTitle) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 如果没有SD卡直接关闭当前的应用
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // Without mounted external storage the layout is never set and init is skipped;
            // onStart repeats this check and also opens WrongActivity.
            this.finish();
        } else {
            getWindow().setBackgroundDrawableResource(
                    R.drawable.lx_3_activity_background);
            setContentView(R.layout.share);
            try {
                // Any failure reading the extras is swallowed, which leaves imagePath null and
                // isSaved false.
                Bundle bundle = getIntent().getExtras();
                this.imagePath = bundle.getString("imagePath");
                isSaved = bundle.getBoolean("saved");
                GLog.e(imagePath);
            } catch (Exception e) {
            }
            // init runs first so that sharePlace and adapter, which mBF's callbacks use, are set
            // before mBF is handed to Share in iniShare.
            this.init();
            this.iniShare();
        }
    }

    /**
     * 初始化分享界面
     */
    public void init() {
        shareText = (TextView) findViewById(R.id.shareText);

        shareEdit = (EditText) findViewById(R.id.shareEdit);
        // The counter shows MAX_INPUT minus the current length. For example, 30 typed characters
        // give 110, and it goes negative past 140 because nothing here caps the input.
        shareText.setText(String.format(getResources().getString(R.string.input),
                MAX_INPUT - shareEdit.getText().length()));
        shareEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Refreshes the counter on every edit, using the CharSequence length after the
                // change.
                shareText.setText(String.format(
                        getResources().getString(R.string.input),
                        MAX_INPUT - s.length()));
                String text = shareEdit.getText().toString();
                if (text.indexOf('#') != -1) {
                    ArrayList<String> tags = insertOfString(text, "#");
                    if (tags != null) {
                        StringBuffer tag = new StringBuffer();
                        for (int i = 0; i < tags.size(); i++) {
                            if (i != tags.size() - 1) {
                                tag.append(tags.get(i) + "、");
                            } else {
                                tag.append(tags.get(i));
                            }
                        }
                        return;
                    }
                }
            }
        });
        shareSymbol = (Button) findViewById(R.id.shareSymbol);
        shareSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Appends an empty "##" pair and puts the cursor between the two marks. For "hi",
                // the text becomes "hi##" with length 4, and the cursor goes to 3. The soft
                // keyboard is then toggled so the user can type the tag.
                shareEdit.setText(shareEdit.getText() + "##");
                shareEdit.setSelection(shareEdit.getText().length() - 1);
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        clearText = (Button) findViewById(R.id.clearText);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEdit.setText("");
            }
        });

        // initSharestate has to run before setAdapter, because it creates the adapter that the
        // list shows.
        initSharestate();
        sharePlace = (ListView) findViewById(R.id.sharePlace);
        sharePlace.setAdapter(adapter);

        sharePlace
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // 更新选择网络
                        updateWeb(Bind.WebSite.valueOf(webarray[position]));
                        // 选中或者未选中设置
                        chooseList.set(position, !chooseList.get(position));
                        initSharestate();
                        sharePlace.setAdapter(adapter);

                    }
                });

        getPlace = (Button) findViewById(R.id.getPlace);
        getPlace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getLocation only opens its dialog when places exist; otherwise the toast below
                // reports that no place was found.
                getLocation();

                if (adressLocation.length == 0) {
                    Toast.makeText(
                            ShareActivity.this,
                            getResources().getString(
                                    R.string.prompt_can_find_place),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        myPlace = (TextView) findViewById(R.id.myPlace);
        showText = (Button) findViewById(R.id.showText);
        showText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBinding();
            }
        });

        share = (RelativeLayout) findViewById(R.id.share_share);
        shareReturn = (RelativeLayout) findViewById(R.id.share_return);

        shareShareText = (Button) findViewById(R.id.share_share_text);
        shareReturnText = (Button) findViewById(R.id.share_return_text);
        shareShareImage = (ImageView) findViewById(R.id.share_share_image);
        shareReturnImage = (ImageView) findViewById(R.id.share_return_image);

        // The share press does all its work on ACTION_DOWN. It builds the upload, saves the
        // caption and calls shareImage. ACTION_UP restores the look, deletes an unsaved image and
        // finishes the activity.
        share.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        share.setBackgroundResource(R.drawable.lx_3_share_button_pressed);
                        shareShareText.setTextColor(Color.WHITE);

                        shareShareImage
                                .setBackgroundResource(R.drawable.lx_3_share_share_pressed);

                        mHasTitle = true;
                        String text = shareEdit.getText().toString();
                        StringBuffer tag = new StringBuffer();
                        // Hashtags are the texts between pairs of '#' and are joined with commas.
                        // For example, "a #x# b #y#" gives the tag "x,y", and text without '#'
                        // gives an empty tag.
                        if (text.indexOf('#') != -1) {
                            ArrayList<String> tags = insertOfString(text, "#");
                            if (tags != null) {
                                for (int i = 0; i < tags.size(); i++) {
                                    if (i != tags.size() - 1) {
                                        tag.append(tags.get(i) + ",");
                                    } else {
                                        tag.append(tags.get(i));
                                    }
                                }
                            }
                        }
                        String content = shareEdit.getText().toString();
                        UploadBean upload = new UploadBean();

                        String version = "";
                        try {
                            version = getPackageManager().getPackageInfo(
                                    getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        upload.setV(version);
                        upload.setCatalog("Photo360");
                        upload.setDevicename(Build.MODEL);
                        upload.setEffect("effect=PHOTO360");
                        upload.setIscn(true);
                        upload.setLocation(myPlace.getText().toString());
                        upload.setPicdes(content);
                        // Share time in whole seconds since the epoch, from the millisecond clock
                        // divided by 1000.
                        upload.setSharedatetime(System.currentTimeMillis() / 1000);
                        upload.setStyle("original");
                        upload.setTag(tag.toString());
                        // The caption is stored under "content" in the private "shareContent"
                        // preferences before the upload starts.
                        SharedPreferences sp = getSharedPreferences(
                                "shareContent", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("content", content);
                        editor.commit();

                        shareshare.shareImage(upload);
                        break;
                    case MotionEvent.ACTION_UP:
                        share.setBackgroundResource(R.drawable.transparent);
                        shareShareText.setTextColor(getResources().getColor(R.color.top_color));

                        shareShareImage
                                .setBackgroundResource(R.drawable.lx_3_share_share_normal);
                        if (!isSaved)
                            new File(imagePath).delete();
                        finish();
                        break;
                }

                // Returning false leaves the event unconsumed by this listener, so the view's own
                // touch handling still runs.
                return false;
            }
        });

        // The return button acts on ACTION_DOWN. It deletes an unsaved image, closes the
        // ServiceNet connection and finishes; ACTION_UP only restores the normal look.
        shareReturn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shareReturn
                                .setBackgroundResource(R.drawable.lx_3_share_button_pressed);
                        shareReturnText.setTextColor(Color.WHITE);

                        shareReturnImage
                                .setBackgroundResource(R.drawable.lx_3_share_return_pressed);
                        if (!isSaved)
                            new File(imagePath).delete();
                        // Close errors are printed and ignored, so the activity still finishes.
                        try {
                            ServiceNet.getInstance(ShareActivity.this).close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finish();
                        break;
                    case MotionEvent.ACTION_UP:
                        shareReturn.setBackgroundResource(R.drawable.transparent);
                        shareReturnText.setTextColor(getResources().getColor(R.color.top_color));

                        shareReturnImage
                                .setBackgroundResource(R.drawable.lx_3_share_return_normal);
                        break;
                }

                return false;
            }
        });

        shareTop = (TextView) findViewById(R.id.shareTop);
        // If the string resource lookup throws, the title falls back to the literal "Photo360".
        try {
            shareTop.setText(getResources().getString(R.string.share_image));
        } catch (Exception e) {
            shareTop.setText("Photo360");
        }

        shareThumb = (ImageView) findViewById(R.id.shareThumb);
        // The thumbnail is decoded small and turned to its Exif orientation by getBitmap, then
        // cropped to a centred square by cutImage.
        shareThumb.setImageBitmap(cutImage(getBitmap(this.imagePath)));
    }

    /**
     * 初始化share方法
     */
    public void iniShare() {
        SocketUploadFirstBean sufb = new SocketUploadFirstBean();
        // The upload bytes are compressed once, here at creation, so later caption edits do not
        // re-encode the image.
        sufb.setFilearray(getShareImage(this.imagePath));

        // Every ShareFinish callback is empty, so the screen does not react to upload results.
        // Binding events go to mBF.
        shareshare = new Share(this, new ShareFinish() {

            @Override
            public void uploadFinish(UploadSax.UploadSaxBean uploadBean) {

            }

            @Override
            public void shareFinishOutThread() {

            }

            @Override
            public void shareFinishInThred(UploadSax.UploadSaxBean uploadBean,
                                           ShareSax.ShareSaxBean shareBean) {

            }

            @Override
            public void noConnect() {

            }

        }, mBF, sufb);
    }

    /**
     * 在此更新适配器
     */
    public void initSharestate() {

        // Three resource arrays are read in parallel by index: icons, pressed icons and labels.
        // share_drawable and share_drawable_pressed have to be at least as long as share_drawable.
        webarray = getResources().getStringArray(R.array.adjust_station);

        ArrayList<Integer> tagList = new ArrayList<Integer>();
        ArrayList<Integer> tagPressedList = new ArrayList<Integer>();
        ArrayList<String> stringList = new ArrayList<String>();
        chooseList = new ArrayList<Boolean>();

        String[] tempTag = getResources().getStringArray(R.array.share_drawable);
        String[] tempTagPressed = getResources().getStringArray(
                R.array.share_drawable_pressed);
        String[] tempString = getResources().getStringArray(R.array.share_string);

        for (int i = 0; i < tempTag.length; i++) {
            // Drawable names are resolved to resource ids at run time; a name that matches nothing
            // yields id 0.
            tagList.add(getResources().getIdentifier(tempTag[i], "drawable",
                    getPackageName()));
            tagPressedList.add(getResources().getIdentifier(tempTagPressed[i],
                    "drawable", getPackageName()));

            stringList.add(tempString[i]);

        }
        /* 取出各网站的绑定状态 */
        EnumMap<Bind.WebSite, WebSiteXml> websitexml = ShareInfoUtil
                .getShareInfo(this).getActivatewebMap();

        if (websitexml != null) {
            for (String s : webarray) {
                WebSiteXml activiteweb = websitexml.get(Bind.WebSite
                        .valueOf(s));
                if (activiteweb != null) {
                    // A site with no stored entry counts as not chosen.
                    chooseList.add(activiteweb.getActivate());

                } else {
                    chooseList.add(false);
                }
            }
        } else {
            // With no stored map at all, every row starts unchosen, one per icon.
            for (int i = 0; i < tempTag.length; i++) {
                chooseList.add(false);
            }
        }
        // The adapter holds the new chooseList, so the mBF handlers and the item-click handler
        // must re-attach it for the rows to change.
        adapter = new MyAdapter(ShareActivity.this, tagList, tagPressedList,
                stringList, chooseList);

    }

    /**
     * Opens the bind dialog; bind or clear results come back through mBF.
     */
    public void setBinding() {
        Bind.showBind(this, mBF);
    }

    /**
     * 按比例缩小解码缩略图，并根据Exif方向旋转
     * 
     * @param path
     */
    private Bitmap getBitmap(String path) {

        // Decodes a small thumbnail in two passes. The first pass reads only the bounds, and the
        // second decodes with a sample size that brings the image to about 3600 pixels.
        Bitmap bitmap = null;
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, ops);
        int originalWidth = ops.outWidth;
        int originalHeight = ops.outHeight;
        int orgPix = originalWidth * originalHeight;
        int dstPix = 3600;
        // The scale is the square root of the pixel ratio, and adding 0.8 makes any fraction of
        // 0.2 or more round up. For example, 4000x3000 gives 12,000,000 / 3600 = 3333.3, and
        // √3333.3 = 57.7, so the scale is 58. BitmapFactory rounds the sample size down to a power
        // of two, which gives 32 and about 125x93. A 50x50 image gives √0.69 + 0.8 = 1.63, so the
        // scale is 1.
        float fScale = (float) Math.sqrt(((double) orgPix) / ((double) dstPix));
        int scale = (int) (fScale + 0.8);
        ops.inSampleSize = scale;
        ops.inJustDecodeBounds = false;
        ops.inDither = false;
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

        bitmap = BitmapFactory.decodeFile(path, ops);

        try {
            float degree = -1;
            ExifInterface exif = new ExifInterface(path);
            if (exif != null) {
                int orientation = exif
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (orientation != -1) {
                    // Only the three rotation tags change degree; the normal orientation, mirrored
                    // tags and a missing tag leave it at -1, and no rotation is applied.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (degree != -1) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                // Rotation makes a new filtered bitmap and recycles the decoded one, so only the
                // rotated copy is returned.
                Bitmap rb = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix,
                        true);
                bitmap.recycle();
                bitmap = rb;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Crops the largest centred square. For example, 125x93 gives a 93x93 square starting at x =
     * (125 - 93) / 2 = 16, y = 0.
     */
    private Bitmap cutImage(Bitmap bitmap) {
        int standard;
        int startX;
        int startY;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            standard = bitmap.getHeight();
            startX = (bitmap.getWidth() - standard) / 2;
            startY = 0;
        } else {
            standard = bitmap.getWidth();
            startX = 0;
            startY = (bitmap.getHeight() - standard) / 2;
        }
        return Bitmap
                .createBitmap(bitmap, startX, startY, standard, standard);
    }

    /**
     * 适配器
     *
     */

    class MyAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<View> views;
        public ArrayList<Integer> tagTag;
        public ArrayList<Integer> tagPressedTag;
        public ArrayList<String> tagString;
        public ArrayList<Boolean> tagChoose;

        public MyAdapter(Context context, ArrayList<Integer> tagTag,
                         ArrayList<Integer> tagPressedTag, ArrayList<String> tagString,
                         ArrayList<Boolean> tagChoose) {
            this.context = context;
            this.tagTag = tagTag;
            this.tagPressedTag = tagPressedTag;
            this.tagString = tagString;
            this.tagChoose = tagChoose;

            views = new ArrayList<View>();

            for (int i = 0; i < tagTag.size(); i++) {
                View view = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.share_adapter_layout, null);

                Button adapterTag = (Button) view.findViewById(R.id.adapter_tag);
                adapterTag.setClickable(true);
                Drawable drawable;
                // A chosen site shows its pressed icon and a checked mark; an unchosen one shows
                // the normal icon and an empty mark.
                if (tagChoose.get(i)) {
                    drawable = getResources().getDrawable(
                            tagPressedTag.get(i));
                } else {
                    drawable = getResources().getDrawable(tagTag.get(i));
                }

                adapterTag.setBackgroundDrawable(drawable);

                TextView adapterString = (TextView) view
                        .findViewById(R.id.adapter_string);
                adapterString.setText(tagString.get(i));

                Button adapterChoose = (Button) view
                        .findViewById(R.id.adapter_choose);
                if (tagChoose.get(i)) {
                    adapterChoose
                            .setBackgroundResource(R.drawable.lx_3_choosed);
                } else {
                    adapterChoose
                            .setBackgroundResource(R.drawable.lx_3_nochoosed);
                }
                // The check mark is not clickable, so taps reach the list row and its item-click
                // handler.
                adapterChoose.setClickable(false);
                views.add(view);
            }

            // The trailing row does not come from the tag lists. Both of its buttons hand the
            // current caption and the image path to Share.otherShare.
            View view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.share_adapter_last_layout, null);
            Button adapterTag = (Button) view.findViewById(R.id.adapter_tag);
            adapterTag.setClickable(true);
            Button adapterOther = (Button) view.findViewById(R.id.adapter_other);
            adapterTag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Share.otherShare(ShareActivity.this, shareEdit.getText()
                            .toString(), "", imagePath);
                }
            });
            adapterOther.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Share.otherShare(ShareActivity.this, shareEdit.getText()
                            .toString(), "", imagePath);
                }
            });
            views.add(view);
        }

        @Override
        public int getCount() {
            // One more than the site count, to include the trailing "other" row.
            return tagTag.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views.get(position);
        }
    }

    /**
     * Grid version of the site picker. Unlike MyAdapter, it inflates a fresh view on every getView
     * call, and getItem returns null.
     */
    public class GridAdapter extends BaseAdapter {
        ArrayList<Integer> drawList;
        ArrayList<Integer> drawPressedList;
        ArrayList<String> textList;
        ArrayList<Boolean> chooseList;
        Context context;

        public GridAdapter(Context context, ArrayList<Integer> drawList,
                           ArrayList<Integer> drawPressedList, ArrayList<String> textList,
                           ArrayList<Boolean> chooseList) {
            this.context = context;
            this.drawList = drawList;
            this.drawPressedList = drawPressedList;
            this.textList = textList;
            this.chooseList = chooseList;
        }

        @Override
        public int getCount() {
            return drawList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.share_grid_menu, null);

            ImageView adapterImage = (ImageView) view
                    .findViewById(R.id.item_image);
            Drawable drawable;
            // The chosen flag picks the pressed or the normal drawable for the position, shown
            // over a fixed grid background.
            if (chooseList.get(position)) {
                drawable = getResources().getDrawable(
                        drawPressedList.get(position));
            } else {
                drawable = getResources().getDrawable(drawList.get(position));
            }
            adapterImage
                    .setBackgroundResource(R.drawable.lx_3_share_grid_background);
            adapterImage.setImageDrawable(drawable);
            TextView adapterText = (TextView) view.findViewById(R.id.item_text);
            adapterText.setText(textList.get(position));
            return view;
        }

    }

    /**
     * 按返回键时删除未保存的缓存图片并关闭网络连接
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key cleans up. Other keys pass straight to the superclass, and the back
        // key still reaches it after cleanup, so the activity's default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isSaved)
                new File(imagePath).delete();
            try {
                ServiceNet.getInstance(ShareActivity.this).close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出对话框，从已获取的位置中选择一个
     */

    public void getLocation() {

        // With no places nothing happens here; the calling click handler shows the toast instead.
        if (adressLocation.length != 0) {
            placeNames = new String[adressLocation.length];
            for (int i = 0; i < adressLocation.length; i++) {
                placeNames[i] = adressLocation[i].getName();
            }
            // The first place is preselected, so confirming without tapping an item keeps
            // placeNames[0].
            chosenPlace = placeNames[0];
            new AlertDialog.Builder(ShareActivity.this)
                    .setTitle(
                            getResources().getString(
                                    R.string.prompt_choice_place))
                    .setSingleChoiceItems(placeNames, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    chosenPlace = placeNames[which];
                                    GLog.e("add:" + chosenPlace);

                                }
                            })
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Only confirming writes the place and switches the place
                                    // button to its set look; cancelling changes nothing.
                                    myPlace.setText(chosenPlace);
                                    getPlace
                                            .setBackgroundResource(R.drawable.lx_3_share_place_t);
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();

        }

    }

    /**
     * 当activtydstart时调用初始化
     */

    @Override
    protected void onStart() {
        super.onStart();

        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            this.finish();
            startActivity(new Intent(this, WrongActivity.class));
        } else {
            myApplication = ((DataApplication) this.getApplication());

            // Reset on each start, so places from an earlier lookup are dropped until a new one
            // returns.
            adressLocation = new GetLocationSax.LocationBean[0];
            // 获取位置信息
            if (myApplication.gpsHelper == null) {
                myApplication.gpsHelper = new GpsHelper(this);
                myApplication.gpsHelper
                        .registerGpsFinish(new GpsFinish() {

                            @Override
                            public void noConnect() {
                                Toast.makeText(
                                        ShareActivity.this,
                                        getResources().getString(
                                                R.string.prompt_no_network),
                                        Toast.LENGTH_SHORT).show();
                                myApplication.gpsHelper = null;
                            }

                            @Override
                            public void finishOutThread(
                                    GetLocationSax.LocationBean[] locations) {
                                myApplication.gpsHelper = null;

                                // Only a non-empty result replaces the places and fills myPlace
                                // with the first name.
                                if (locations != null
                                        && locations.length != 0) {
                                    adressLocation = locations;
                                    myPlace.setText(locations[0].getName());
                                    getPlace
                                            .setBackgroundResource(R.drawable.lx_3_share_place_t);
                                }

                            }

                            @Override
                            public void finishInThread(GetLocationSax.LocationBean[] locations) {
                                // This callback stores the array without touching any views.
                                adressLocation = locations;
                                myApplication.gpsHelper = null;
                            }

                            @Override
                            public void fail(boolean network, boolean gps) {
                                myApplication.gpsHelper = null;
                                // The failure toast shows when either the network or the GPS flag
                                // is false.
                                if (!network || !gps) {
                                    Toast.makeText(
                                            ShareActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.prompt_get_place_fail),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                myApplication.gpsHelper.getGps("100", "10");
            }
        }
    }

    /**
     * 在一个给定的字符串中找到两个String的中间的字段 如： #abcdefg#; 找到abcdefg字段
     * 
     * @param text
     * @param marker
     * @return
     */
    private ArrayList<String> insertOfString(String text, String marker) {
        // Tags are taken from non-overlapping pairs of the marker. "a#x#b#y#" yields ["x", "y"],
        // "#x#y#" yields only ["x"], a lone unclosed marker adds nothing, and "##" adds an empty
        // string. Input without a marker returns an empty list, never null. Skipping one character
        // after each find assumes marker is a single character.
        ArrayList<String> tags = new ArrayList<String>();
        // The existing comment on this method's Javadoc describes the pairing rules; each loop
        // pass consumes one opening marker and, when present, its closing marker.
        while (text.indexOf(marker) != -1) {
            text = text.substring(text.indexOf(marker) + 1);
            if (text.indexOf(marker) != -1) {
                String tag = text.substring(0, text.indexOf(marker));
                tags.add(tag);
                text = text.substring(text.indexOf(marker) + 1);
            }
        }
        return tags;
    }

    /**
     * 将图片压缩成一定大小后放入网络
     * 
     * @return
     */
    public byte[] getShareImage(String imagePath) {
        // Picks the JPEG quality from the file size in bytes against a 102400-byte limit. Up to
        // the limit the quality is 95, below twice the limit it is 90, and otherwise 85. For
        // example, a 150,000-byte file is encoded at 90.
        byte[] array = null;
        int stepSize = 5;
        int sizeLimit = 102400;
        File file = new File(imagePath);
        // File.length returns 0 for a missing file, which falls into the first branch, quality 95.
        long fileSize = file.length();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (fileSize <= sizeLimit) {
                readimage(100 - stepSize, baos, imagePath);

            } else if (fileSize > sizeLimit && fileSize < sizeLimit * 2) {
                readimage(100 - 2 * stepSize, baos, imagePath);
            } else {
                readimage(100 - 3 * stepSize, baos, imagePath);
            }
            array = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        GLog.e("image's length:" + array.length / 1024);
        return array;
    }

    /**
     * Decodes the file, downsampled toward MaxPix pixels unless it is a tall strip. It then
     * rotates the result by the Exif tag and writes it to baos as JPEG at the given quality.
     */
    private void readimage(int quality, ByteArrayOutputStream baos, String imgFileName)
            throws IOException {

        // Same Exif mapping as getBitmap: only the 90, 180 and 270 rotation tags set a degree.
        float degree = -1;
        ExifInterface exif = new ExifInterface(imgFileName);
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        }

        Bitmap myBmp;
        int iZoom = 1;
        int MaxPix = 500000;// 50w
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (MaxPix > 0) {
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            myBmp = BitmapFactory.decodeFile(imgFileName, options);
            int iPix = options.outWidth * options.outHeight;
            boolean needCompress = true;
            GLog.e("@@@@@@@@@@@@@@@@@@@ --> " + iPix);

            // A tall strip, taller than three times its width and under 4 × MaxPix = 2,000,000
            // pixels, skips downsampling.
            if (options.outHeight > (options.outWidth * 3)
                    && (iPix < (MaxPix * 4))) {
                needCompress = false;
            }

            if (needCompress || iPix > MaxPix) {
                // For example, 4000x3000 gives 12,000,000 / 500,000 = 24, and √24 + 0.8 = 5.7, so
                // iZoom is 5. BitmapFactory rounds that down to a power of two, 4, which gives
                // 1000x750. For a 100x100 image, √0.02 + 0.8 = 0.94 truncates to 0.
                iZoom = (int) (Math.sqrt((iPix * 1.0) / (MaxPix * 1.0)) + 0.8);
            }

            // A strip is reset to sample size 1, and so is a tiny image whose formula gave 0,
            // since the decoder needs at least 1.
            if (!needCompress || iZoom == 0) {
                iZoom = 1;
            }
        }
        options.inSampleSize = iZoom;
        options.inDither = true;
        options.inJustDecodeBounds = false;
        // RGB_565 with dithering halves the per-pixel memory of ARGB_8888 for this larger upload
        // decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        myBmp = BitmapFactory.decodeFile(imgFileName, options);
        // If the decode returns null, nothing is written and baos stays empty.
        if (myBmp != null) {
            if (degree == -1) {
                myBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            } else {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                // The rotated copy is what gets compressed; both bitmaps are recycled after their
                // bytes are in baos.
                Bitmap rb = Bitmap.createBitmap(myBmp, 0, 0,
                        myBmp.getWidth(), myBmp.getHeight(), matrix, true);
                rb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                rb.recycle();
            }
            myBmp.recycle();
        }

    }

    /**
     * 更新微网志信息
     * 
     * @param web
     */
    private void updateWeb(Bind.WebSite web) {
        // A null from updateWebSite opens the bind dialog, whose result comes back through mBF.
        if (ShareInfoUtil.getShareInfo(ShareActivity.this).updateWebSite(web) == null) {
            Bind.showBind(ShareActivity.this, mBF);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to MobclickAgent in step with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

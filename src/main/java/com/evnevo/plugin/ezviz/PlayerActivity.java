/*
 * Runs a camera player screen that a Cordova plugin opens with an EZBean. It plays live video from
 * an EZOpenSDK camera, can switch to playback of the camera's recordings for one day, and offers
 * pan-tilt control, voice talk, quality switching and screenshots that are uploaded through
 * EzvizUtils. onCreate builds the views and listeners, and initData then either fetches the shop's
 * camera list on mThreadPool or builds one camera from the bean's device code. Either path then
 * schedules live play or a simulated tap on the replay button. SDK events and background results
 * come back as messages to WorkHandler on the main thread, which moves mStatus or mStatusReplay
 * through 0 initial, 1 loading, 2 stopped, 3 playing and 4 paused and updates the UI. Uploaded
 * image URLs go back to the caller through setResult in goWeb.
 */
package com.evnevo.plugin.ezviz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZConstants.EZPTZAction;
import com.videogo.openapi.EZConstants.EZPTZCommand;
import com.videogo.openapi.EZConstants.EZVideoRecordType;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZVideoQualityInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.DateTimeUtil;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.videogo.widget.RingView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.cordova.CordovaPlugin;

import static com.videogo.openapi.EZConstants.EZPTZAction.EZPTZActionSTART;
import static com.videogo.openapi.EZConstants.EZPTZAction.EZPTZActionSTOP;
import static com.videogo.openapi.EZConstants.EZPTZCommand.EZPTZCommandDown;
import static com.videogo.openapi.EZConstants.EZPTZCommand.EZPTZCommandLeft;
import static com.videogo.openapi.EZConstants.EZPTZCommand.EZPTZCommandRight;
import static com.videogo.openapi.EZConstants.EZPTZCommand.EZPTZCommandUp;
import static com.videogo.openapi.EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
import static com.videogo.openapi.EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
import static com.videogo.openapi.EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
import static com.videogo.openapi.EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR;

/**
 * Implements SurfaceHolder.Callback so the surface callbacks can attach the current holder to
 * mEzPlayer and detach it again, and so live play can start once the surface exists.
 */
public class PlayerActivity extends Activity implements SurfaceHolder.Callback {
    public static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions for voice talk and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 666;
    public static final int MSG_PLAY_UI_UPDATE = 200;
    /**
     * 通知消息 自动开始播放
     */
    public static final int MSG_AUTO_START_PLAY = 202;
    public static final int MSG_CLOSE_PTZ_PROMPT = 203;
    public static final int MSG_HIDE_PTZ_DIRECTION = 204;
    public static final int MSG_HIDE_PAGE_ANIM = 205;
    public static final int MSG_PLAY_UI_REFRESH = 206;
    public static final int MSG_PREVIEW_START_PLAY = 207;

    /**
     * Delay in milliseconds used for every delayed MSG_AUTO_START_PLAY and for the delayed
     * simulated replay click, so a stopped player has 500 ms before the next start.
     */
    public static final int DELAY_PLAY_TIME = 500;

    /**
     * Its single entry is what the talk button checks through PERMISSIONS[0] before starting voice
     * talk.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * The seek bar runs from 0 to 1000, and each step stands for one thousandth of the current
     * record file's length. Reaching exactly 1000 on release is treated as the end of playback.
     */
    private final int progressMax = 1000;
    /**
     * 返回
     */
    private ImageView ivBack;
    /**
     * 门店名
     */
    private TextView tvShopName;

    private RelativeLayout rlPlayer;
    private ImageButton btnPlayerPlay;
    /**
     * 清晰度 显示标
     */
    private Button btnPlayerQuality;
    /**
     * 清晰度 LinearLayout
     */
    private LinearLayout llQuality;
    /**
     * rl_player_top 横屏时的顶部栏
     */
    private RelativeLayout rlPlayerTop, rlPlayerBottom;
    private TextView tvQualitySuperHD, tvQualityHD, tvQualityBalance, tvQualityFluent;
    private SurfaceView mSfPlayer;
    private SurfaceHolder mSfHolder;
    private LinearLayout llPlayerCheck, llPlayerScreenshot, llPlayerPan, llPlayerTalk, llPlayerReplay;
    private RelativeLayout rlPlayerPan, rlPanBg, rlPanD;
    private Button btnPanClose;
    private View viewPanTop, viewPanLeft, viewPanRight, viewPanBottom;
    private View viewPanTopD, viewPanLeftD, viewPanRightD, viewPanBottomD;
    private RelativeLayout rlPlayerTalk;
    private Button btnTalkClose;
    private TextView tvPlayerReplay, tvReplayDate;
    private LinearLayout llPlayerProgress;
    private TextView tvTimeStart, tvTimeEnd;
    private SeekBar sbPlayer;
    private ImageButton btnPlayerVoice, btnPlayerFullScreen;
    private ImageView btnPlayerFullBack;
    private RelativeLayout rlLoading;
    private LoadingView viewLoading;
    private TextView tvLoadingTips, tvLoadingProgress;
    private RingView viewTalkRing;
    private RecyclerView rclvPlayer;
    private TextView tvListName;
    private EditText etSearch;
    private RecyclerView rclvFile;
    private LinearLayout llPlayerFile;

    /**
     * mIsTalk and mIsPan act as modes that block every click except their own close button.
     * mIsReplay picks which status field and which list are active. mIsShowQuality tracks the
     * quality panel. mIsNeedCheck makes the next upload success return the images to the caller.
     */
    private boolean mIsReplay, mIsTalk, mIsPan, mIsShowQuality, mIsNeedCheck;
    /**
     * True only between surfaceCreated and surfaceDestroyed. The camera loaders schedule auto-play
     * only while it is true. Otherwise surfaceCreated schedules play itself when mStatus is still
     * 0.
     */
    private boolean mSurfaceResume;
    // 0初始，1正在加载，2已停止，3播放中，4暂停
    private int mStatus, mStatusReplay;
    /**
     * One Timer is kept for the activity. Each playback success replaces the task that refreshes
     * progress every second, and stopReplay cancels it.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;

    /**
     * mWidth and mHeight give the portrait size of the player box. mVideoWidth and mVideoHeight
     * come from message 134 and are used only to compute the double-tap zoom region.
     */
    private int mWidth, mHeight, mVideoWidth, mVideoHeight;
    /**
     * Top margin of the portrait player box: 80 density-independent pixels converted to pixels.
     */
    private float mMarginTop;

    private boolean mIsCloseSound;//是否是静音状态

    /**
     * A second player for the same camera that is used only for voice talk, so starting and
     * stopping talk does not touch the video player.
     */
    private EZPlayer mEzTalkPlayer;
    private EZPlayer mEzPlayer;
    private EZCameraInfo mCameraInfo;
    /**
     * The record file being played back. The seek bar handlers and the progress timer measure
     * every offset from its start and stop times.
     */
    private EZDeviceRecordFile mCurrentRecordFile;
    private WaitDialog mWaitDialog;
    private CustomTouchListener mCustomTouchListener;
    /**
     * mRealCameraList holds every camera from the server. mCameraInfoList is the filtered copy
     * that cameraAdapter shows, so adapter positions index the filtered list, not the full one.
     */
    private final List<CameraRp.RecordsBean> mRealCameraList = new ArrayList<>();
    private final List<CameraRp.RecordsBean> mCameraInfoList = new ArrayList<>();
    /**
     * Record files found for the selected day. The list is replaced on the main thread before
     * replayAdapter is notified.
     */
    private final List<EZDeviceRecordFile> mRecordFileList = new ArrayList<>();
    /**
     * Shared by every EZCameraInfo built here. It holds exactly two levels, filled once in
     * initData.
     */
    private final ArrayList<EZVideoQualityInfo> mQualityInfoList = new ArrayList<>();
    /**
     * URLs of uploaded screenshots. fileAdapter shows them, tapping an item removes it, and goWeb
     * returns the list to the caller.
     */
    private final List<String> mFileList = new ArrayList<>();
    /**
     * A cached pool, so camera loading, log uploads, pan-tilt commands and screenshot uploads can
     * run at the same time.
     */
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
    /**
     * Formats record file start and stop times as year-month-day hour:minute:second for the
     * playback log entry.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private Handler mHandler;
    private PlayerAdapter cameraAdapter;
    private ReplayAdapter replayAdapter;
    private FileAdapter fileAdapter;
    /**
     * Resolves layout, id, drawable and string resources by name. Every findViewById and image
     * change in this class goes through it, so the layout's names must match these strings.
     */
    private FakeR mFakeR;
    /**
     * Read from the launch intent in initData. When it is null the activity shows a message and
     * finishes.
     */
    private EZBean mEZBean;

    /**
     * Extra key of the ResultBean returned through setResult.
     */
    public static final String RESULT_BEAN = "resultBean";
    /**
     * Extra key under which startPlayer puts the EZBean and initData reads it.
     */
    public static final String EZ_BEAN = "ezBean";

    /**
     * Request code used by startPlayer. RESULT_CODE is set only by goWeb.
     */
    public static final int REQUEST_CODE = 9527;
    public static final int RESULT_CODE = 333;

    /**
     * Returns false and opens nothing unless all seven fields are non-empty. Device code, prefix
     * and replay timestamp are optional here; prefix is checked again before a screenshot.
     * Launching through cordova.startActivityForResult delivers goWeb's result to the calling
     * plugin.
     */
    public static boolean startPlayer(CordovaPlugin cordovaPlugin, EZBean bean) {
        if (TextUtils.isEmpty(bean.getEzAppKey())
                || TextUtils.isEmpty(bean.getEzToken())
                || TextUtils.isEmpty(bean.getTenantId())
                || TextUtils.isEmpty(bean.getShopId())
                || TextUtils.isEmpty(bean.getShopName())
                || TextUtils.isEmpty(bean.getUrl())
                || TextUtils.isEmpty(bean.getToken())) {
            return false;
        }
        Intent intent = new Intent(cordovaPlugin.cordova.getContext(), PlayerActivity.class);
        intent.putExtra(EZ_BEAN, bean);
        cordovaPlugin.cordova.startActivityForResult(cordovaPlugin, intent, REQUEST_CODE);
        return true;
    }

    /**
     * 防抖動
     */
    private final OnClickEffectiveListener clickEffectiveListener = new OnClickEffectiveListener() {

        // Dispatches on the clicked view's id. The talk and pan guards run first, so while talking
        // only the talk close button works and while the pan panel is open only its close button
        // works.
        @Override
        public void onClickEffective(View view) {
            int viewId = view.getId();
            if (mIsTalk && viewId != mFakeR.getId("btn_talk_close")) {
                Utils.showToast(PlayerActivity.this, "对讲中，无法进行其他操作!");
                return;
            }
            if (mIsPan && viewId != mFakeR.getId("btn_pan_close")) {
                Utils.showToast(PlayerActivity.this, "使用云台中，无法进行其他操作!");
                return;
            }
            if (viewId == mFakeR.getId("iv_back")) {
                finish();
            } else if (viewId == mFakeR.getId("btn_player_quality")) {//显示隐藏清晰度面板
                if (!mIsReplay) {
                    showQualityList();
                } else {
                    Utils.showToast(PlayerActivity.this, "回放时无法切换视频质量");
                }
            } else if (viewId == mFakeR.getId("btn_player_voice")) {//播放静音切换
                mIsCloseSound = !mIsCloseSound;
                updateSound();
            } else if (viewId == mFakeR.getId("btn_player_play")) {//播放 & 暂停
                // In playback the button only toggles between playing (3) and paused (4). A
                // stopped or still-loading playback ignores the tap.
                if (mIsReplay) {
                    if (mStatusReplay == 3) {//当前正在播放 暂停
                        pauseReplay();
                    } else if (mStatusReplay == 4) {//暂停状态 开始播放
                        resumeReplay();
                    }
                } else {
                    // In live mode every state except stopped (2) counts as running, so a tap
                    // during loading (1) or after onPause marked it 4 stops play.
                    if (mStatus != 2) {//非停止状态 停止播放
                        stopPlay();
                    } else {//已停止 开始播放
                        startPlay();
                    }
                }
            } else if (viewId == mFakeR.getId("btn_player_fullscreen")) {//全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (viewId == mFakeR.getId("btn_player_fullback")) {//退出全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (viewId == mFakeR.getId("tv_quality_super_hd")) {//超清
                setQualityMode(VIDEO_LEVEL_SUPERCLEAR);
            } else if (viewId == mFakeR.getId("tv_quality_hd")) {//高清
                setQualityMode(VIDEO_LEVEL_HD);
            } else if (viewId == mFakeR.getId("tv_quality_balanced")) {//均衡
                setQualityMode(VIDEO_LEVEL_BALANCED);
            } else if (viewId == mFakeR.getId("ll_player_check")) {//查看
                if (!mEZBean.isCanCheck()) {
                    Utils.showToast(PlayerActivity.this, "暂无权限");
                    return;
                }
                // mIsNeedCheck is cleared first. It is set again only when no image exists yet, so
                // the upload-success message hands the new image back through goWeb.
                mIsNeedCheck = false;
                // Images already uploaded in this session are returned at once. Otherwise a
                // screenshot is taken, and its upload-success message finishes the activity.
                if (mFileList.size() > 0) {
                    goWeb((ArrayList<String>) mFileList);
                } else {
                    mIsNeedCheck = true;
                    startScreenshot();
                }
            } else if (viewId == mFakeR.getId("tv_quality_fluent")) {//流畅
                setQualityMode(VIDEO_LEVEL_FLUNET);
            } else if (viewId == mFakeR.getId("ll_player_screenshot")) {//截屏
                if (!mEZBean.isCanCheck()) {
                    Utils.showToast(PlayerActivity.this, "暂无权限");
                    return;
                }
                startScreenshot();
            } else if (viewId == mFakeR.getId("ll_player_pan")) {//云台
                if (mIsReplay) {
                    Utils.showToast(PlayerActivity.this, "回放时无法使用云台功能");
                    return;
                }
                // The pan panel opens only during live play (status 3). While it is open, mIsPan
                // blocks every other button.
                if (mStatus == 3) {//播放中才能点击
                    rlPlayerPan.setVisibility(View.VISIBLE);
                    mIsPan = true;
                } else {
                    Utils.showToast(PlayerActivity.this, "播放器暂未播放");
                }
            } else if (viewId == mFakeR.getId("ll_player_talk")) {//喊话
                if (!mEZBean.isCanTalk()) {
                    Utils.showToast(PlayerActivity.this, "暂无权限");
                    return;
                }
                if (!mIsReplay) {
                    // When the permission is missing it is only requested.
                    // onRequestPermissionsResult starts nothing, so the user taps again after
                    // granting.
                    if (checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
                        startVoiceTalk(true);
                    } else {
                        requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS_CODE);
                    }
                } else {
                    Utils.showToast(PlayerActivity.this, "回放时无法喊话!");
                }
            } else if (viewId == mFakeR.getId("ll_player_replay")) {//回放与直播切换
                if (!mEZBean.isCanReplay()) {
                    Utils.showToast(PlayerActivity.this, "暂无权限");
                    return;
                }
                // Entering playback uses the day of the bean's replay timestamp when it is
                // positive, otherwise today. startReplay also stops live play.
                if (!mIsReplay) {
                    if (mEZBean.getReplayTs() > 0) {
                        startReplay(new Date(mEZBean.getReplayTs()));
                    } else {
                        startReplay(new Date());
                    }
                } else {//切换直播 自动播放
                    // Returning to live stops playback and starts live play after DELAY_PLAY_TIME
                    // through the handler.
                    stopReplay();
                    mHandler.sendEmptyMessageDelayed(MSG_AUTO_START_PLAY, DELAY_PLAY_TIME);
                }
                // The flag flips after the branch runs, so startReplay and stopReplay above still
                // see the old mode.
                mIsReplay = !mIsReplay;
                updateReplayUI(mIsReplay);
            } else if (viewId == mFakeR.getId("btn_talk_close")) {//关闭对讲
                stopVoiceTalk();
            } else if (viewId == mFakeR.getId("btn_pan_close")) {//关闭云台
                rlPlayerPan.setVisibility(View.GONE);
                mIsPan = false;
            } else if (viewId == mFakeR.getId("tv_player_replay_date")) {
                showDatePicker();
            }
        }
    };

    /**
     * Pressing a direction area sends a START pan-tilt command for that direction and shows only
     * that direction's highlight. Releasing sends STOP for the same direction and restores the
     * plain background. A move continues until the release arrives.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int viewId = v.getId();
            if (action == MotionEvent.ACTION_DOWN) {
                if (viewId == mFakeR.getId("view_pan_top")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_top"));
                    rlPanD.setVisibility(View.VISIBLE);
                    viewPanTopD.setVisibility(View.VISIBLE);
                    viewPanLeftD.setVisibility(View.INVISIBLE);
                    viewPanRightD.setVisibility(View.INVISIBLE);
                    viewPanBottomD.setVisibility(View.INVISIBLE);
                    ptzOption(EZPTZCommandUp, EZPTZActionSTART);
                }

                if (viewId == mFakeR.getId("view_pan_left")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_left"));
                    rlPanD.setVisibility(View.VISIBLE);
                    viewPanTopD.setVisibility(View.INVISIBLE);
                    viewPanLeftD.setVisibility(View.VISIBLE);
                    viewPanRightD.setVisibility(View.INVISIBLE);
                    viewPanBottomD.setVisibility(View.INVISIBLE);
                    ptzOption(EZPTZCommandLeft, EZPTZActionSTART);
                }

                if (viewId == mFakeR.getId("view_pan_right")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_right"));
                    rlPanD.setVisibility(View.VISIBLE);
                    viewPanTopD.setVisibility(View.INVISIBLE);
                    viewPanLeftD.setVisibility(View.INVISIBLE);
                    viewPanRightD.setVisibility(View.VISIBLE);
                    viewPanBottomD.setVisibility(View.INVISIBLE);
                    ptzOption(EZPTZCommandRight, EZPTZActionSTART);
                }

                if (viewId == mFakeR.getId("view_pan_bottom")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_bottom"));
                    rlPanD.setVisibility(View.VISIBLE);
                    viewPanTopD.setVisibility(View.INVISIBLE);
                    viewPanLeftD.setVisibility(View.INVISIBLE);
                    viewPanRightD.setVisibility(View.INVISIBLE);
                    viewPanBottomD.setVisibility(View.VISIBLE);
                    ptzOption(EZPTZCommandDown, EZPTZActionSTART);
                }

            } else if (action == MotionEvent.ACTION_UP) {
                if (viewId == mFakeR.getId("view_pan_top")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_bg"));
                    rlPanD.setVisibility(View.GONE);
                    ptzOption(EZPTZCommandUp, EZPTZActionSTOP);
                }

                if (viewId == mFakeR.getId("view_pan_left")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_bg"));
                    rlPanD.setVisibility(View.GONE);
                    ptzOption(EZPTZCommandLeft, EZPTZActionSTOP);
                }

                if (viewId == mFakeR.getId("view_pan_right")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_bg"));
                    rlPanD.setVisibility(View.GONE);
                    ptzOption(EZPTZCommandRight, EZPTZActionSTOP);
                }

                if (viewId == mFakeR.getId("view_pan_bottom")) {
                    rlPanBg.setBackgroundResource(mFakeR.getDrawable("ptz_bg"));
                    rlPanD.setVisibility(View.GONE);
                    ptzOption(EZPTZCommandDown, EZPTZActionSTOP);
                }
            }
            // Returning true consumes ACTION_DOWN, which is what lets this view receive the
            // matching ACTION_UP that sends STOP.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: FakeR must exist before setContentView can look up the layout by
        // name. mHandler must exist before initView registers the surface callback, because
        // surfaceCreated posts to it. initData runs last because it fills views and adapters
        // created above.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFakeR = new FakeR(this);
        setContentView(mFakeR.getLayout("activity_player"));
        // Keeps the screen on while the activity's window is shown, so the display does not sleep
        // during long viewing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.initStatusBar(this, true);
        mHandler = new WorkHandler(this);
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化 UI
     */
    private void initView() {
        ivBack = findViewById(mFakeR.getId("iv_back"));
        tvShopName = findViewById(mFakeR.getId("tv_shop_name"));
        rlPlayer = findViewById(mFakeR.getId("rl_player"));
        mSfPlayer = findViewById(mFakeR.getId("sf_player_ezviz"));
        mSfHolder = mSfPlayer.getHolder();
        // From here on, surface creation, changes and destruction reach this activity's
        // SurfaceHolder.Callback methods.
        mSfHolder.addCallback(this);
        rlPlayerTop = findViewById(mFakeR.getId("rl_player_top"));
        btnPlayerFullBack = findViewById(mFakeR.getId("btn_player_fullback"));
        rlPlayerBottom = findViewById(mFakeR.getId("rl_player_bottom"));
        btnPlayerQuality = findViewById(mFakeR.getId("btn_player_quality"));
        btnPlayerVoice = findViewById(mFakeR.getId("btn_player_voice"));
        btnPlayerPlay = findViewById(mFakeR.getId("btn_player_play"));
        btnPlayerFullScreen = findViewById(mFakeR.getId("btn_player_fullscreen"));
        rlPlayerTop.setVisibility(View.INVISIBLE);
        rlPlayerBottom.setVisibility(View.VISIBLE);
        rlLoading = findViewById(mFakeR.getId("rl_loading"));
        tvLoadingTips = findViewById(mFakeR.getId("tv_loading_tips"));
        viewLoading = findViewById(mFakeR.getId("view_loading"));
        tvLoadingProgress = findViewById(mFakeR.getId("tv_loading_progress"));
        rlLoading.setVisibility(View.INVISIBLE);
        llQuality = findViewById(mFakeR.getId("ll_quality"));
        tvQualitySuperHD = findViewById(mFakeR.getId("tv_quality_super_hd"));
        tvQualityHD = findViewById(mFakeR.getId("tv_quality_hd"));
        tvQualityBalance = findViewById(mFakeR.getId("tv_quality_balanced"));
        tvQualityFluent = findViewById(mFakeR.getId("tv_quality_fluent"));
        llQuality.setVisibility(View.INVISIBLE);
        llPlayerCheck = findViewById(mFakeR.getId("ll_player_check"));
        llPlayerScreenshot = findViewById(mFakeR.getId("ll_player_screenshot"));
        llPlayerPan = findViewById(mFakeR.getId("ll_player_pan"));
        llPlayerTalk = findViewById(mFakeR.getId("ll_player_talk"));
        llPlayerReplay = findViewById(mFakeR.getId("ll_player_replay"));
        rlPlayerTalk = findViewById(mFakeR.getId("rl_talk"));
        btnTalkClose = findViewById(mFakeR.getId("btn_talk_close"));
        viewTalkRing = findViewById(mFakeR.getId("view_ring"));
        rlPlayerTalk.setVisibility(View.GONE);
        rlPlayerPan = findViewById(mFakeR.getId("rl_pan_control"));
        rlPanBg = findViewById(mFakeR.getId("rl_pan_bg"));
        btnPanClose = findViewById(mFakeR.getId("btn_pan_close"));
        viewPanTop = findViewById(mFakeR.getId("view_pan_top"));
        viewPanLeft = findViewById(mFakeR.getId("view_pan_left"));
        viewPanRight = findViewById(mFakeR.getId("view_pan_right"));
        viewPanBottom = findViewById(mFakeR.getId("view_pan_bottom"));
        rlPanD = findViewById(mFakeR.getId("rl_pan_direction"));
        viewPanTopD = findViewById(mFakeR.getId("view_top_d"));
        viewPanLeftD = findViewById(mFakeR.getId("view_left_d"));
        viewPanRightD = findViewById(mFakeR.getId("view_right_d"));
        viewPanBottomD = findViewById(mFakeR.getId("view_bottom_d"));
        rlPlayerPan.setVisibility(View.GONE);
        rlPanD.setVisibility(View.GONE);
        tvPlayerReplay = findViewById(mFakeR.getId("tv_player_replay"));
        tvReplayDate = findViewById(mFakeR.getId("tv_player_replay_date"));
        llPlayerProgress = findViewById(mFakeR.getId("ll_player_progress"));
        tvTimeStart = findViewById(mFakeR.getId("tv_time_start"));
        tvTimeEnd = findViewById(mFakeR.getId("tv_time_end"));
        sbPlayer = findViewById(mFakeR.getId("sb_player"));
        tvListName = findViewById(mFakeR.getId("tv_list_name"));
        etSearch = findViewById(mFakeR.getId("et_search"));
        rclvPlayer = findViewById(mFakeR.getId("rclv_player"));
        // Three-column grid shared by the camera list and the record file list. updateReplayUI
        // swaps which adapter it shows.
        rclvPlayer.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapters wrap the activity's own lists, so list changes show only after the matching
        // notifyDataSetChanged.
        cameraAdapter = new PlayerAdapter(PlayerActivity.this, mCameraInfoList);
        replayAdapter = new ReplayAdapter(PlayerActivity.this, mRecordFileList);

        llPlayerFile = findViewById(mFakeR.getId("ll_player_file"));
        rclvFile = findViewById(mFakeR.getId("rclv_file"));
        fileAdapter = new FileAdapter(PlayerActivity.this, mFileList);
        rclvFile.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rclvFile.setAdapter(fileAdapter);
        llPlayerFile.setVisibility(View.GONE);

        // Not cancelable, so each path that shows it must reach dismissWaitDialog, either directly
        // or through a handler message.
        mWaitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mWaitDialog.setCancelable(false);
    }

    /**
     * 初始化 Listener
     */
    private void initListener() {
        ivBack.setOnClickListener(clickEffectiveListener);
        btnPlayerQuality.setOnClickListener(clickEffectiveListener);
        btnPlayerVoice.setOnClickListener(clickEffectiveListener);
        btnPlayerPlay.setOnClickListener(clickEffectiveListener);
        btnPlayerFullScreen.setOnClickListener(clickEffectiveListener);
        btnPlayerFullBack.setOnClickListener(clickEffectiveListener);
        tvQualitySuperHD.setOnClickListener(clickEffectiveListener);
        tvQualityHD.setOnClickListener(clickEffectiveListener);
        tvQualityBalance.setOnClickListener(clickEffectiveListener);
        tvQualityFluent.setOnClickListener(clickEffectiveListener);
        llPlayerCheck.setOnClickListener(clickEffectiveListener);
        llPlayerScreenshot.setOnClickListener(clickEffectiveListener);
        llPlayerPan.setOnClickListener(clickEffectiveListener);
        llPlayerTalk.setOnClickListener(clickEffectiveListener);
        llPlayerReplay.setOnClickListener(clickEffectiveListener);
        tvReplayDate.setOnClickListener(clickEffectiveListener);
        btnTalkClose.setOnClickListener(clickEffectiveListener);
        btnPanClose.setOnClickListener(clickEffectiveListener);
        viewPanTop.setOnTouchListener(onTouchListener);
        viewPanLeft.setOnTouchListener(onTouchListener);
        viewPanRight.setOnTouchListener(onTouchListener);
        viewPanBottom.setOnTouchListener(onTouchListener);

        // Pinch zoom is allowed only during live play (status 3) and dragging is always refused.
        // Double-tap is the only gesture that changes the picture.
        mCustomTouchListener = new CustomTouchListener() {

            @Override
            public void onSingleClick() {
            }

            @Override
            public boolean canZoom(float pinchDirection) {
                return mStatus == 3;
            }

            // Flips on every double-tap, so taps alternate between zooming in and restoring the
            // full frame.
            private boolean hasZoomIn;

            @Override
            public void onDoubleClick(View v, MotionEvent e) {
                Log.d(TAG, "onDoubleClick:");
                changeZoomStatus(v, e);
            }

            @Override
            public void onZoom(float zoom) {
                Log.d(TAG, "onZoom:" + zoom);
            }

            @Override
            public void onZoomChange(float startRatio, CustomRect oRect,
                                     CustomRect curRect) {
                Log.d(TAG, "onZoomChange:");
            }

            @Override
            public void onDrag(int moveDirection, float offsetX, float offsetY) {
                Log.d(TAG, "onDrag:" + moveDirection);
            }

            @Override
            public void onEnd(int action) {
                Log.d(TAG, "onEnd:" + action);
            }

            //放大状态切换
            private void changeZoomStatus(View v, MotionEvent e) {
                // 已放大时恢复全画面
                if (hasZoomIn) {
                    // Passing -1 for all four edges restores the full picture.
                    mEzPlayer.setDisplayRegion(-1, -1, -1, -1);
                } else {
                    // 以点击位置为中心放大一倍
                    double offsetX = (double) e.getX() / v.getWidth() - 0.5;
                    // Example with mVideoWidth 1920 and a tap at 90% of the view width: offsetX is
                    // 0.4, so l = 480 + 768 = 1248 and r = 1440 + 768 = 2208. That is past 1920,
                    // so the clamp below moves the window to 960..1920.
                    int l = (int) (0 + mVideoWidth / 4 * 1 + mVideoWidth * offsetX);
                    int r = (int) (mVideoWidth / 4 * 3 + offsetX * mVideoWidth);

                    // 判断l，r边界
                    if (l < 0) {
                        l = 0;
                        r = mVideoWidth / 2;
                    }
                    if (r > mVideoWidth) {
                        l = mVideoWidth / 2;
                        r = mVideoWidth;
                    }
                    double offsetY = (double) e.getY() / v.getHeight() - 0.5;
                    // The vertical edges follow the same rule. Until message 134 has given a size,
                    // both video dimensions are 0 and every edge computes to 0.
                    int t = (int) (0 + mVideoHeight / 4 * 1 + mVideoHeight * offsetY);
                    int b = (int) (mVideoHeight / 4 * 3 + offsetY * mVideoHeight);

                    // 判断t，b边界
                    if (t < 0) {
                        t = 0;
                        b = mVideoHeight / 2;
                    }
                    if (b > mVideoHeight) {
                        t = mVideoHeight / 2;
                        b = mVideoHeight;
                    }
                    mEzPlayer.setDisplayRegion(l, t, r, b);
                }
                hasZoomIn = !hasZoomIn;
            }

            @Override
            public boolean canDrag(int direction) {
                return false;
            }
        };
        mSfPlayer.setOnTouchListener(mCustomTouchListener);

        // The keyboard search action only hides the keyboard, because filtering already happens on
        // every text change.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((InputMethodManager) PlayerActivity.this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(PlayerActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
            return false;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query restores the full list. Otherwise the list keeps cameras whose
                // name contains the query as a case-sensitive substring, so "A1" keeps any name
                // containing "A1".
                String search = s.toString();
                if (s.length() == 0) {
                    mCameraInfoList.clear();
                    mCameraInfoList.addAll(mRealCameraList);
                } else {
                    List<CameraRp.RecordsBean> cameras = mRealCameraList.stream().filter(f -> {
                        return f.getName().contains(search);
                    }).collect(Collectors.toList());
                    mCameraInfoList.clear();
                    mCameraInfoList.addAll(cameras);
                }
                cameraAdapter.notifyDataSetChanged();
            }
        });

        // The position indexes the filtered mCameraInfoList. Live play stops first, and the new
        // camera starts after DELAY_PLAY_TIME through MSG_AUTO_START_PLAY.
        cameraAdapter.setListener(position -> {
            // 切换摄像头后重新播放
            stopPlay();
            setCameraInfoValue(mCameraInfoList.get(position));
            cameraAdapter.setCurrentPosition(position);
            cameraAdapter.notifyDataSetChanged();
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_START_PLAY, DELAY_PLAY_TIME);
        });

        // Selecting a file stops the current playback and plays the chosen file from its start.
        // The replay timestamp is ignored here because the second argument is false.
        replayAdapter.setListener(position -> {
            stopReplay();
            replayAdapter.setCurrentPosition(position);
            replayAdapter.notifyDataSetChanged();
            mCurrentRecordFile = mRecordFileList.get(position);
            startPlayRecord(mRecordFileList.get(position), false);
        });

        // Tapping a file removes that URL. The strip is hidden once the list is empty.
        fileAdapter.setListener(position -> {
            if (position < mFileList.size()) {
                mFileList.remove(position);
                fileAdapter.notifyDataSetChanged();
            }
            if (mFileList.size() == 0) {
                llPlayerFile.setVisibility(View.GONE);
            }
        });

        sbPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Shows elapsed time for the current progress, including progress set by code from
                // the timer. A 3600000 ms file at progress 500 gives 1800 seconds.
                if (mCurrentRecordFile != null) {
                    int second = (int) ((mCurrentRecordFile.getStopTime().getTimeInMillis() - mCurrentRecordFile
                            .getStartTime().getTimeInMillis()) * progress / progressMax) / 1000;
                    tvTimeStart.setText(EzvizUtils.convToUIDuration(second));
                }
            }

            public void onStopTrackingTouch(SeekBar sb) {
                int progress = sb.getProgress();
                // Dragging to exactly the maximum counts as finishing playback: it stops and
                // resets the labels and bar instead of seeking.
                if (progress == progressMax) {
                    stopReplay();
                    setReplayOverUI();
                    return;
                }

                if (null != mCurrentRecordFile) {
                    long beginTimestamp = mCurrentRecordFile.getStartTime().getTimeInMillis();
                    long endTimestamp = mCurrentRecordFile.getStopTime().getTimeInMillis();
                    // stepMillis is milliseconds per progress step. For a 600000 ms file it is 600
                    // ms, so progress 250 seeks to begin + 150000 ms.
                    long stepMillis = (endTimestamp - beginTimestamp) / progressMax;
                    long draggablePos = beginTimestamp + stepMillis * progress;
                    sbPlayer.setProgress(progress);

                    Log.i(TAG, "onSeekBarStopTracking, begin time:" + beginTimestamp
                            + " endtime:" + endTimestamp
                            + " avg:" + stepMillis
                            + " MAX:" + progressMax
                            + " tracktime:" + draggablePos);

                    // The position is computed and the bar updated before this check, so with no
                    // player the bar still moves but nothing seeks.
                    if (null == mEzPlayer) {
                        return;
                    }

                    Calendar seekTime = Calendar.getInstance();
                    seekTime.setTime(new Date(draggablePos));
                    mEzPlayer.seekPlayback(seekTime);
                }
            }
        });
    }

    private void initData() {
        mEZBean = (EZBean) getIntent().getSerializableExtra(EZ_BEAN);
        if (mEZBean == null) {
            Utils.showToast(this, "传入参数为空");
            finish();
            return;
        }
        if (!TextUtils.isEmpty(mEZBean.getShopName())) {
            tvShopName.setText(mEZBean.getShopName());
        }
        // The SDK must be initialised and given the access token before any createPlayer or
        // setVideoLevel call later in this class.
        EZOpenSDK.showSDKLog(false);
        EZOpenSDK.initLib(getApplication(), mEZBean.getEzAppKey());
        EZOpenSDK.getInstance().setAccessToken(mEZBean.getEzToken());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        // Portrait player height keeps a 375:210 ratio to the screen width. A 1080-pixel-wide
        // screen gives 1080 * 210 / 375 = 604 pixels after integer division.
        mHeight = metrics.widthPixels * 210 / 375;
        mMarginTop = metrics.density * 80;
        mStatus = 0;
        mStatusReplay = 0;

        // Starts in the portrait layout. onConfigurationChanged switches later from the reported
        // orientation.
        updatePlayerLayoutParams(true);
        // Fills the shared quality list before either camera loader attaches it to an
        // EZCameraInfo. It is called only here, so the list is filled once.
        setCameraQualityData();
        // With no device code the shop's camera list is fetched. With one, that single camera is
        // used directly and the list stays empty.
        if (TextUtils.isEmpty(mEZBean.getDeviceCode())) {
            getCameraList();
        } else {
            getUniqueCamera();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerLayoutParams(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void updatePlayerLayoutParams(boolean isVertical) {
        // Portrait uses the fixed box below the top margin with the bottom bar. Any other
        // orientation fills the screen and shows the top bar instead.
        if (isVertical) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            params.topMargin = (int) mMarginTop;
            rlPlayer.setLayoutParams(params);
            rlPlayerTop.setVisibility(View.INVISIBLE);
            rlPlayerBottom.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rlPlayer.setLayoutParams(params);
            rlPlayerTop.setVisibility(View.VISIBLE);
            rlPlayerBottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume real play status:" + mStatus);
        // Refreshes the list area for the current mode, since the lists may have changed while
        // paused.
        updateReplayUI(mIsReplay);
        if (mCameraInfo != null) {
            if (mStatus == 4 || mStatus == 5) {//在onPause中暂停的，恢复时重新播放
                startPlay();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending auto-start so live play does not begin while the activity is in the
        // background.
        mHandler.removeMessages(MSG_AUTO_START_PLAY);
        if (mStatus == 3) {//播放中则停止，并标记为暂停
            stopPlay();
            mStatus = 4;
        }

        // Ends an active talk session while paused. The talk UI and flag are cleared when the
        // talk-ended message 115 arrives.
        if (mEzTalkPlayer != null && mIsTalk) {
            mEzTalkPlayer.stopVoiceTalk();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer ends the progress task. Both players are released, pending handler
        // work is dropped and the pool is shut down, so queued tasks still finish but none are
        // accepted.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mEzPlayer != null) {
            mEzPlayer.release();
        }
        if (mEzTalkPlayer != null) {
            mEzTalkPlayer.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mThreadPool != null) {
            mThreadPool.shutdown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // The toast appears if any result is denied. An empty result array, as when the
            // request is interrupted, leaves flag true and shows nothing.
            boolean flag = true;
            for (int grant : grantResults) {
                if (grant == PackageManager.PERMISSION_DENIED) {
                    flag = false;
                    break;
                }
            }
            if (!flag) {
                Utils.showToast(this, "需要申请录音权限!");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder sfh) {
        // Re-attaches the player to the new surface after the surface is recreated, for example
        // after returning from the background.
        if (mEzPlayer != null) {
            mEzPlayer.setSurfaceHold(sfh);
        }
        mSfHolder = sfh;
        mSurfaceResume = true;

        // Covers a camera that loaded before the surface existed. The loaders skipped auto-play
        // then, because mSurfaceResume was false.
        if ((mStatus == 0) && (mCameraInfo != null)) {
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_START_PLAY, DELAY_PLAY_TIME);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder sfh, int f, int w, int h) {
        if (mEzPlayer != null) {
            mEzPlayer.setSurfaceHold(sfh);
        }
        mSfHolder = sfh;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sfh) {
        if (mEzPlayer != null) {
            // Detaches the player before the surface goes away. mSurfaceResume false stops the
            // loaders from scheduling play.
            mEzPlayer.setSurfaceHold(null);
        }
        mSfHolder = null;
        mSurfaceResume = false;
    }

    //initialize camera quality data
    private void setCameraQualityData() {
        EZVideoQualityInfo fluentInfo = new EZVideoQualityInfo();
        fluentInfo.setVideoLevel(VIDEO_LEVEL_FLUNET.getVideoLevel());
        fluentInfo.setVideoQualityName("流畅");

        EZVideoQualityInfo hdInfo = new EZVideoQualityInfo();
        hdInfo.setVideoLevel(VIDEO_LEVEL_HD.getVideoLevel());
        hdInfo.setVideoQualityName("高清");

        // Only the fluent and HD levels are offered, so the quality panel always shows the one of
        // these two that is not current.
        mQualityInfoList.add(fluentInfo);
        mQualityInfoList.add(hdInfo);
    }

    /**
     * 获取门店摄像头列表
     */
    private void getCameraList() {
        if (mWaitDialog != null) {
            mWaitDialog.setWaitText(getString(mFakeR.getString("realplay_loading")));
            mWaitDialog.show();
        }
        // The camera list is fetched on the pool. A null result or an empty list ends with a toast
        // and the wait dialog dismissed.
        mThreadPool.submit(() -> {
            List<CameraRp.RecordsBean> result = EzvizUtils.getCameraListByShopId(mEZBean.getUrl(), mEZBean.getToken(), mEZBean.getTenantId(), mEZBean.getShopId());
            if (result == null) {
                showGetCameraListError("获取门店摄像头列表失败");
                return;
            }
            if (result.size() == 0) {
                showGetCameraListError("该门店下无摄像头");
                return;
            }
            mCameraInfoList.clear();
            // The full list only grows with addAll and is not cleared, which works because
            // initData runs this loader once.
            mRealCameraList.addAll(result);
            mCameraInfoList.addAll(result);
            // The first camera becomes current. The adapter is notified on the main thread in the
            // post below.
            setCameraInfoValue(result.get(0));

            mHandler.post(() -> {
                cameraAdapter.notifyDataSetChanged();
                dismissWaitDialog();
                updateReplayUI(false);
            });

            // Without a replay timestamp live play starts, but only if the surface already exists.
            // With one, the replay button is tapped in code after DELAY_PLAY_TIME, which also
            // switches the UI to playback.
            if (mEZBean.getReplayTs() <= 0) {
                if (mSurfaceResume) {
                    mHandler.sendEmptyMessageDelayed(MSG_AUTO_START_PLAY, DELAY_PLAY_TIME);
                }
            } else {
                mHandler.postDelayed(() -> {
                    llPlayerReplay.callOnClick();
                }, DELAY_PLAY_TIME);
            }
        });
    }

    private void getUniqueCamera() {
        String deviceCode = mEZBean.getDeviceCode();
        EZCameraInfo info = new EZCameraInfo();
        // The code is serial, then an optional camera number after an underscore. "ABC_2" gives
        // serial ABC and camera 2, and "ABC" alone gives camera 1. A non-numeric suffix makes
        // parseInt throw.
        String[] arr = deviceCode.split("_");
        info.setDeviceSerial(arr[0]);
        info.setCameraNo(arr.length > 1 ? Integer.parseInt(arr[1]) : 1);
        info.setVideoQualityInfos(mQualityInfoList);
        info.setVideoLevel(VIDEO_LEVEL_FLUNET.getVideoLevel());
        mCameraInfo = info;

        // Runs on the main thread already, so these posts only defer the UI refresh. The play or
        // replay choice below follows the same rules as getCameraList.
        mHandler.post(() -> {
            cameraAdapter.notifyDataSetChanged();
            updateReplayUI(false);
        });
        if (mEZBean.getReplayTs() <= 0) {
            if (mSurfaceResume) {
                mHandler.sendEmptyMessageDelayed(MSG_AUTO_START_PLAY, DELAY_PLAY_TIME);
            }
        } else {
            mHandler.postDelayed(() -> {
                llPlayerReplay.callOnClick();
            }, DELAY_PLAY_TIME);
        }
    }

    private void setCameraInfoValue(CameraRp.RecordsBean bean) {
        EZCameraInfo info = new EZCameraInfo();
        // Same code parsing as getUniqueCamera. Each switch builds a fresh EZCameraInfo, so the
        // quality level resets to fluent for every selected camera.
        String[] arr = bean.getCode().split("_");
        info.setCameraName(bean.getName());
        info.setDeviceSerial(arr[0]);
        info.setCameraNo(arr.length > 1 ? Integer.parseInt(arr[1]) : 1);
        info.setVideoQualityInfos(mQualityInfoList);
        info.setVideoLevel(VIDEO_LEVEL_FLUNET.getVideoLevel());
        mCameraInfo = info;
    }

    private void showGetCameraListError(String msg) {
        // Called from the pool thread, so the dialog and toast are posted to the main thread.
        mHandler.post(() -> {
            dismissWaitDialog();
            Utils.showToast(PlayerActivity.this, msg);
        });
    }

    /**
     * Packs the shop and image URLs into the result and finishes. With no device code in the bean,
     * the first camera of the full, unfiltered list supplies one, and none is set if that list is
     * empty.
     */
    private void goWeb(ArrayList<String> imgs) {
        Intent intent = new Intent();
        ResultBean bean = new ResultBean();
        bean.setShopId(mEZBean.getShopId());
        bean.setShopName(mEZBean.getShopName());
        bean.setImages(imgs);
        if (TextUtils.isEmpty(mEZBean.getDeviceCode())) {
            if (mRealCameraList.size() > 0)
                bean.setDeviceCode(mRealCameraList.get(0).getCode());
        } else {
            bean.setDeviceCode(mEZBean.getDeviceCode());
        }
        intent.putExtra(RESULT_BEAN, bean);
        setResult(RESULT_CODE, intent);
        PlayerActivity.this.finish();
    }

    /**
     * @Description: 开始播放
     */
    private void startPlay() {
        Log.d(TAG, "startRealPlay");
        // Loading (1) and playing (3) ignore a second start. Stopped, initial and paused states go
        // on.
        if (mStatus == 1 || mStatus == 3) {
            return;
        }

        if (!ConnectionDetector.isNetworkAvailable(this)) {
            setPlayFailUI(getString(mFakeR.getString("realplay_play_fail_becauseof_network")));
            return;
        }

        if (mCameraInfo == null) {
            Utils.showToast(this, "未获取到相关摄像头信息");
            return;
        }

        // Status becomes 1 before the players are created, so repeated auto-start messages or taps
        // return at the guard above.
        mStatus = 1;
        startLoading();
        btnPlayerPlay.setImageResource(mFakeR.getDrawable("ic_player_play"));
        // Two players are created for the same camera: mEzPlayer carries video and sound,
        // mEzTalkPlayer carries voice talk. Both must exist, or nothing further is started. The
        // pair of an earlier start is released first.
        if (mEzPlayer != null) {
            mEzPlayer.release();
        }
        if (mEzTalkPlayer != null) {
            mEzTalkPlayer.release();
        }
        mEzPlayer = EZOpenSDK.getInstance().createPlayer(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
        mEzTalkPlayer = EZOpenSDK.getInstance().createPlayer(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
        if (mEzPlayer == null || mEzTalkPlayer == null) {
            return;
        }

        // Both players report through mHandler, so their messages reach WorkHandler.
        mEzPlayer.setHandler(mHandler);
        mEzTalkPlayer.setHandler(mHandler);

        // The holder is null when the surface does not exist yet. surfaceCreated then passes the
        // new holder.
        mEzPlayer.setSurfaceHold(mSfHolder);
        mEzPlayer.startRealPlay();
        updateVideoLevel();
        //上报播放数据
        mThreadPool.submit(() -> {
            HashMap<String, Object> root = new HashMap<>();
            HashMap<String, Object> param = new HashMap<>();
            param.put("shopId", mEZBean.getShopId());
            param.put("cameraCode", String.format("%s_%s", mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo()));
            param.put("mode", "play");
            param.put("platform", "android");
            param.put("version", Build.VERSION.SDK_INT);
            param.put("brand", String.format("%s_%s", Build.BRAND, Build.MODEL));

            root.put("title", "播放监控");
            root.put("params", param);
            EzvizUtils.uploadLog(mEZBean.getUrl(), mEZBean.getToken(), mEZBean.getTenantId(), root);
        });
    }

    private void stopPlay() {
        if (mEzPlayer != null) {
            mEzPlayer.stopRealPlay();
        }

        // Stopping also cancels a pending auto-start, so a camera switch or quality change
        // followed by a manual stop does not restart later.
        mHandler.removeMessages(MSG_AUTO_START_PLAY);
        btnPlayerPlay.setImageResource(mFakeR.getDrawable("ic_player_play"));
        mStatus = 2;
        stopLoading();
    }

    private void startLoading() {
        rlLoading.setVisibility(View.VISIBLE);
        tvLoadingTips.setVisibility(View.INVISIBLE);
        viewLoading.setVisibility(View.VISIBLE);
        tvLoadingProgress.setVisibility(View.VISIBLE);
        updateLoadingProgress(0);
    }

    private void stopLoading() {
        rlLoading.setVisibility(View.INVISIBLE);
        updateLoadingProgress(0);
    }

    private void updateLoadingProgress(final int loadingProgress) {
        Random random = new Random();
        // The displayed percentage is the given base plus a random 0 to 19, so base 40 shows
        // between 40% and 59%.
        tvLoadingProgress.setText(String.format("%d%%", loadingProgress + random.nextInt(20)));
    }

    private void setPlayFailUI(final String tip) {
        rlLoading.setVisibility(View.VISIBLE);
        tvLoadingTips.setVisibility(View.VISIBLE);
        viewLoading.setVisibility(View.INVISIBLE);
        tvLoadingProgress.setVisibility(View.INVISIBLE);
        tvLoadingTips.setText(tip);
    }

    private void setPlaySuccessUI() {
        LogUtil.d(TAG, "handlePlaySuccess");
        // Triggered by message 102. The saved mute choice is applied to the newly created player.
        mStatus = 3;
        updateSound();
        stopLoading();
        btnPlayerPlay.setImageResource(mFakeR.getDrawable("ic_player_pause"));
    }

    private void handlePlayFail(Object msgObj) {
        int errorCode = 0;
        // A null object leaves errorCode 0, which falls to the default tip.
        if (null != msgObj) {
            ErrorInfo errorInfo = (ErrorInfo) msgObj;
            errorCode = errorInfo.errorCode;
            LogUtil.d(TAG, "handlePlayFail:" + errorInfo.errorCode);
        }

        stopPlay();

        LogUtil.i(TAG, "updateRealPlayFailUI: errorCode:" + errorCode);

        String errorTip = null;
        // Codes 400035 and 400036 leave errorTip null, so the fail overlay shows no text. Code
        // 400902 finishes the activity without showing the overlay.
        switch (errorCode) {
            case 380045:
                errorTip = getString(mFakeR.getString("remoteplayback_over_link"));
                break;
            case 400034:
                errorTip = getString(mFakeR.getString("realplay_fail_connect_device"));
                break;
            case 400035:
            case 400036:
                break;
            case 400901:
                if (mCameraInfo != null) {
                    mCameraInfo.setIsShared(0);
                }
                errorTip = getString(mFakeR.getString("realplay_fail_device_not_exist"));
                break;
            case 400902:
                finish();
                return;
            case 400903:
                errorTip = "请在萤石客户端关闭终端绑定 Please close the terminal binding on the fluorite client";
                break;
            default:
                errorTip = Utils.getErrorTip(PlayerActivity.this, mFakeR.getString("realplay_play_fail"), errorCode);
                break;
        }
        setPlayFailUI(errorTip);
    }

    private void dismissWaitDialog() {
        // Checks isShowing so callers can dismiss unconditionally even when the dialog never
        // opened.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.setWaitText(null);
            mWaitDialog.dismiss();
        }
    }

    /**
     * @Description: 音量设置，直接调用EZOpenSDK中的接口即可
     */
    private void updateSound() {
        // UI显示
        if (mIsCloseSound) {
            btnPlayerVoice.setImageResource(mFakeR.getDrawable("ic_player_voice_off"));
        } else {
            btnPlayerVoice.setImageResource(mFakeR.getDrawable("ic_player_voice"));
        }

        if (mEzPlayer != null) {
            if (mIsCloseSound) {
                mEzPlayer.closeSound();
            } else {
                mEzPlayer.openSound();
            }
        }
    }

    private void updateVideoLevel() {
        if (null == mCameraInfo || null == mEzPlayer) {
            return;
        }

        // The label follows the camera info's level, which setQualityMode updates before message
        // 105 calls this.
        EZConstants.EZVideoLevel videoLevel = mCameraInfo.getVideoLevel();
        if (videoLevel.getVideoLevel() == VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            btnPlayerQuality.setText(mFakeR.getString("quality_fluent"));
        } else if (videoLevel.getVideoLevel() == VIDEO_LEVEL_BALANCED.getVideoLevel()) {
            btnPlayerQuality.setText(mFakeR.getString("quality_balanced"));
        } else if (videoLevel.getVideoLevel() == VIDEO_LEVEL_HD.getVideoLevel()) {
            btnPlayerQuality.setText(mFakeR.getString("quality_hd"));
        } else if (videoLevel.getVideoLevel() == VIDEO_LEVEL_SUPERCLEAR.getVideoLevel()) {
            btnPlayerQuality.setText(mFakeR.getString("quality_super_hd"));
        } else {
            btnPlayerQuality.setText("unknown");
        }
    }

    private void showQualityList() {
        if (mEzPlayer == null) {
            Utils.showToast(PlayerActivity.this, "播放器还未初始化");
            return;
        }
        // A camera needs more than one quality entry before the panel opens. With the two-entry
        // shared list it always opens.
        if (mCameraInfo.getVideoQualityInfos() == null || mCameraInfo.getVideoQualityInfos().size() <= 1) {
            Utils.showToast(PlayerActivity.this, "本摄像头不可切换清晰度");
            return;
        }
        tvQualitySuperHD.setVisibility(View.GONE);
        tvQualityHD.setVisibility(View.GONE);
        tvQualityBalance.setVisibility(View.GONE);
        tvQualityFluent.setVisibility(View.GONE);

        // Each level of the camera except the current one gets its option shown. Levels 0 to 3 map
        // to fluent, balanced, HD and super clear.
        for (EZVideoQualityInfo qualityInfo : mCameraInfo.getVideoQualityInfos()) {
            if (mCameraInfo.getVideoLevel().getVideoLevel() == qualityInfo.getVideoLevel()) {
                continue;
            }
            switch (qualityInfo.getVideoLevel()) {
                case 0:
                    tvQualityFluent.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tvQualityBalance.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tvQualityHD.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tvQualitySuperHD.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }
        // The same button toggles the panel, so a second tap hides it after the options are
        // rebuilt.
        mIsShowQuality = !mIsShowQuality;
        llQuality.setVisibility(mIsShowQuality ? View.VISIBLE : View.INVISIBLE);
    }

    private void setQualityMode(final EZConstants.EZVideoLevel qualityMode) {
        if (!ConnectionDetector.isNetworkAvailable(PlayerActivity.this)) {
            Utils.showToast(PlayerActivity.this, mFakeR.getString("realplay_set_fail_network"));
            return;
        }
        if (mEzPlayer != null) {
            mWaitDialog.setWaitText(getString(mFakeR.getString("setting_video_level")));
            mWaitDialog.show();

            // The level is set on the pool because the SDK call reaches the network. Message 105
            // then stops live play and restarts it so the new level applies, and 106 only closes
            // the panel and dialog.
            mThreadPool.execute(() -> {
                try {
                    EZOpenSDK.getInstance().setVideoLevel(
                            mCameraInfo.getDeviceSerial(), mCameraInfo
                                    .getCameraNo(), qualityMode.getVideoLevel());
                    mCameraInfo.setVideoLevel(qualityMode.getVideoLevel());
                    // 设置清晰度成功
                    mHandler.sendEmptyMessage(105);
                } catch (BaseException e) {
                    Log.i(TAG, e.getMessage(), e);
                    // 设置清晰度失败
                    mHandler.sendEmptyMessage(106);
                }
            });

        }
    }

    private void showSelectTalk() {
        View view = LayoutInflater.from(this).inflate(mFakeR.getLayout("dialog_select_talk"), null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        Button nvrTalk = view.findViewById(mFakeR.getId("select_nvr_talk"));
        Button ipcTalk = view.findViewById(mFakeR.getId("select_ipc_talk"));
        dialog.show();
        // The NVR button passes true and the IPC button false as the device talk-back argument.
        nvrTalk.setOnClickListener(v -> {
            startVoiceTalk(true);
            dialog.dismiss();
        });
        ipcTalk.setOnClickListener(v -> {
            startVoiceTalk(false);
            dialog.dismiss();
        });
    }

    private void startVoiceTalk(boolean isDeviceTalkBack) {
        LogUtil.d(TAG, "startVoiceTalk");
        if (mEzPlayer == null || mEzTalkPlayer == null) {
            Utils.showToast(PlayerActivity.this, "播放器还未初始化");
            return;
        }

        // Talk needs live play running (status 3) and both players created by startPlay.
        if (mStatus != 3) {
            Utils.showToast(PlayerActivity.this, "播放器还未初始化完成");
            return;
        }

        if (mCameraInfo == null) {
            return;
        }

        if (mWaitDialog != null) {
            mWaitDialog.setWaitText("对讲开启中...");
            mWaitDialog.show();
        }

        // Messages 113 and 114 dismiss the wait dialog. mIsTalk is set at once, so other buttons
        // are blocked until 114 or 115 runs hideVoiceTalkUI.
        mEzTalkPlayer.startVoiceTalk(isDeviceTalkBack);
        mIsTalk = true;
    }

    private void stopVoiceTalk() {
        // The talk UI is not hidden here. It is hidden when the talk-ended message 115 arrives.
        mEzTalkPlayer.stopVoiceTalk();
        updateSound();
    }

    private void showVoiceTalkUI(boolean isOpenVoiceTalk, ErrorInfo errorInfo) {
        // errorInfo is read only on failure. The success path from message 113 passes null.
        if (isOpenVoiceTalk) {
            rlPlayerTalk.setVisibility(View.VISIBLE);
            viewTalkRing.setMinRadiusAndDistance(142.0F, 66);
        } else {
            hideVoiceTalkUI();
            switch (errorInfo.errorCode) {
                case 360001:
                case 360002:
                case 361001:
                case 361002:
                    Utils.showToast(this, mFakeR.getString("realplay_play_talkback_request_timeout"), errorInfo.errorCode);
                    break;
                case 382101:
                case 382102:
                case 382103:
                    Utils.showToast(this, mFakeR.getString("realplay_play_talkback_network_exception"), errorInfo.errorCode);
                    break;
                case 400901:
                    Utils.showToast(this, mFakeR.getString("realplay_fail_device_not_exist"));
                    break;
                case 400904:
                    Utils.showToast(this, mFakeR.getString("realplay_play_talkback_fail_ison"));
                    break;
                case 400905:
                    Utils.showToast(this, mFakeR.getString("realplay_play_talkback_fail_privacy"));
                    break;
                case 510000:
                    Utils.showToast(this, mFakeR.getString("device_no_support_talkback"), errorInfo.errorCode);
                    break;
                default:
                    Utils.showToast(this, mFakeR.getString("realplay_play_talkback_fail"), errorInfo.errorCode);
                    break;
            }
        }

    }

    private void hideVoiceTalkUI() {
        rlPlayerTalk.setVisibility(View.GONE);
        mIsTalk = false;
    }

    private void ptzOption(final EZPTZCommand command, final EZPTZAction action) {
        // The command runs on the pool at speed 1. Errors show a toast only for START, so a
        // failing STOP on release is only logged.
        mThreadPool.submit(() -> {
            boolean ptzResult = false;
            String errorMessage = null;
            int errorCode = 0;
            try {
                ptzResult = EZOpenSDK.getInstance()
                        .controlPTZ(mCameraInfo.getDeviceSerial(),
                                mCameraInfo.getCameraNo(), command,
                                action, 1);
            } catch (BaseException e) {
                errorCode = e.getErrorCode();
                errorMessage = e.getMessage();
                LogUtil.e(TAG, String.format("code:%d,msg:%s,info:%s", errorCode, errorMessage, e.getErrorInfo().toString()));
            }
            if (errorCode != 0 && !TextUtils.isEmpty(errorMessage) && action.getAction().equals(EZPTZActionSTART.getAction())) {
                int finalErrorCode = errorCode;
                String finalErrorMessage = errorMessage;
                // A failed START shows "(code)message" built from the exception.
                mHandler.post(() -> Utils.showToast(this, String.format("(%d)%s", finalErrorCode, finalErrorMessage)));
            }
            LogUtil.i(TAG,
                    "controlPTZ ptzCtrl result: " + ptzResult + ",command:" + command.getCommand() + ",action:" + action.getAction());
        });
    }

    /**
     * 抓图
     */
    private void startScreenshot() {
        if (mEzPlayer == null) {
            Utils.showToast(PlayerActivity.this, "播放器还未初始化");
            return;
        }
        // The status that must be playing (3) depends on the mode: mStatusReplay in playback,
        // mStatus in live.
        if (mIsReplay) {
            if (mStatusReplay != 3) {
                Utils.showToast(this, "播放器还未初始化完成");
                return;
            }
        } else {
            if (mStatus != 3) {
                Utils.showToast(this, "播放器还未初始化完成");
                return;
            }
        }

        // Uploading needs the server URL, token, tenant and storage prefix. Without any of them no
        // capture is taken.
        if (TextUtils.isEmpty(mEZBean.getUrl())
                || TextUtils.isEmpty(mEZBean.getToken())
                || TextUtils.isEmpty(mEZBean.getTenantId())
                || TextUtils.isEmpty(mEZBean.getPrefix())
        ) {
            Utils.showToast(this, "截图失败，华为云桶参数不能为空");
            return;
        }

        if (mWaitDialog != null) {
            mWaitDialog.setWaitText(getString(mFakeR.getString("screen_shot_now")));
            mWaitDialog.show();
        }
        // Capture, encoding and upload run off the main thread. The outcome comes back as the
        // handler's EzvizUtils.MSG_UPLOAD_* messages, which also close the wait dialog.
        mThreadPool.submit(() -> {
            // The frame is encoded as PNG at full quality and uploaded under the current
            // millisecond time as its name. The upload reports through mHandler, and the bitmap is
            // recycled once uploadFile returns.
            Bitmap bitmap = mEzPlayer.capturePicture();
            if (null != bitmap) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                InputStream is = new ByteArrayInputStream(out.toByteArray());
                EzvizUtils.uploadFile(mHandler, System.currentTimeMillis() + ".png", is, mEZBean.getUrl(), mEZBean.getToken(), mEZBean.getTenantId(), mEZBean.getPrefix());
                bitmap.recycle();
                try {
                    out.close();
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                // A failed capture never reaches upload, so the dialog is closed here instead of
                // by an upload message.
                mHandler.post(() -> {
                    dismissWaitDialog();
                    Utils.showToast(this, "截图失败");
                });
            }
        });
    }

    /**
     * 切换UI
     */
    private void updateReplayUI(boolean isReplay) {
        // Playback mode shows the date picker label, progress bar and record list and hides
        // search. The list label appears only when files were found.
        if (isReplay) {
            tvPlayerReplay.setText("直播");
            tvReplayDate.setVisibility(View.VISIBLE);
            llPlayerProgress.setVisibility(View.VISIBLE);
            rclvPlayer.setAdapter(replayAdapter);
            replayAdapter.notifyDataSetChanged();
            tvListName.setText("回放片段");
            etSearch.setVisibility(View.INVISIBLE);
            if (mRecordFileList.size() > 0) {
                tvListName.setVisibility(View.VISIBLE);
            } else {
                tvListName.setVisibility(View.INVISIBLE);
            }
        } else {
            tvPlayerReplay.setText("回放");
            tvReplayDate.setVisibility(View.GONE);
            llPlayerProgress.setVisibility(View.INVISIBLE);
            rclvPlayer.setAdapter(cameraAdapter);
            cameraAdapter.notifyDataSetChanged();
            // Scrolls back to the selected camera only when its position still exists in the
            // possibly filtered list.
            if (mCameraInfoList.size() > 0) {
                if (mCameraInfoList.size() > cameraAdapter.getCurrentPosition()) {
                    rclvPlayer.scrollToPosition(cameraAdapter.getCurrentPosition());
                }
            }
            tvListName.setText("监控位");
            if (mCameraInfoList.size() > 0) {
                tvListName.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.VISIBLE);
            } else {
                tvListName.setVisibility(View.INVISIBLE);
                etSearch.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 播放回放
     */
    private void startReplay(final Date queryDate) {
        if (mCameraInfo == null) {
            Utils.showToast(PlayerActivity.this, "未获取到相关摄像头信息");
            return;
        }
        // Resets playback status and stops both live play and playback before the search, so only
        // one stream runs.
        mStatusReplay = 0;
        if (mWaitDialog != null) {
            mWaitDialog.setWaitText(getString(mFakeR.getString("realplay_loading")));
            mWaitDialog.show();
        }
        tvReplayDate.setText(Utils.date2String(queryDate));
        stopPlay();
        stopReplay();
        mThreadPool.submit(() -> {

            Date dateBegin = DateTimeUtil.beginDate(queryDate);
            Date dateEnd = DateTimeUtil.endDate(queryDate);

            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.setTime(dateBegin);
            endDate.setTime(dateEnd);

            // The day is bounded by 00:00:00 and 23:59:59, so the search covers the whole calendar
            // day of queryDate whatever its time of day.
            startDate.set(Calendar.HOUR_OF_DAY, 0); // 把日期设置为当天0点
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
            boolean isSkipToReplayTs = false;
            try {
                List<EZDeviceRecordFile> list = EZOpenSDK.getInstance().searchRecordFileFromDevice(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo(),
                        startDate, endDate, EZVideoRecordType.EZ_VIDEO_RECORD_TYPE_ALL);
                // The first file is the default. With a replay timestamp, the first file whose
                // start and stop include it, both ends inclusive, is chosen and played from that
                // point. For a file from 1000000 to 2800000 ms, a timestamp of 2000000 matches.
                if (list.size() > 0) {
                    mCurrentRecordFile = list.get(0);
                    replayAdapter.setCurrentPosition(0);
                    if (mEZBean.getReplayTs() > 0) {
                        for (EZDeviceRecordFile file : list) {
                            if (mEZBean.getReplayTs() >= file.getStartTime().getTimeInMillis() && mEZBean.getReplayTs() <= file.getStopTime().getTimeInMillis()) {
                                mCurrentRecordFile = file;
                                replayAdapter.setCurrentPosition(list.indexOf(mCurrentRecordFile));
                                isSkipToReplayTs = true;
                                break;
                            }
                        }
                    }
                }
                boolean finalIsSkipToReplayTs = isSkipToReplayTs;
                // The list is replaced and playback started on the main thread. The finally post
                // is queued after this one, so the dialog closes after the list update.
                mHandler.post(() -> {
                    mRecordFileList.clear();
                    mRecordFileList.addAll(list);
                    replayAdapter.notifyDataSetChanged();
                    if (mRecordFileList.size() > 0) {
                        rclvPlayer.scrollToPosition(mRecordFileList.indexOf(mCurrentRecordFile));
                        startPlayRecord(mCurrentRecordFile, finalIsSkipToReplayTs);
                        tvListName.setVisibility(View.VISIBLE);
                    } else {
                        Utils.showToast(this, "未获取到回放视频");
                        tvListName.setVisibility(View.INVISIBLE);
                    }
                    updateReplayUI(true);
                });
            } catch (BaseException e) {
                Log.e(TAG, e.getMessage(), e);
                mHandler.post(() -> Utils.showToast(PlayerActivity.this, "未获取到回放视频"));
            } finally {
                mHandler.post(() -> dismissWaitDialog());
            }
        });
    }

    private void startPlayRecord(EZDeviceRecordFile recordFile, boolean isSkipToReplayTs) {
        // Playback may start before live play ever created a player, as with the simulated replay
        // click, so one is created and attached here.
        if (null == mEzPlayer) {
            mEzPlayer = EZOpenSDK.getInstance().createPlayer(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
            if (null == mEzPlayer) {
                return;
            }
            mEzPlayer.setHandler(mHandler);
            mEzPlayer.setSurfaceHold(mSfHolder);
        }
        if (mEzPlayer != null) {
            if (isSkipToReplayTs) {
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(new Date(mEZBean.getReplayTs()));
                mEzPlayer.startPlayback(startTime, recordFile.getStopTime());
            } else {
                mEzPlayer.startPlayback(recordFile.getStartTime(), recordFile.getStopTime());
            }
        }
        long offsetTime = 0;
        if (isSkipToReplayTs) {
            // For a file from 0 to 600000 ms and a timestamp of 150000, the offset is 150000. The
            // label then shows 150 seconds and the bar starts at 150000 * 1000 / 600000 = 250.
            offsetTime = mEZBean.getReplayTs() - recordFile.getStartTime().getTimeInMillis();
        }
        long allTime = recordFile.getStopTime().getTimeInMillis() - recordFile.getStartTime().getTimeInMillis();
        int second = (int) (offsetTime / 1000);
        tvTimeStart.setText(EzvizUtils.convToUIDuration(second));
        second = (int) (allTime / 1000);
        tvTimeEnd.setText(EzvizUtils.convToUIDuration(second));
        sbPlayer.setMax(progressMax);
        sbPlayer.setProgress(isSkipToReplayTs ? (int) (offsetTime * progressMax / allTime) : 0);
        // The loading overlay stays until playback success (205) calls stopLoading.
        startLoading();

        // The file's times are formatted here on the main thread: the formatter is shared and the
        // pool runs log tasks side by side.
        String fileTime = String.format("%s_%s", dateFormat.format(recordFile.getStartTime().getTime()), dateFormat.format(recordFile.getStopTime().getTime()));
        //上报播放数据
        mThreadPool.submit(() -> {
            HashMap<String, Object> root = new HashMap<>();
            HashMap<String, Object> param = new HashMap<>();
            param.put("shopId", mEZBean.getShopId());
            param.put("cameraCode", String.format("%s_%s", mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo()));
            param.put("mode", "replay");
            param.put("fileTime", fileTime);
            param.put("platform", "android");
            param.put("version", Build.VERSION.SDK_INT);
            param.put("brand", String.format("%s_%s", Build.BRAND, Build.MODEL));

            root.put("title", "监控回放");
            root.put("params", param);
            EzvizUtils.uploadLog(mEZBean.getUrl(), mEZBean.getToken(), mEZBean.getTenantId(), root);
        });
    }

    private void stopReplay() {
        // Cancels the progress task first so it stops moving the bar. Status becomes stopped only
        // when a player exists.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mEzPlayer != null) {
            mEzPlayer.stopPlayback();
            mStatusReplay = 2;
        }
        btnPlayerPlay.setImageResource(mFakeR.getDrawable("ic_player_play"));
    }

    private void pauseReplay() {
        if (mEzPlayer != null) {
            mEzPlayer.pausePlayback();
            mStatusReplay = 4;
        }
        btnPlayerPlay.setImageResource(mFakeR.getDrawable("ic_player_play"));
    }

    private void resumeReplay() {
        if (mEzPlayer != null) {
            mEzPlayer.resumePlayback();
            mStatusReplay = 3;
        }
        btnPlayerPlay.setImageResource(mFakeR.getDrawable("ic_player_pause"));
    }

    public class WorkHandler extends Handler {
        /**
         * A weak reference, so messages still queued after the activity is gone are dropped
         * instead of touching it.
         */
        private final WeakReference<PlayerActivity> weakReference;

        WorkHandler(PlayerActivity playerActivity) {
            weakReference = new WeakReference<>(playerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            Log.i(TAG, "msg.what=" + msg.what);
            // Numbered cases are SDK player events, except MSG_AUTO_START_PLAY and the EzvizUtils
            // upload results. Cases 100 and 125 to 127 only raise the fake loading percentage.
            switch (msg.what) {
                case 100:// 开始准备播放
                    activity.updateLoadingProgress(20);
                    break;
                case 102:// 直播成功
                    activity.setPlaySuccessUI();
                    break;
                case 103:// 直播失败
                    activity.handlePlayFail(msg.obj);
                    break;
                case 105:// 设置清晰度成功
                    activity.llQuality.setVisibility(View.INVISIBLE);
                    activity.mIsShowQuality = false;
                    activity.updateVideoLevel();
                    activity.dismissWaitDialog();
                    // The stream restarts after DELAY_PLAY_TIME so the newly set quality level
                    // takes effect.
                    activity.stopPlay();
                    sendEmptyMessageDelayed(MSG_AUTO_START_PLAY, DELAY_PLAY_TIME);
                    break;
                case 106:// 设置清晰度失败
                    activity.mIsShowQuality = false;
                    activity.llQuality.setVisibility(View.INVISIBLE);
                    activity.dismissWaitDialog();
                    break;
                case 113:// 对讲开启成功
                    activity.dismissWaitDialog();
                    activity.showVoiceTalkUI(true, null);
                    break;
                case 114:// 对讲开启失败
                    activity.dismissWaitDialog();
                    ErrorInfo info = (ErrorInfo) msg.obj;
                    activity.showVoiceTalkUI(false, info);
                    break;
                case 115:// 对讲结束
                    activity.hideVoiceTalkUI();
                    break;
                case 125:
                    activity.updateLoadingProgress(40);
                    break;
                case 126:
                    activity.updateLoadingProgress(60);
                    break;
                case 127:
                    activity.updateLoadingProgress(80);
                    break;
                case 134:// 视频尺寸变化，格式为 宽:高
                    // The object is "width:height", for example "1920:1080". Anything not split
                    // into two parts is ignored.
                    String ratio = (String) msg.obj;
                    if (ratio != null) {
                        String[] ratios = ratio.split(":");
                        if (ratios.length == 2) {
                            activity.mVideoWidth = Integer.parseInt(ratios[0]);
                            activity.mVideoHeight = Integer.parseInt(ratios[1]);
                        }
                    }
                    break;
                case 201:// 回放结束
                    Log.d(TAG, "MSG_REMOTEPLAYBACK_PLAY_FINISH");
                    activity.setReplayOverUI();
                    break;
                case MSG_AUTO_START_PLAY:
                    // Removes duplicate queued starts so several triggers lead to one startPlay.
                    removeMessages(MSG_AUTO_START_PLAY);
                    activity.startPlay();
                    break;
                case 205:// 回放成功
                    activity.setRePlaySuccessUI();
                    break;
                case 206:// 回放失败
                    activity.handleRePlayFail(msg.obj);
                    break;
                case 221:// 回放停止
                    activity.handleRePlayStop();
                    break;
                case EzvizUtils.MSG_UPLOAD_SUCCESS:
                    String image = (String) msg.obj;
                    Log.d(TAG, "UPLOAD SUCCESS URL:" + image);
                    // The new URL is added and the strip shown. If the tap came from the check
                    // button, mIsNeedCheck sends the list, now holding this image, straight back
                    // to the caller.
                    activity.mFileList.add(image);
                    if (activity.mFileList.size() > 0) {
                        activity.llPlayerFile.setVisibility(View.VISIBLE);
                    }
                    activity.fileAdapter.notifyDataSetChanged();
                    activity.dismissWaitDialog();
                    if (activity.mIsNeedCheck) {
                        activity.goWeb((ArrayList<String>) activity.mFileList);
                    }
                    break;
                case EzvizUtils.MSG_UPLOAD_FAILED:
                    activity.dismissWaitDialog();
                    Utils.showToast(activity, "上传文件失败");
                    break;
                case EzvizUtils.MSG_GET_HW_TOKEN_FAILED:
                    activity.dismissWaitDialog();
                    Utils.showToast(activity, "获取华为云桶秘钥失败");
                    break;
                // Treated like the end of playback: it stops and resets the progress display.
                case 380061:
                    Log.d(TAG, "ERROR_CAS_RECORD_SEARCH_START_TIME_ERROR");
                    activity.setReplayOverUI();
                    break;
                default:
                    break;
            }
        }
    }

    /////////回放
    private void showDatePicker() {
        // Opens on today. The dialog gets no date listener because the positive button is replaced
        // below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        DatePickerDialog dialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCancelable(true);
        dialog.setTitle("日期");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialogInterface, which) -> {
            DatePicker datePicker = null;
            // 通过反射获取对话框中的DatePicker
            Field[] fields = dialogInterface.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getName().equals("mDatePicker")) {
                    try {
                        datePicker = (DatePicker) field.get(dialogInterface);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (datePicker != null) {
                datePicker.clearFocus();
                // Only year, month and day are taken. The time of day stays at the current time,
                // which startReplay then widens to the full day.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, datePicker.getYear());
                c.set(Calendar.MONTH, datePicker.getMonth());
                c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                startReplay(c.getTime());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialogInterface, which) -> {
            LogUtil.d("Picker", "Cancel!");
            if (!PlayerActivity.this.isFinishing()) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    private void setReplayOverUI() {
        // Stops playback and resets both time labels and the bar to zero.
        stopReplay();
        tvTimeStart.setText(EzvizUtils.convToUIDuration(0));
        tvTimeEnd.setText(EzvizUtils.convToUIDuration(0));
        sbPlayer.setProgress(0);
    }

    private void setRePlaySuccessUI() {
        LogUtil.d(TAG, "setRePlaySuccessUI");
        mStatusReplay = 3;
        updateSound();
        stopLoading();
        btnPlayerPlay.setImageResource(mFakeR.getDrawable("ic_player_pause"));

        // The same Timer is reused for every playback. Only the task is replaced, and the old one
        // is cancelled first.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        // 每秒按OSD时间刷新回放进度
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread posts the update to the main thread. The OSD time minus the
                // file start gives elapsed time, so 90000 ms into a 600000 ms file shows 90
                // seconds and progress 150.
                mHandler.post(() -> {
                    if (null != mCurrentRecordFile && mEzPlayer != null && null != mEzPlayer.getOSDTime()) {
                        long osdTime = mEzPlayer.getOSDTime().getTimeInMillis();
                        osdTime = osdTime - mCurrentRecordFile.getStartTime().getTimeInMillis();
                        long allTime = mCurrentRecordFile.getStopTime().getTimeInMillis() - mCurrentRecordFile.getStartTime().getTimeInMillis();
                        int second = (int) (osdTime / 1000);
                        tvTimeStart.setText(EzvizUtils.convToUIDuration(second));
                        sbPlayer.setProgress((int) (osdTime * progressMax / allTime));
                    }
                });
            }
        };
        // First run after one second, then every second until stopReplay cancels the task.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void handleRePlayStop() {
        Log.d(TAG, "stop playback success");
    }

    private void handleRePlayFail(Object msgObj) {
        final ErrorInfo errorInfo = (ErrorInfo) msgObj;
        // A missing error object is ignored, and playback is not stopped in that case.
        if (errorInfo == null) {
            return;
        }
        stopReplay();
        Log.d(TAG, "handlePlayFail. Playback failed. error info is " + errorInfo);

        int errorCode = errorInfo.errorCode;
        String msg;
        switch (errorCode) {
            // These codes stop playback without a message or fail overlay.
            case 400035:
            case 400036:
            case 400902:
                return;
            case 380209:
                msg = getString(mFakeR.getString("remoteplayback_connect_server_error"));
                break;
            case 2004:
                msg = getString(mFakeR.getString("realplay_fail_connect_device"));
                break;
            case 400003:
                msg = getString(mFakeR.getString("camera_not_online"));
                break;
            default:
                msg = String.format("%s(%s)",
                        getString(mFakeR.getString("remoteplayback_fail")), errorCode);
                break;
        }
        // These four codes always show the same connection message, replacing whatever the switch
        // chose. For example, 380045 falls through to the default text and is then overwritten.
        if (errorCode == 381102 || errorCode == 400901 || errorCode == 380121 || errorCode == 380045) {
            msg = "设备连接错误";
        }
        Utils.showToast(this, msg);
        setPlayFailUI(msg);
    }
}

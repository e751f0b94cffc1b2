/*
 * Runs a home training session that is split into groups. It fetches the plan's GIF, music and
 * video list, uses the greenDAO Resources table and a download service to make sure each file is
 * on local storage, then drives a 4000 ms countdown followed by a timed group on each press of the
 * play button. The flags start, first and canStrat, together with count and xs, form the session
 * state. The click handler, start(), record(), startInverse(), disposableInverse() and onPause()
 * all read and change that state, so a change to one path means checking the others. Each finished
 * group advances frequency, recolours its dot in the horizontal list and updates the "n/total"
 * label until frequency equals mGroupId, and submitting posts the elapsed time, location and
 * uploaded video URL before the result screen opens.
 */
package com.brivoro.data.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.brivoro.data.R
import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.body.ExerciseResultBody
import com.brivoro.data.api.schedulers.SchedulerProvider
import com.brivoro.data.api.setting.ResponseHandler
import com.brivoro.data.api.setting.ResponseTransformer
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.base.annations.LayoutResAnnation
import com.brivoro.data.context.PreferencesManager
import com.brivoro.data.context.UserManager
import com.brivoro.data.data.ExercisePlanDetails
import com.brivoro.data.data.GifRes
import com.brivoro.data.data.MusiceRes
import com.brivoro.data.data.TrainData
import com.brivoro.data.entitiy.Resources
import com.brivoro.data.greendao.ResourcesDao
import com.brivoro.data.library.alertview.AlertView
import com.brivoro.data.library.alertview.OnItemClickListener
import com.brivoro.data.service.down.DownLoadService
import com.brivoro.data.ui.adapter.TrainAdapter
import com.brivoro.data.ui.pagemanager.MyPageListener
import com.brivoro.data.ui.pagemanager.MyPageManager
import com.brivoro.data.utils.NetworkState
import com.brivoro.data.utils.StringUtils
import com.brivoro.data.utils.events.UICallbackEvent
import com.brivoro.data.utils.extension.intervalRangeMS
import com.brivoro.data.widget.DividerItemDecoration
import com.brivoro.data.widget.DownloadResourcesDialog
import com.brivoro.data.widget.MyDialog
import com.brivoro.data.widget.OnDownloadListener

import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_home_train.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pl.droidsonroids.gif.GifDrawable

/**
 * All session state lives in mutable fields. start is true whenever the button shows play, first
 * is true until the current group's countdown has finished, and canStrat is true until that
 * countdown completes, so together they tell the click handler whether to run, resume or pause the
 * countdown or the group timer.
 */
@LayoutResAnnation(R.layout.activity_home_train)
class HomeTrainActivity : BrivoroActivity() {
    /**训练组数 */
    var mGroupId: Int? = null
    /**儿童id */
    private var mChildrenId: Long? = null
    /**训练计划id */
    private var mPlanId: Int? = null
    /**
     * True while the current group is still in its countdown phase; the countdown's completion
     * sets it false and the end of a group timer sets it back to true.
     */
    var first = true
    /**
     * Number of groups finished so far, which is also the index in trainList of the group being
     * trained; it only grows, by one per finished group.
     */
    var frequency: Int = 0
    /**gif对象 */
    var gifFromFile: GifDrawable? = null
    /**
     * Remaining milliseconds of the current group, passed to intervalRangeMS as its range; it is
     * reset to playGifTime after each group and replaced by xs when paused.
     */
    var count: Long = 0
    /** 每组的动画的总时长 */
    var playGifTime: Long? = null
    /**用于暂停计时器发射的位置 */
    var xs: Long = 0
    /** 暂停时的总进度条*/
    var progressbarTotal: Long = 0
    /** 暂停时 每组的动画的总时长  */
    var progressbarNum: Long = 0
    /** gif动画资源 */
    var playGifList = java.util.ArrayList<GifRes>()
    /** 音频资源 */
    var playMusicList = java.util.ArrayList<MusiceRes>()
    /** 播放音频 */
    var mediaPlayer: MediaPlayer? = null
    /** 能否播放音频 */
    var canPlay = false
    /**逆时间 */
    private var inverseDisposable: Disposable? = null
    /** 接口返回的训练结果id，进入解析页面使用 */
    var resultId: Int = 0
    /** 训练开始时间（毫秒） */
    private var beforeTime: Long? = null
    /**是否播放音频完成 */
    var finishPlay = false
    /**
     * Start timestamp in yyyy-MM-dd HH:mm:ss, taken once in onCreate and sent unchanged as the
     * result's createTime.
     */
    private var createTime: String? = null
    private var trainAdapter: TrainAdapter? = null
    private var trainData: TrainData? = null
    /**
     * Uploaded video URL that the recording screen returns to onActivityResult, submitted as
     * videoUrl; it stays null if nothing was recorded.
     */
    private var pathUrl: String? = null
    /**虚拟组，用于进度条数字显示 */
    private var trainList: MutableList<TrainData> = ArrayList()
    /** 进度条滑动解决问题的全局变量 */
    private var mShouldScroll: Boolean = false
    /**
     * Target index remembered when smoothMoveToPosition needs two passes; the scroll listener
     * reads it once scrolling stops.
     */
    private var mToPosition: Int = 0
    /** 视频本地路径 */
    var videoPath: String? = null

    /**
     * Plan total time read from the launching intent, 0 when the extra is missing.
     */
    var totalTime: Int = 0
    /** 是否要录制视频 */
    var videoRecording = true
    /** 是否重复提交 */
    var submitClick = true
    /**
     * Content view of the video dialog; onPause releases the VideoView inside it and dismisses
     * videoDialog, and both calls are null-safe.
     */
    var view: View? = null
    var videoDialog: MyDialog? = null
    /** 开始前的倒计时（毫秒） */
    private var inverseCount = 4000L
    /** 倒计时当前剩余时间 */
    private var item: Long = 0
    /**
     * True while idle or paused and false while the countdown or group timer runs; the click
     * handler branches on it first.
     */
    private var start = true
    /**
     * True until the pre-start countdown completes; while it is true, a pause press stops the
     * countdown instead of the group timer.
     */
    private var canStrat = true
    /**
     * Subscription for the running group timer, disposed on pause and in onDestroy so no tick
     * fires after the views are gone.
     */
    private var countDown: Disposable? = null
    /**是否第一次启动计时器 */
    private var isChronometer = true
    /**
     * Switches root_view between loading, content and error states; its retry callbacks rerun
     * initData.
     */
    private var mPagerManger: MyPageManager? = null

    /** 本地数据库 （ORM框架）*/
    val resourcesDao by lazy {
        ResourcesDaoProvider()
    }

    /**
     * Pool of four players created with the activity. idlePlay hands out one that isn't playing,
     * and pausing, group end and onDestroy walk all four.
     */
    private val mMediaPlayers: ArrayList<MediaPlayer> = arrayListOf(
            MediaPlayer(), MediaPlayer(), MediaPlayer(), MediaPlayer())
    /**
     * Each player in this list is resumed every time start() begins a group timer.
     */
    val mMediaPlayerPause: MutableList<MediaPlayer> = mutableListOf()
    /** 下载资源的loading*/
    val mDownloadResourcesDialog: DownloadResourcesDialog by lazy {
        // Created on first use; onCreate sets its listener before any download can show it.
        DownloadResourcesDialog(this)
    }
    /** 是否可以下载资源 */
    var isDownLoadResources = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onEvent receives the download-finished
        // and other UI callbacks only while the activity exists.
        EventBus.getDefault().register(this)
        /** 儿童id */
        mChildrenId = intent.getLongExtra("intent_children_id", 0)
        /** 计划id */
        mPlanId = intent.getIntExtra("intent_plan_id", 0)
        /** 套餐id */
        mComboId = intent.getLongExtra("intent_combo_id", 0)
        /**训练组次 */
        mGroupId = intent.getLongExtra("intent_group_id", -1).toInt()

        totalTime = intent.getIntExtra("intent_plan_total_time", 0)

        /** 标题*/
        var title: String = intent.getStringExtra("HOME_TRAIN_TITLE")
        /** 每组的训练时长 */
        var group: String? = intent.getStringExtra("HOME_TRAIN_GROUP")
        /**action bar 标题*/
        val s: CharSequence
        // A title that contains a space is cut for the action bar to its first word after
        // trimming, so " Jump Rope " becomes "Jump", while tv_title keeps the full text.
        if (title.indexOf(" ") == -1) {
            s = title
        } else {
            /* 去两端空格 */
            s = title.trim().substringBefore(" ")

        }
        setTitle(s)
        /* 训练名称*/
        tv_title.text = title

        tv_group.text = "训练" + mGroupId + " 组,每组" + group
        //当前时间 yyyy-MM-dd HH:mm:ss
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        createTime = sdf.format(Date())
        // beforeTime is parsed back from the formatted string, so it holds the start time rounded
        // down to whole seconds rather than the raw clock value.
        beforeTime = sdf.parse(createTime).time

        //初始化trainList的数据
        if (mGroupId != null) {
            // Adds one TrainData per group, numbered from 1 with status 0. When the group extra is
            // missing, mGroupId is -1, the range 1..-1 is empty, the list stays empty and the
            // label reads "0/-1".
            for (i in 1..mGroupId!!) {
                trainData = TrainData(i, 0)
                trainList.add(trainData!!)
            }
        }
        /** 显示训练了多少组 */
        tv_recycler_view.text = 0.toString() + "/" + mGroupId.toString()

        // The adapter shares trainList itself, so later status changes only need
        // notifyDataSetChanged.
        trainAdapter = TrainAdapter(trainList)
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.adapter = trainAdapter
        recycler_view.addItemDecoration(DividerItemDecoration(this, 0f, 9f, 0f, 9f, R.color.white))

        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Second pass of smoothMoveToPosition. When the first pass could only bring the
                // target into view, this call runs once more after scrolling settles so the item
                // lines up with the left edge.
                if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mShouldScroll = false
                    //让recyclerview移动一点点距离，避免初次出现到位置后又点击按钮后下标item不会滚动的问题
                    smoothMoveToPosition(recyclerView, mToPosition)
                }
            }
        })
        /** 布局管理*/
        mPagerManger = MyPageManager.init(root_view, true,
                object : MyPageListener() {
                    // Both the empty-view click and the retry callback show loading and refetch
                    // the plan through initData.
                    override fun onEmtptyViewClicked(emptyView: View) {
                        super.onEmtptyViewClicked(emptyView)
                        mPagerManger?.showLoading()
                        initData()
                    }

                    override fun onReallyRetry() {
                        mPagerManger?.showLoading()
                        initData()
                    }
                })

        mDownloadResourcesDialog.setListener(HomeTrainDownloadListener(this))

        // Fetches the plan before any press can start training; until the fetch succeeds,
        // playGifTime stays null, and the start paths dereference it with !!.
        initData()

        // The chronometer starts on the first press only, and neither record() nor onPause() stops
        // it, so it keeps counting total time through pauses.
        iv_train.setOnClickListener {
            /**第一次显示秒数0'0'*/
            if (isChronometer) {
                isChronometer = false
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
            }

            // Starting or resuming gives the current group status 1 and scrolls it into view. The
            // range check matters because frequency equals trainList.size once every group is
            // done.
            if (start) {
                //每次开始播放 把当前的点更换为蓝色
                if (frequency in 0..(trainList.size - 1)) {
                    trainList[frequency].status = 1
                    trainAdapter?.notifyDataSetChanged()
                    //每次开始时，让列表向右移动。
                    smoothMoveToPosition(recycler_view, frequency)
                }

                if (first) {
                    //逆时间(4，3，2，1)
                    /**只有第一次点击播放才逆时间。以后暂停之后点击 是不需要的 */
                    if (canStrat) {
                        // Music restarts from zero only when the countdown is fresh at 4000 ms.
                        // After a paused countdown, inverseCount holds the remaining time and the
                        // track continues from where disposableInverse paused it.
                        if (canPlay && !finishPlay) {
                            /** 播放音频 */
                            mediaPlayer?.start()
                            if (inverseCount == 4000L) {
                                mediaPlayer?.seekTo(0)
                            }
                        }
                        startInverse()
                    }
                } else {
                    // After the countdown, a press resumes the group timer through start(), which
                    // continues from count, and the music resumes without seeking.
                    if (canPlay && !finishPlay) {
                        /** 播放音频 */
                        mediaPlayer?.start()
                    }
                    start()
                }
            } else {
                // While canStrat is still true the press lands during the countdown, so only the
                // countdown is paused; otherwise record() pauses the group timer and keeps its
                // position.
                if (canStrat) {
                    disposableInverse()
                } else {
                    record()
                }
            }
        }

        /** 放弃训练 */
        tv_give_up_train.setOnClickListener(HomeTrainDiscardClickListener(this))
        /** 完成训练 */
        tv_finish_train.setOnClickListener(HomeTrainSubmitClickListener(this))
        /** 录制视频*/
        tv_recording_video.setOnClickListener(HomeTrainVideoClickListener(this))

        /**手册説明 */
        tv_manual.setOnClickListener {

            val intent = Intent(this@HomeTrainActivity, PlanDetailsActivity::class.java)
            /** 儿童id */
            intent.putExtra("intent_children_id", mChildrenId ?: 0L)
            /** 计划id */
            intent.putExtra("intent_plan_id", mPlanId?.toLong())
            /** 套餐id */
            intent.putExtra("intent_combo_id", mComboId ?: 0L)
            /** 组次id */
            intent.putExtra("intent_group_id", mGroupId?.toLong())
            /** 有手册 */
            intent.putExtra("MANUAL", true)
            startActivity(intent)
            // Set after startActivity but before this activity's onPause runs, so the pausing
            // there is skipped while the manual is open. Events with id 32 or 29, or a recording
            // result, set it back to true.
            videoRecording = false
        }
    }

    /** 完成训练提交数据 */
    fun submitTrain() {
        // Cleared while the request is in flight and set back on both success and failure, which
        // gives callers a flag to refuse a second submit.
        submitClick = false
        val location = UserManager.location
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        ApiClient.getInstance()
                .userService
                .completeChildrenExerciseResult(ExerciseResultBody().apply {
                    addrDetail = location?.address
                    childrenId = mChildrenId?.toInt()
                    cityName = location?.city
                    comboId = mComboId?.toInt()
                    countyName = location?.district
                    createTime = this@HomeTrainActivity.createTime
                    endTime = sdf.format(Date())
                    latitude = location?.latitude.toString()
                    longitude = location?.longitude.toString()
                    planId = mPlanId
                    provinceName = location?.province
                    videoUrl = pathUrl
                    // Elapsed training time in ms: the played part of the current group plus every
                    // finished group. With playGifTime 60000, two groups done and count 45000
                    // left, it is 60000 - 45000 + 60000 * 2 = 135000. It needs initData to have
                    // set playGifTime.
                    times = (playGifTime!! - count + playGifTime!! * frequency).toInt()
                })
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    submitClick = true
                    // On success the returned id is kept in resultId and passed as a string,
                    // together with the local video path, to the result screen.
                    resultId = it
                    val intent = Intent(this@HomeTrainActivity, TestResultActivity::class.java)
                    /** 训练结果 */
                    intent.putExtra("intent_test_result_mode", TestResultActivity.MODE_EXERCISE)

                    // mChildrenId comes from getLongExtra in onCreate, so it is non-null here even
                    // when the extra was missing and read as 0.
                    intent.putExtra("intent_children_id", mChildrenId!!)

                    intent.putExtra("intent_plan_id", mPlanId?.toLong())

                    intent.putExtra("intent_exercise_result_id", it.toString())

                    intent.putExtra("intent_video_path", videoPath)
                    intent.putExtra("111_comboid", mComboId)
                    startActivity(intent)

                    // Broadcasts id 6 with the child id on the EventBus before this screen
                    // finishes.
                    EventBus.getDefault().post(UICallbackEvent(6, mChildrenId))
                    /**  finish训练页 */
                    finish()
                }) {
                    submitClick = true
                    ResponseHandler.handle(this, it)
                }


    }

    /**
     * 滑动
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        // The visible range comes from the first and last attached children. A target before that
        // range is scrolled to directly, and one inside it is moved by the child's left offset so
        // it lands at the left edge. A target past the range takes two passes:
        // smoothScrollToPosition only scrolls until the target is visible, so mShouldScroll makes
        // the scroll listener call this again once scrolling is idle.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            var movePosition = position - firstItem
            // movePosition is the target's index among the attached children; a target at 5 with
            // the first visible item at 3 gives child 2. The bounds check skips the scroll when
            // that child isn't attached.
            if (movePosition >= 0 && movePosition < mRecyclerView.childCount) {
                val left = mRecyclerView.getChildAt(movePosition).left
                // smoothScrollToPosition 不会有效果
                mRecyclerView.smoothScrollBy(left, 0)
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position)
            mToPosition = position
            mShouldScroll = true
        }
    }

    /** 请求 */
    fun initData() {
        // Fetches the plan's media. On success the GIF and music lists are replaced, the progress
        // max and both time labels are set, and the local resources are checked; any failure shows
        // the error page, whose retry calls this method again.
        ApiClient.getInstance()
                .userService
                .getExercisePlanVideo(mPlanId?.toLong())
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe({
                    // count and playGifTime take the same value, 0 when absent, so the first group
                    // starts with its full length remaining.
                    count = it.playGifTime ?: 0
                    /**每组动画的总时长 */
                    playGifTime = it.playGifTime ?: 0

                    playGifList.clear()
                    playMusicList.clear()
                    it.planGif?.let { planGif ->
                        playGifList.addAll(planGif)
                    }
                    it.planMusic?.let { planMusic ->
                        playMusicList.addAll(planMusic)
                    }

                    progressbar.max = playGifTime!!.toInt()
                    tv_progressbar_time.text = timeNoMsec(playGifTime!!)
                    tv_time.text = time(playGifTime!!)
                    /** 轮询资源列表是否需要下载 */
                    forEachResources(videoId = it.videoId, videoUrl = it.videoUrl)
                    mPagerManger?.showContent()

                }) {
                    mPagerManger?.showError()
                }
    }

    @Subscribe
    fun onEvent(event: UICallbackEvent) {
        // Ids 32 and 29 only turn the onPause handling back on. ID_DOWN_FINISH loads the first GIF
        // and the first music track from the paths stored in the database, the same steps
        // forEachResources takes when nothing needed downloading.
        when (event.id) {
            32 -> {
                videoRecording = true
            }
            UICallbackEvent.ID_DOWN_FINISH -> {
                // Only the first entry of each list is loaded for playback; the other entries are
                // only checked for download.
                if (playGifList.isNotEmpty()) {
                    val unique = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(playGifList[0].gifId),
                            ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playGifList[0].gifUrl)))?.unique()
                    val fileIsExists = fileIsExists(unique?.resLocalPath)
                    if (fileIsExists != null) {
                        // The GIF is stopped right after it is set, so it shows its first frame
                        // until start() runs it.
                        gifFromFile = GifDrawable(fileIsExists)
                        ic_gif.setImageDrawable(gifFromFile)
                        gifFromFile!!.stop()
                    }
                }

                if (playMusicList.isNotEmpty()) {
                    val unique = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(playMusicList[0].musicId),
                            ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playMusicList[0].musicUrl)))?.unique()
                    val fileIsExists = fileIsExists(unique?.resLocalPath)
                    if (fileIsExists != null) {
                        // mediaPlayer is created once and reused. Preparation is asynchronous, and
                        // the listeners attached next decide what happens once it is prepared and
                        // when it completes.
                        if (mediaPlayer == null) mediaPlayer = MediaPlayer()
                        mediaPlayer?.setDataSource(this, Uri.parse(unique?.resLocalPath))
                        mediaPlayer?.prepareAsync()
                        mediaPlayer?.setOnPreparedListener(HomeTrainOnEventPreparedListener(unique, this))
                        mediaPlayer?.setOnCompletionListener(HomeTrainOnEventCompletionListener(unique, this))
                    }
                }
            }
            29 -> {
                videoRecording = true
            }
            else -> {
            }
        }
    }

    /**
     * Looks up each resource in the Resources table by id and by the name derived from its URL to
     * build the list of files to fetch. The video is queued only when it has no row, while a GIF
     * or music entry is also queued when its row points at a file that no longer exists. If
     * anything is queued it goes to down(); otherwise the first GIF and first track are loaded
     * right away.
     */
    private fun forEachResources(videoId: Long?, videoUrl: String?) {
        val downListResources = arrayListOf<Resources>()

        val unique1 = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(videoId
                ?: -1L), ResourcesDao.Properties.ResName.eq(StringUtils.getResName(videoUrl)))?.unique()
        // The video only needs a table row here; unlike GIFs and music, its file is not checked on
        // disk.
        if (unique1 == null) {
            downListResources.add(Resources(
                    resId = videoId ?: 0,
                    resUrl = videoUrl,
                    resLocalPath = null))
        }

        playGifList.forEach {
            val unique = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.gifId),
                    ResourcesDao.Properties.ResName.eq(StringUtils.getResName(it.gifUrl)))?.unique()
            if (unique != null) {
                if (!File(unique?.resLocalPath ?: "").exists()) downListResources.add(Resources(
                        resId = it.gifId!!,
                        resUrl = it.gifUrl,
                        resLocalPath = null))
            } else {
                val resources = Resources(
                        resId = it.gifId!!,
                        resUrl = it.gifUrl,
                        resLocalPath = null)
                // contains relies on Resources equality, so a row-less resource that is already
                // queued is not added twice; the missing-file branch above adds without this
                // check.
                if (!downListResources.contains(resources))
                    downListResources.add(resources)
            }
        }

        playMusicList.forEach {
            val unique = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(it.musicId),
                    ResourcesDao.Properties.ResName.eq(StringUtils.getResName(it.musicUrl)))?.unique()
            if (unique != null) {
                if (!File(unique?.resLocalPath ?: "").exists()) downListResources.add(Resources(
                        resId = it.musicId!!,
                        resUrl = it.musicUrl,
                        resLocalPath = null))
            } else {
                val resources = Resources(
                        resId = it.musicId!!,
                        resUrl = it.musicUrl,
                        resLocalPath = null)
                if (!downListResources.contains(resources))
                    downListResources.add(resources)
            }

        }

        if (downListResources.isNotEmpty()) {
            down(downListResources)
        } else {
            if (playGifList.isNotEmpty()) {
                val unique = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(playGifList[0].gifId),
                        ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playGifList[0].gifUrl)))?.unique()
                val fileIsExists = fileIsExists(unique?.resLocalPath)
                if (fileIsExists != null) {
                    gifFromFile = GifDrawable(fileIsExists)
                    ic_gif.setImageDrawable(gifFromFile)
                    gifFromFile!!.stop()
                }
            }

            if (playMusicList.isNotEmpty()) {
                val unique = resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(playMusicList[0].musicId),
                        ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playMusicList[0].musicUrl)))?.unique()
                val fileIsExists = fileIsExists(unique?.resLocalPath)
                if (fileIsExists != null) {
                    if (mediaPlayer == null) mediaPlayer = MediaPlayer()
                    mediaPlayer?.setDataSource(this, Uri.parse(unique?.resLocalPath))
                    mediaPlayer?.prepareAsync()
                    mediaPlayer?.setOnPreparedListener(HomeTrainForEachPreparedListener(unique, this))
                    mediaPlayer?.setOnCompletionListener(HomeTrainForEachCompletionListener(unique, this))
                }
            }
        }
    }

    /**
     * Returns the File only when the path exists on disk. A null path, or any exception while
     * checking, gives null, which callers treat as not downloaded.
     */
    fun fileIsExists(strFile: String?): File? {
        var fileExists: File? = null
        try {
            val f = File(strFile ?: "")
            if (f.exists()) {
                fileExists = f
            }
        } catch (e: Exception) {
        }
        return fileExists
    }

    /**
     * There are three outcomes. If showNetWorkStatusAlert returns true, the choice is left to
     * HomeTrainDownItemClickListener, which receives the list. If the connection type is -1, the
     * error page appears. Otherwise storage permission is requested, and once granted
     * DownLoadService gets the list and the loading dialog shows; a denied permission leaves the
     * screen as it is.
     */
    fun down(downList: ArrayList<Resources>) {
        if (NetworkState.showNetWorkStatusAlert(this, false,
                        HomeTrainDownItemClickListener(this, downList))) {

        } else if (NetworkState.getNetorkConnectionType(this) == -1) {
            mPagerManger?.showError()
        } else {
            rxPermissions.request(
                    //存储权限
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe {
                if (it) {
                    val intent = Intent(this@HomeTrainActivity, DownLoadService::class.java)
                    intent.putParcelableArrayListExtra("intent_resources", downList)
                    startService(intent)
                    mDownloadResourcesDialog.show()
                }
            }

        }
    }

    /**
     * Runs one group: restarts the GIF, marks the session running, resumes the listed players and
     * starts intervalRangeMS from count, so a resumed group continues from the time saved by
     * record() or onPause(). HomeTrainTick handles each tick, and the completion block returns the
     * session to its pre-countdown state for the next group.
     */
    private fun start() {
        gifFromFile?.start()

        start = false
        /*按钮恢复可点击*/
        iv_train.isClickable = true
        // When first is still true, only the flag is cleared; otherwise the pause icon is shown
        // and the button bar slides down out of view.
        if (first) {
            first = false
        } else {
            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_pause))
            layout_button.visibility = View.GONE
            layout_button.animation = moveToViewBottom()
        }

        mMediaPlayerPause.forEach {
            it.start()
        }

        countDown = intervalRangeMS(count,
                1L, HomeTrainTick(this)) {
            // Restores the state that existed before any countdown, so the next press runs the
            // full 4000 ms countdown again.
            first = true
            start = true
            canStrat = true
            finishPlay = false
            //在一组训练完成后 ，把图片进行重置
            inverseCount = 4000L

            // Reloads the first GIF from disk and stops it, so the next group starts on its first
            // frame. Nothing is loaded when playGifList is empty.
            val unique = if (playGifList.isEmpty()) null else resourcesDao?.queryBuilder()?.where(ResourcesDao.Properties.ResId.eq(playGifList[0].gifId),
                    ResourcesDao.Properties.ResName.eq(StringUtils.getResName(playGifList[0].gifUrl)))?.unique()
            val fileIsExists = fileIsExists(unique?.resLocalPath)
            if (fileIsExists != null) {
                gifFromFile = GifDrawable(fileIsExists)
                ic_gif.setImageDrawable(gifFromFile)
                gifFromFile!!.stop()
            }

            //进度条数字重置
            progressbarTotal = 0L
            progressbar.progress = 0

            //每次结束时 现在时间的index 蓝色变为绿色
            if (frequency in 0..(trainList.size - 1)) {
                // Status 2 marks this group finished before frequency moves on to the next index.
                trainList[frequency].status = 2
                trainAdapter?.notifyDataSetChanged()
            }

            //每完成一组累计+1,再判断是否训练完成
            frequency++
            tv_recycler_view.text = frequency.toString() + "/" + mGroupId.toString()

            tv_time.text = time(playGifTime!!)

            // count goes back to the full group length, so the next start() times a whole group.
            count = playGifTime!!

            layout_button.visibility = View.VISIBLE
            layout_button.animation = moveToViewLocation()
            // When frequency reaches mGroupId, every group is done, and the button is disabled
            // with the completed icon; otherwise it offers another round. With 3 groups, the third
            // completion sets frequency to 3 and disables it.
            if (mGroupId != frequency) {
                iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_again))
            } else {
                iv_train.isClickable = false
                iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_completed))
            }

            // The main track is only paused and stays prepared, while any pool player that is
            // playing is stopped and reset to the idle state.
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()
            }
            mMediaPlayers.forEach { mediaPlayer ->
                if (mediaPlayer.isPlaying) {
                    mediaPlayer?.apply {
                        stop()//停止
                        reset()//  重置到空闲状态
                    }
                }
            }
        }


    }

    //1.记录在此时的进度条值
    //2.当前播放计时器的入参
    private fun record() {
        // Pauses a running group. It shows the play icon and the button bar, pauses the GIF and
        // all players, adds progressbarNum to progressbarTotal, and copies xs into count so the
        // next start() resumes from the paused position, then disposes the timer.
        start = true
        gifFromFile?.stop()
        layout_button.visibility = View.VISIBLE
        layout_button.animation = moveToViewLocation()
        iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_play))
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()
            }
        }
        mMediaPlayers.forEach { mediaPlayer ->
            if (mediaPlayer.isPlaying) {
                mediaPlayer?.pause()
            }
        }

        progressbarTotal += progressbarNum

        count = xs
        tv_time.text = time(xs)
        if (countDown != null && !countDown!!.isDisposed) {
            countDown!!.dispose()
        }
    }

    override fun onPause() {
        super.onPause()


        // The video preview is released and its dialog dismissed on every pause, before the
        // videoRecording check.
        view?.findViewById<VideoView>(R.id.video)?.release()
        videoDialog?.dismiss()
        // Training is paused only when videoRecording is true and storage permission is granted;
        // the manual button clears videoRecording, so opening the manual leaves the timers
        // running.
        if (videoRecording &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.pause()
                }
            }
            mMediaPlayers.forEach { mediaPlayer ->
                if (mediaPlayer.isPlaying) {
                    mediaPlayer?.pause()
                }
            }
            iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_play))
            // During the countdown phase, a running countdown is paused through disposableInverse,
            // and count and the time label go back to the full group length. A running group is
            // instead paused with the same steps record() takes.
            if (first) {
                if (!start) disposableInverse()
                count = playGifTime ?: 0
                tv_time.text = time(count)
            } else if (!start) {
                start = true
                gifFromFile?.stop()
                layout_button.visibility = View.VISIBLE
                layout_button.animation = moveToViewLocation()
                progressbarTotal += progressbarNum
                count = xs
                tv_time.text = time(xs)
                if (countDown != null && !countDown!!.isDisposed) {
                    countDown!!.dispose()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Disposes both timers and releases the main player and all four pool players; none of
        // them may be used after this.
        if (countDown != null && !countDown!!.isDisposed) {
            countDown!!.dispose()
        }
        inverseDisposable?.dispose()

        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) mediaPlayer?.stop()//停止
            mediaPlayer?.release()//释放资源
            mediaPlayer = null
            canPlay = false
        }

        mMediaPlayers.forEach { mediaPlayer ->
            if (mediaPlayer.isPlaying) {
                mediaPlayer?.apply {
                    stop()//停止
                }
            }
            mediaPlayer.release()//资源空闲状态
        }
    }

    override fun interceptorBack(): Boolean {
        // onPause is called directly so a running countdown or group is paused before the confirm
        // dialog; when isDownLoadResources is false, the screen closes without asking.
        onPause()
        if (!isDownLoadResources) {
            finish()
        } else {
            AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("取消")
                    .setMessage(" 如果放弃会丢失当前记录，确定放弃吗？")
                    .setDestructive("确定放弃").setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: AlertView, position: Int) {
                            when (position) {
                                AlertView.CANCELPOSITION -> {
                                }
                                0 -> {
                                    // The destructive item, at position 0, runs the base back
                                    // handling and releases the main player only if it is still
                                    // playing.
                                    super@HomeTrainActivity.onBackPressed()
                                    if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                                        mediaPlayer?.stop()//停止
                                        mediaPlayer?.release()//释放资源
                                        mediaPlayer = null
                                        canPlay = false
                                    }
                                }
                            }
                        }
                    }).build().show()
        }
        return false
    }

    /**
     * Formats milliseconds as mm'ss''cc with two-digit padding, where cc is hundredths, so 65430
     * ms gives 01'05''43; minutes above 99 print three digits.
     */
    fun time(time: Long): String {
        var m = "${time / 60000}"
        var s = "${time % 60000 / 1000}"
        // time % 60000 % 1000 equals time % 1000, and dividing by 10 turns 0-999 ms into 0-99
        // hundredths.
        var ms = "${(time % 60000 % 1000) / 10}"
        if (m.length < 2) m = "0$m"
        if (s.length < 2) s = "0$s"
        if (ms.length < 2) ms = "0$ms"
        return "$m'$s''$ms"

    }

    /**
     * Gives the same minutes and seconds as time() without hundredths, so 65430 ms gives 01:05.
     */
    private fun timeNoMsec(time: Long): String {
        var m = "${time / 60000}"
        var s = "${time % 60000 / 1000}"
        if (m.length < 2) m = "0$m"
        if (s.length < 2) s = "0$s"
        return "$m:$s"

    }

    /**
     * Same flow as interceptorBack: pause first, then either finish or ask for confirmation before
     * leaving.
     */
    override fun onBackPressed() {
        onPause()
        if (!isDownLoadResources) {
            finish()
        } else {
            AlertView.Builder(this).setStyle(AlertView.Style.Alert)
                    .setTitle(resources.getString(R.string.alert_title))
                    .setCancelText("取消")
                    .setMessage(" 如果放弃会丢失当前记录，确定放弃吗？")
                    .setDestructive("确定放弃").setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: AlertView, position: Int) {
                            when (position) {
                                AlertView.CANCELPOSITION -> {
                                }
                                0 -> {
                                    super@HomeTrainActivity.onBackPressed()
                                    if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                                        mediaPlayer?.stop()//停止
                                        mediaPlayer?.release()//释放资源
                                        mediaPlayer = null
                                        canPlay = false
                                    }
                                }
                            }
                        }
                    }).build().show()
        }

    }

    /**
     * Combo id read in onCreate and forwarded to the manual, the result screen and the submitted
     * body.
     */
    private var mComboId: Long? = null
    /**
     * Slides a view down by its own height over 500 ms; start() uses it to hide layout_button.
     */
    private fun moveToViewBottom(): TranslateAnimation {
        val mHiddenAction = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f)
        mHiddenAction.duration = 500
        return mHiddenAction
    }

    /**
     * Reverse of moveToViewBottom: the view starts one own height lower and slides back into place
     * over 500 ms.
     */
    private fun moveToViewLocation(): TranslateAnimation {
        val mHiddenAction = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f)
        mHiddenAction.duration = 500
        return mHiddenAction
    }

    override fun attachRetrun(): Boolean {
        return false
    }

    /**
     * 获取空闲的MediaPlayer
     */
    val idlePlay: MediaPlayer? get() {
        // Returns the first pooled player that isn't playing, or null when all four are busy; a
        // paused player counts as idle because only isPlaying is checked.
        mMediaPlayers.forEach { mediaPlayer ->
            if (!mediaPlayer.isPlaying) {
                return mediaPlayer
            }
        }
        return null
    }

    /**
     * Runs the countdown from inverseCount, with item as the remaining time. From a fresh 4000 the
     * image changes as item hits 4000, 3000, 2000 and 1000, while a countdown resumed at 2500
     * shows no new image until 2000. Completion clears canStrat and first and hands over to
     * start().
     */
    private fun startInverse() {
        start = false
        inverseDisposable = intervalRangeMS(inverseCount,
                1L, { aLong ->
            // 逆时间
            item = inverseCount - aLong
            when (item) {
                4000L -> iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_3))
                3000L -> iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_2))
                2000L -> iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_1))
                1000L -> iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_go))
            }
        }) {
            canStrat = false
            first = false

            progressbar?.progress = 0
            // Dereferences playGifTime, so the countdown must not finish before initData has
            // succeeded.
            tv_time.text = time(playGifTime!!)
            start()
        }
    }

    /**
     * Pauses the countdown. item is saved into inverseCount so startInverse resumes from the
     * remaining time, music is paused when canPlay is set, and the countdown timer is disposed.
     */
    private fun disposableInverse() {
        start = true
        inverseCount = item
        if (canPlay) {
            mediaPlayer?.pause()
        }
        iv_train.setImageDrawable(resources.getDrawable(R.drawable.ic_train_play))

        if (inverseDisposable != null && !inverseDisposable!!.isDisposed) {
            inverseDisposable!!.dispose()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 99 with RESULT_OK is handled. pathUrl is stored for any type, while
        // videoPath, the button label and the "home_video" preference change only for type 0.
        if (Activity.RESULT_OK == resultCode && requestCode == 99) {
            videoRecording = true
            val path = data?.getStringExtra("path")
            this.pathUrl = data?.getStringExtra("pathUrl")
            val imagePath = data?.getStringExtra("imagePath")
            val type = data?.getIntExtra("type", -1)
            if (type != null && type == 0) {
                this.videoPath = path
                if (!TextUtils.isEmpty(videoPath)) {
                    tv_recording_video.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_video_play), null, null, null)
                    tv_recording_video.text = "已上传视频"
                    PreferencesManager.putString("home_video", "video")
                } else {
                    PreferencesManager.putString("home_video", "11")
                }
            }


        }
    }

}

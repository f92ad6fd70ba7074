/*
 * Shows the full-screen call screen for voice, video and conference calls, even over the lock
 * screen, while a bound CallingService carries the call itself. onCreate reads the call details
 * from the launch intent, finds the other party to display, and starts and binds the service. When
 * the binding arrives, onServiceConnected tells the service what to do based on the intent's
 * action type. Button taps go to the service as CallAction values through sendAction, and the
 * service reports back with EventBus CallViewEvent messages that updateState turns into view
 * changes. Remote video surfaces are kept per RTC uid and shown in a grid, the local preview sits
 * in a draggable frame, and a local broadcast can close the screen at any time.
 */
package com.info.mymessenger.activities.calling

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import calls.AppConfig
import calls.CallState
import calls.CallType

import events.CallAction
import events.CallViewEvent

import chat.BaseChatActivity

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.info.mymessenger.model.realms.FireCall
import com.info.mymessenger.model.realms.User
import com.info.mymessenger.services.CallingService
import com.info.mymessenger.utils.MyApp
import com.info.mymessenger.views.CallingGridLayout
import com.my_messenger.R

import app.status.AuthSession
import app.status.GroupRepository

import helpers.CallActionType
import app.chat.ChatRepository
import helpers.ToastUtils

import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.reactivex.rxkotlin.addTo

import java.util.UUID

import media.ImageItem

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ui.ActivityUtils

import util.VolumeBindUtilApi

/**
 * The activity is its own ServiceConnection, so the binding made in startCallService reports back
 * here. Until it does, callService is null and every sendAction call is silently dropped.
 */
class CallingActivity : BaseChatActivity(),ServiceConnection{

    private lateinit var imgUser : ImageView
    private lateinit var tvUsername : TextView
    private lateinit var tvStatus : TextView
    private lateinit var btnAnswer : FloatingActionButton
    private lateinit var btnReject : FloatingActionButton
    private lateinit var btnHangup : FloatingActionButton
    private lateinit var btnSpeaker : ImageButton
    private lateinit var btnMic : ImageButton
    private lateinit var btnVideo : ImageButton
    private lateinit var constraint : ConstraintLayout
    private lateinit var tvCallType : TextView
    private lateinit var btnFlipCamera : ImageButton
    private lateinit var bottomHolder : ImageView

    /**
     * Frame holding the local camera surface, which the user can drag around. It is assigned in
     * bindViews and moved by onDrag.
     */
    lateinit var localViewGroup: FrameLayout
    /**
     * Offset from the finger to the frame's corner, captured on ACTION_DOWN so the frame does not
     * jump under the finger. For example, with view.x 100 and rawX 130 the offset is -30, so a
     * move to rawX 200 places the frame at x 170.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * Drag bounds are filled in by setupPreDrawListeners and stay 0 until the first pre-draw pass.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private var parentWidth = 0
    private var parentHeight = 0
    /**
     * Last drop position, recorded on ACTION_UP and put back by switchLayout after a constraint
     * swap. A value of 0f counts as "never dragged", so it is not restored.
     */
    private var savedX = 0f
    private var savedY = 0f
    /**
     * Read from "call-direction" and -1 when that extra is missing. Only 1 lets startOutgoingCall
     * proceed, and it also decides which buttons onCreate shows.
     */
    private var callDirection = 0
    private var callType = CallType.VOICE
    /**
     * Stays null unless a stored user with a non-null userName is found, or one of the uid lookups
     * in onCreate returns a user.
     */
    private var callUser : User? = null
    private var uid : String? = null
    private var phone : String? = null
    /**
     * Call id from the intent. It is passed to setCallUser and used to look up the call log for an
     * INCOMING action.
     */
    private var callId : String? = null
    private var callService : CallingService.LocalBinder? = null

    private var localSurface: SurfaceView? = null
    /**
     * Keyed by RTC uid. The Boolean is the hidden flag set by setRemoteVideoHidden. A hidden
     * surface stays in the map so it can be put back later without creating a new renderer.
     */
    private var remoteSurfaces = HashMap<Int, Pair<SurfaceView,Boolean>>()
    /**
     * Chooses what onServiceConnected sends to the service. NONE, the default, has no branch
     * there, so nothing is sent.
     */
    private var callActionType = CallActionType.NONE

    private val groupRepository = GroupRepository()
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private var finishReceiver : BroadcastReceiver? = null

    override fun requiresSession() : Boolean{
        return  false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the content is set, so the call screen can appear over the keyguard and wake
        // the display.
        showOverLockScreen()
        setContentView(R.layout.activity_phone_call)

        bindViews ()
        // The bind callback is delivered later on the main thread, after onCreate returns. By then
        // the intent fields below, such as callActionType, are already set.
        startCallService()

        uid = intent.getStringExtra ("uid")
        phone = intent.getStringExtra ("phone")
        // A missing extra falls back to the voice type.
        val callTypeIndex = intent.getIntExtra ("call-type", CallType.VOICE.value)
        callType = CallType.fromValue(callTypeIndex)
        callDirection = intent.getIntExtra ("call-direction",-1)
        callId = intent.getStringExtra("call-id")
        callActionType = intent.getIntExtra("call-action-type", CallActionType.NONE)

        // For video calls this label can later be overwritten by setupCallType when the call is
        // answered.
        tvCallType.text = getCallTypeLabel ()

        // With no stored user (or only the nameless one an incoming call stored: uid and number),
        // the name falls back to the phone number until a lookup by uid succeeds. Lookup errors
        // are ignored, so the number stays on screen.
        callUser = ChatRepository.getInstance().findUser(uid)?.takeIf { it.userName != null }
        callUser?.also { user->
            tvUsername.text = user.properUserName
            tvStatus.setText (R.string.connecting)

            // Tải ảnh avatar người dùng hoặc nhóm
            val request = when{
                // A locally stored photo is preferred over the thumbnail.
                user.userLocalPhoto != null -> Glide.with(this).load(user.userLocalPhoto)
                else -> Glide.with(this).load(user.thumbImg)
            }
            request.into(imgUser)
        }
            ?:run{
                // If neither a phone nor a uid is present, the name view keeps its layout text.
                phone?.also { tvUsername.text = it }
                uid?.also { id ->
                    val disposable = if (callType.isConference ()){
                        // Nhóm
                        groupRepository.fetchAndCreateGroup(id).subscribe({ user ->
                            if (user != null) {
                                // A null result leaves the phone number shown and starts nothing.
                                callUser = user
                                ChatRepository.getInstance().setCallUser(id, callId)
                                tvUsername.text = user.properUserName
                                // If the service is already bound, this is the call that actually
                                // starts the outgoing call. Otherwise onServiceConnected does it.
                                startOutgoingCall()
                            }
                        }, { error ->

                        })
                    }
                    else{
                        // Đơn lẻ
                        authSession.fetchUserByUid(id).subscribe({ user ->
                            if (user != null) {
                                callUser = user
                                ChatRepository.getInstance().setCallUser(id, callId)
                                tvUsername.text = user.properUserName
                                startOutgoingCall()
                            }
                        }, { throwable ->

                        })
                    }
                    // Tied to the base activity's disposables, so the lookup is managed along with
                    // the activity's other subscriptions.
                    disposable.addTo(disposables)
                }
            }

        // Hướng 1 là cuộc gọi đi: chỉ hiện nút kết thúc
        updateCallButtons(callDirection == 1,View.GONE)
        // Each handler takes the activity explicitly and forwards to it. Most handlers just send
        // one CallAction.
        btnAnswer.setOnClickListener{onAnswerClick(this,it)}
        btnReject.setOnClickListener{onRejectClick(this,it)}
        btnHangup.setOnClickListener{onHangupClick(this,it)}
        btnSpeaker.setOnClickListener{onSpeakerClick(this,it)}
        btnMic.setOnClickListener{onMicClick(this,it)}
        btnFlipCamera.setOnClickListener{onFlipCameraClick(this,it)}
        btnVideo.setOnClickListener{onVideoClick(this,it)}
        constraint.setOnClickListener{onContainerClick(this,it)}

        // This block only runs when the user was found locally during onCreate. A user fetched
        // later by the lookups above does not get this avatar download.
        callUser?.also {user->
            // Avatar đối phương
            val disposable = authSession.checkAndDownloadUserPhoto(user,applicationContext).subscribe (
                {onAvatarEvent(this,it)},
                {error -> ignoreAvatarError(error)}
            )
            disposable.addTo(disposables)
        }

        // Only VIDEO and CONFERENCE_VIDEO show the local frame from the start.
        localViewGroup.visibility =
            if(isVideoCall ()) View.VISIBLE
            else View.GONE

        updateControlsVisibility ()
        // Drag clamping in onDrag depends on the sizes captured here.
        setupPreDrawListeners ()
        localViewGroup.setOnTouchListener { v, event ->
            onTouch(this,v,event)
        }

        // Any local broadcast with the action "finish_calling_activity" closes the screen through
        // finishCall, whatever the call state.
        finishReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                finishCallFromReceiver(this@CallingActivity)
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(finishReceiver!!, IntentFilter("finish_calling_activity"))
    }

    private fun getMyApp() : MyApp{
        return application as MyApp
    }

    /**
     * Both accessors can return null. Every caller uses ?., so a missing engine turns the video
     * calls into no-ops.
     */
    private fun getCallConfig() : AppConfig?{
        return getMyApp().config()
    }

    private fun getRtcEngine() : RtcEngine?{
        return getMyApp().rtcEngine()
    }

    private fun showOverLockScreen(){
        // From API 27 on, the activity methods replace the deprecated window flags.
        // requestDismissKeyguard with a null callback only asks for the keyguard to go away and
        // ignores the result.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguard = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguard.requestDismissKeyguard(this, null)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        else{
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }

    private fun sendAction(action: CallAction){
        callService?.handleEvent (action)
    }

    private fun startCallService(){
        val intent = Intent(this, CallingService::class.java)
        // The service is started as well as bound, so it keeps running when this activity unbinds.
        // It is bound through applicationContext, and onDestroy unbinds through that same context.
        startService (intent)
        applicationContext.bindService(intent,this,Context.BIND_AUTO_CREATE)
    }

    private fun isVideoCall() : Boolean{
        // CONFERENCE_VOICE and VOICE count as non-video.
        return callType == CallType.VIDEO || callType == CallType.CONFERENCE_VIDEO
    }


    private fun setupCallType(){
        // The only shown caller is the CallAnswered branch, and it calls this only for video
        // calls.
        if(!isVideoCall ()){
            btnVideo.visibility = View.GONE
            btnFlipCamera.visibility = View.GONE
            tvCallType.text = String.format(getString(R.string.fireapp_voice_call),getString(R.string.app_name))
            return
        }
        activateSpeaker ()
        // INVISIBLE rather than GONE keeps the button's slot, so the rest of the control row does
        // not shift.
        btnSpeaker.visibility = View.INVISIBLE
        tvCallType.text = String.format (getString (R.string.fireapp_video_call),getString (R.string.app_name))
        setActiveBackground (btnVideo,true)
    }

    private fun bindViews(){
        imgUser = findViewById(R.id.img_user)
        tvUsername = findViewById(R.id.tv_username)
        tvStatus = findViewById(R.id.tv_status)
        btnHangup = findViewById(R.id.btn_hangup_in_call)
        btnSpeaker = findViewById(R.id.btn_speaker)
        btnMic = findViewById(R.id.btn_mic)
        btnVideo = findViewById(R.id.btn_video)
        btnAnswer = findViewById(R.id.btn_answer)
        btnReject = findViewById(R.id.btn_reject)
        constraint = findViewById(R.id.constraint)
        tvCallType = findViewById(R.id.tv_call_type)
        btnFlipCamera = findViewById(R.id.btn_flip_camera)
        bottomHolder = findViewById(R.id.bottom_holder)
        localViewGroup= findViewById(R.id.local_view)
    }

    private fun activateSpeaker(){
        // Only the button highlight changes here. Nothing in this activity touches audio routing.
        setActiveBackground(btnSpeaker,true)
    }

    private fun deactivateSpeaker(){
        setActiveBackground(btnSpeaker,false)
    }

    private fun setActiveBackground(view: View, value: Boolean) {
        val activeBackground =
            if (value)
                // A null drawable clears the highlight.
                ContextCompat.getDrawable(this, R.drawable.active_icon_bg)
            else
                null

        view.background = activeBackground
    }

    /**
     * Keeps the frame inside the parent, one axis at a time. With parentWidth 1080 and viewWidth
     * 300, x may range from 0 to 780. A move to x 900, y 500 in a 1920-high parent with viewHeight
     * 400 moves only y. If both axes are out of range, nothing moves. A duration of 0 makes each
     * move instant.
     */
    private fun onDrag(event: MotionEvent, view: View) : Boolean {
        when(event.action){
            MotionEvent.ACTION_DOWN->{
                touchOffsetX = view.x - event.rawX
                touchOffsetY = view.y - event.rawY
            }
            MotionEvent.ACTION_UP->{
                savedX = view.x
                savedY = view.y
            }
            MotionEvent.ACTION_MOVE->{
                val x = event.rawX + touchOffsetX
                val y = event.rawY + touchOffsetY

                if (x < 0 || x > parentWidth - viewWidth) {
                    // Ra ngoài theo chiều ngang: chỉ di chuyển theo chiều dọc
                    if (y >= 0 && y < parentHeight - viewHeight) {
                        view.animate().y(y).setDuration(0).start()
                    }
                }
                else if (y < 0 || y > parentHeight - viewHeight) {
                    if (x >= 0 && x <= parentWidth - viewWidth) {
                        view.animate().x(x).setDuration(0).start()
                    }
                }
                else{
                    view.animate().x(x).y(y).setDuration(0).start()
                }
            }
        }

        // Returning true consumes every event, so touches on the frame never reach the container's
        // click listener.
        return  true
    }

    private fun setupPreDrawListeners(){

        // doOnPreDraw fires once, so these sizes are captured a single time and later size changes
        // are not picked up.
        constraint.doOnPreDraw {
            parentWidth = it.width
            parentHeight = it.height
        }

        localViewGroup.doOnPreDraw {
            viewWidth = it.width
            viewHeight = it.height
        }
    }

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        // Only the CallingService component is accepted. Any other component is ignored before the
        // binder is cast to LocalBinder.
        if( CallingService::class.java.name == componentName.className){
            callService = iBinder as CallingService.LocalBinder
            when (callActionType) {
                // An incoming call (direction 4) is already ringing in the service and waits for
                // the answer button.
                CallActionType.START -> startOutgoingCall()
                CallActionType.RESUME -> sendAction(CallAction.Resume)
                CallActionType.HANG_UP -> sendAction(CallAction.EndCall)
                CallActionType.INCOMING -> {
                    // With no stored call log for this id, nothing is sent and the screen just
                    // waits.
                    val call = ChatRepository.getInstance().findCallLog(callId) ?: return
                    sendAction(CallAction.StartCall(call,true))
                }
                CallActionType.RETURN_TO_CALL -> sendAction(CallAction.RefreshState)
            }
        }
    }

    /**
     * Starts an outgoing call (direction 1) once both the service is bound and the callee is
     * known, whichever comes last.
     */
    private fun startOutgoingCall() {
        // RESUME, RETURN_TO_CALL and incoming launches never create a new call here. The repeat
        // calls from the lookup callbacks are harmless until every condition holds.
        if (callDirection != 1 || callActionType != CallActionType.START || callService == null) return
        val user = callUser ?: return
        // Each outgoing call gets a fresh random channel. This local value shadows the callId
        // field, which stays as read from the intent.
        val callId = UUID.randomUUID().toString()
        // Cuộc gọi đi mới (hướng 1)
        val call = FireCall(AuthSession.newId(), user, 1, System.currentTimeMillis(), phone ?: "", isVideoCall (), callType.value, callId)
        sendAction(CallAction.StartCall(call,false))
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        if( CallingService::class.java.name == componentName.className){
            // After this, every sendAction is dropped until a new binding arrives.
            callService = null
        }
    }

    private fun showCallState(state: CallState){
        // INITIATING also switches to the hang-up-only buttons. Any state not listed clears the
        // status text.
        tvStatus.text = when(state){
            CallState.INITIATING-> {
                updateCallButtons (true,View.VISIBLE)
                getString(R.string.initiating)
            }
            CallState.CONNECTING-> getString(R.string.connecting)
            CallState.CONNECTED-> getString(R.string.waiting_for_answer)
            CallState.FAILED-> getString(R.string.failed)
            CallState.RECONNECTING-> getString(R.string.reconnecting)
            CallState.ANSWERED-> getString(R.string.answered)
            else -> ""
        }
    }


    /**
     * Khởi tạo người dùng khác tham gia video call
     */
    private fun addRemoteUser(uid: Int) {
        // A duplicate join is ignored, so no second renderer is created and the engine's remote
        // video for that uid is not set up twice.
        if(remoteSurfaces.containsKey(uid)){
            return
        }

        val surface = RtcEngine.CreateRendererView(applicationContext)
        // Both z-order calls are needed so the remote surface draws above the window and the other
        // views.
        surface.setZOrderOnTop(true)
        surface.setZOrderMediaOverlay(true)

        val renderMode = 4
        getRtcEngine()?.setupRemoteVideo(VideoCanvas(surface, renderMode, uid))

        // A newly joined user starts as not hidden.
        remoteSurfaces[uid] = Pair(surface, false)
        addRemoteView(uid, surface)

        // The grid appears on the first join. removeRemoteView hides it when the map empties, and
        // AllRemoteVideoOff hides it too.
        findViewById<CallingGridLayout>(R.id.remote_view).visibility = View.VISIBLE
    }

    /**
     * Xử lý hành động mới từ Intent
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onNewIntent does not replace getIntent(), so the callId field and the other fields keep
        // the values from the launch intent.
        intent ?:return

        // A missing key reads as 0 and missing extras as null. Only HANG_UP and INCOMING are acted
        // on; every other value is ignored. The call log is looked up by this intent's call id.
        val type = intent.extras?.getInt("call-action-type")

        when {
            (type != null && type == CallActionType.HANG_UP) -> sendAction(CallAction.EndCall)
            (type != null && type == CallActionType.INCOMING) -> {
                val call = ChatRepository.getInstance().findCallLog(intent.getStringExtra("call-id"))
                call?.also {
                    sendAction(CallAction.StartCall(it,true))
                }
            }
        }
    }

    /**
     * Gỡ video của đối phương đã rời cuộc gọi
     */
    private fun removeRemoteView(uid: Int) {
        // Removing an unknown uid leaves the map unchanged.
        remoteSurfaces.remove(uid)
        findViewById<CallingGridLayout>(R.id.remote_view).removeSurface(uid)

        // Only the last remote user leaving hides the grid.
        if (remoteSurfaces.isEmpty()) {
            findViewById<CallingGridLayout>(R.id.remote_view).visibility = View.GONE
        }
    }

    /**
     * Ẩn hiển video
     */
    private fun setRemoteVideoHidden(uid: Int, hide: Boolean) {
        // Unknown uids are ignored. Unhiding re-adds the stored surface instead of creating a new
        // one.
        val pair = remoteSurfaces[uid] ?: return

        remoteSurfaces[uid] = pair.copy(second = hide)
        if (hide) {
            findViewById<CallingGridLayout>(R.id.remote_view).removeSurface(uid)
        }
        else {
            findViewById<CallingGridLayout>(R.id.remote_view).addSurface(uid,pair.first)
        }
    }

    /**
     * Thêm video của người dùng khác vào lưới
     */
    private fun addRemoteView(uid: Int, surface: SurfaceView) {
        findViewById<CallingGridLayout>(R.id.remote_view).addSurface(uid, surface)
        // Any remote join shows the video and flip buttons, even when the call started as voice.
        btnVideo.visibility = View.VISIBLE
        btnFlipCamera.visibility = View.VISIBLE
    }

    /**
     * Bật/tắt xem trước video cục bộ
     */
    private fun setLocalPreview(enable: Boolean, surface: SurfaceView?, localUid: Int) {
        // Disabling only stops the preview. The surface and uid arguments are used only when
        // enabling.
        if (enable) {
            val renderMode = 1
            getRtcEngine()?.setupLocalVideo(VideoCanvas(surface, renderMode, localUid))
            getRtcEngine()?.enableLocalVideo(true)
            getRtcEngine()?.startPreview()
        }
        else {
            getRtcEngine()?.stopPreview()
        }
    }

    /**
     * Hiển thị màn hình cuộc gọi chỉ âm thanh
     */
    private fun showVoiceCallLayout(){
        setActiveBackground(btnVideo,false)
        // The local surface is detached from the frame but kept in localSurface, so
        // showLocalVideoUi can attach it again.
        clearLocalView ()
        btnFlipCamera.visibility = View.GONE
        btnSpeaker.visibility = View.VISIBLE
    }

    /**
     * Xóa và ẩn video cục bộ
     */
    private fun clearLocalView(){
        localViewGroup.removeAllViews ()
        localViewGroup.visibility = View.GONE
    }

    /**
     * Hiển thị video trên cùng
     */
    private fun showLocalVideoUi(){
        setActiveBackground(btnVideo,true)
        localViewGroup.visibility = View.VISIBLE
        // The parent check avoids adding a view that is already attached, which Android rejects
        // with an IllegalStateException.
        if(localSurface != null && localSurface?.parent == null){
            localViewGroup.addView(localSurface)
        }
        btnSpeaker.visibility = View.INVISIBLE
        btnFlipCamera.visibility = View.VISIBLE
    }

    /**
     * Hiển thị video cục bộ
     */
    private fun showLocalVideo(){
        // Each VideoStarted event creates a fresh renderer, and the canvas is set up with local
        // uid 0.
        localSurface = RtcEngine.CreateRendererView(baseContext)
        setLocalPreview(true,localSurface,0)

        if(localSurface?.parent == null){
            localSurface?.setZOrderMediaOverlay (true)
            localSurface?.setZOrderOnTop(true)
            localViewGroup.addView(localSurface)
        }

        setActiveBackground (btnVideo,true)
        localViewGroup.visibility = View.VISIBLE
        btnFlipCamera.visibility = View.VISIBLE
        btnVideo.visibility = View.VISIBLE
        btnSpeaker.visibility = View.INVISIBLE
    }

    /**
     * Trả lời cuộc gọi
     */
    private fun onAnswerClick(activity: CallingActivity,v : View){
        // Answering is sent to the service as RestartCall. The button swap happens later, when
        // CallAnswered arrives.
        activity.sendAction(CallAction.RestartCall)
    }

    /**
     * Từ chối cuộc gọi
     */
    private fun onRejectClick(activity: CallingActivity,v : View){
        activity.sendAction(CallAction.RejectIncoming)
    }

    /**
     * Kết thúc cuộc gọi
     */
    private fun onHangupClick(activity: CallingActivity,v : View){
        activity.sendAction(CallAction.EndCall)
    }

    /**
     * Bật/tắt loa ngoài
     */
    private fun onSpeakerClick(activity: CallingActivity,v : View){
        activity.sendAction(CallAction.ToggleSpeaker)
    }

    /**
     * Bật/tắt Audio Cuộc gọi
     */
    private fun onMicClick(activity: CallingActivity,v : View){
        activity.sendAction(CallAction.ToggleAudio)
    }

    /**
     * Chuyển đổi cam trước sau
     */
    private fun onFlipCameraClick(activity: CallingActivity,v : View){
        activity.sendAction(CallAction.SwitchCamera)
    }

    /**
     * Bật/tắt video
     */
    private fun onVideoClick(activity: CallingActivity,v : View){
        activity.sendAction(CallAction.ToggleVideo)
    }

    /**
     * Ẩn hiện giao diện điều khiển phần dưới
     */
    private fun onContainerClick(activity: CallingActivity,v : View){
        // A null engine also fails this check, so taps do nothing until the engine reports it is
        // connected.
        if(activity.getRtcEngine()?.connectionState != Constants.CONNECTION_STATE_CONNECTED){
            return
        }

        if(activity.isVideoCall()){
            // The bottom holder's visibility tells which layout is applied: visible means the main
            // layout, so a tap switches to the alternative one.
            val isVisible = activity.bottomHolder.visibility == View.VISIBLE
            activity.switchLayout(isVisible)
        }
    }

    /**
     * Ẩn hiện giao diện phần dưới
     */
    private fun switchLayout(alternative: Boolean){
        val constraintFrom =  ConstraintSet()
        // Both sets are cloned from the layout resources on every tap. The 200 ms ChangeBounds
        // animates the swap.
        constraintFrom.clone(this,R.layout.activity_phone_call)
        val constraintAlternative = ConstraintSet()
        constraintAlternative.clone(this,R.layout.activity_phone_call_alt)

        val slideLeft = ChangeBounds()
        slideLeft.setDuration(200)
        TransitionManager.beginDelayedTransition(constraint,slideLeft)

        if(alternative){
            constraintAlternative.applyTo(constraint)
        }else{
            constraintFrom.applyTo(constraint)
        }

        // Applying a ConstraintSet repositions the local frame, so the last dropped position is
        // put back.
        if(savedX != 0f){
            localViewGroup.x = savedX
        }
        if(savedY != 0f){
            localViewGroup.y = savedY
        }

        // applyTo also resets each view's visibility from the cloned layout. That is why the
        // button visibilities driven by call type are restored on the way back.
        if(!alternative){
            updateControlsVisibility ()
            btnHangup.visibility = View.VISIBLE
        }
    }

    /**
     * Tải Avatar người dùng khác
     */
    private fun onAvatarEvent(activity: CallingActivity, event: ImageItem?) {
        // A null event or a null photo leaves the current avatar in place.
        val avatarUrl = event?.photo ?: return
        Glide.with(activity).load(avatarUrl).into(activity.imgUser)
    }

    /**
     * Bỏ qua lỗi khi tải Avatar
     */
    private fun ignoreAvatarError(error: Throwable) {}

    /**
     * Tải kiểu cuộc gọi
     */
    private fun getCallTypeLabel(): String {
        // VOICE and any other type fall through to the plain voice label.
        return when(callType){
            CallType.VIDEO -> String.format(getString(R.string.fireapp_video_call),getString(R.string.app_name))
            CallType.CONFERENCE_VIDEO -> String.format(getString(R.string.fireapp_conference_video_call),getString(R.string.app_name))
            CallType.CONFERENCE_VOICE -> String.format(getString(R.string.fireapp_conference_voice_call),getString(R.string.app_name))
            else -> String.format(getString(R.string.fireapp_voice_call),getString(R.string.app_name))
        }

    }

    private fun onTouch(activity: CallingActivity,v : View, event: MotionEvent) : Boolean {
        return activity.onDrag(event,v)
    }

    /**
     * Kết thúc cuộc gọi khi nhận broadcast
     */
    private fun finishCallFromReceiver(activity: CallingActivity){
        activity.finishCall()
    }

    override fun onStart() {
        super.onStart()
        // Events arrive only between onStart and onStop. The service is told to render remote
        // video only while the screen is visible.
        EventBus.getDefault().register(this)
        sendAction(CallAction.EnableRemoteVideo)
    }


    override fun onStop() {
        super.onStop()
        sendAction(CallAction.DisableRemoteVideo)
        EventBus.getDefault().unregister(this)
    }



    private fun finishCall(){
        // Hands the volume keys back to the system stream before the preview is stopped and the
        // activity finishes.
        volumeControlStream = AudioManager.STREAM_SYSTEM
        val config = getCallConfig()
        val uId = config?.uid ?: 0
        setLocalPreview(false,null,uId)
        ActivityUtils.finishActivity(this)
    }

    /**
     * Cập nhật giao diện theo trạng thái cuộc gọi
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateState(callingViewState: CallViewEvent){
        // Event types not listed here are ignored.
        when{
            // The service's video "muted" states are the other way round: see VideoMutedState.
            callingViewState is CallViewEvent.VideoUnMutedState -> {
                showVoiceCallLayout ()
            }
            callingViewState is CallViewEvent.VideoMutedState -> {
                showLocalVideoUi()
            }
            callingViewState is CallViewEvent.VideoStarted -> {
                showLocalVideo ()
            }
            callingViewState is CallViewEvent.AudioMutedState -> {
                setActiveBackground(btnMic,callingViewState.muted)
            }
            callingViewState is CallViewEvent.EndCallWithPersistence -> {
                finishCall()
            }
            callingViewState is CallViewEvent.SpeakerOnState -> {
                activateSpeaker ()
            }
            callingViewState is CallViewEvent.SpeakerOffState -> {
                deactivateSpeaker ()
            }
            callingViewState is CallViewEvent.UpdateState -> {
                showCallState(callingViewState.state)
            }
            callingViewState is CallViewEvent.UpdateDuration -> {
                // The duration is truncated to an Int before formatting.
                tvStatus.text = ToastUtils.formatDuration(callingViewState.duration.toInt ())
            }
            callingViewState is CallViewEvent.CallAnswered -> {
                // From here on, the volume keys adjust the call stream.
                volumeControlStream = AudioManager.STREAM_VOICE_CALL
                updateCallButtons (true,View.VISIBLE)
                if(isVideoCall ()){
                    setupCallType()
                }
                updateControlsVisibility()
            }
            callingViewState is CallViewEvent.Connecting -> {
                volumeControlStream = AudioManager.STREAM_VOICE_CALL
                updateCallButtons (true,View.VISIBLE)
                updateControlsVisibility()
            }
            callingViewState is CallViewEvent.RemoteUserJoined -> {
                addRemoteUser(callingViewState.uid)
            }
            callingViewState is CallViewEvent.RemoteUserLeft -> {
                removeRemoteView(callingViewState.uid)
            }
            callingViewState is CallViewEvent.RemoteVideoState -> {
                setRemoteVideoHidden(callingViewState.uid,callingViewState.muted)
            }
            // The surfaces stay in remoteSurfaces, so only the grid is hidden.
            callingViewState is CallViewEvent.AllRemoteVideoOff -> {
                findViewById<CallingGridLayout>(R.id.remote_view).visibility = View.GONE
            }
        }
    }

    /**
     * Hiển thị các nút theo kiểu cuộc gọi
     */
    private fun updateControlsVisibility(){
        if(isVideoCall ()){
            btnSpeaker.visibility = View.INVISIBLE
            btnFlipCamera.visibility = View.VISIBLE
            btnVideo.visibility = View.VISIBLE
        }
        else{
            btnSpeaker.visibility = View.VISIBLE
            btnFlipCamera.visibility = View.INVISIBLE
            btnVideo.visibility = View.GONE
        }
    }


    override fun onDestroy() {
        // Stops the preview again, because the activity can be destroyed without going through
        // finishCall.
        val config = getCallConfig()
        val uId = config?.uid ?: 0
        setLocalPreview(false,null,uId)
        VolumeBindUtilApi.unbindService(applicationContext,this)
        finishReceiver?.also {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        super.onDestroy()
    }


    /**
     * Ẩn hiện các nút khi thực hiện cuộc gọi
     */
    @SuppressLint("RestrictedApi")
    private fun updateCallButtons(hangupOnly: Boolean,hangupVisibility: Int){
        // When hangupOnly is true, hangupVisibility is not used and hang-up is always shown.
        if(hangupOnly){

            // Chỉ hiện nút kết thúc
            btnReject.visibility = View.GONE
            btnAnswer.visibility = View.GONE
            btnHangup.visibility = View.VISIBLE

        }
        else{

            // Hiện nút trả lời và từ chối
            btnReject.visibility = View.VISIBLE
            btnAnswer.visibility = View.VISIBLE
            btnHangup.visibility = hangupVisibility
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Lets the service keep the screen on only while this window has focus.
        sendAction(CallAction.KeepScreenOn(hasFocus))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN->{
                // Volume keys also send Resume. Returning false leaves the key unhandled, so the
                // default volume handling still runs.
                sendAction(CallAction.Resume)
                return  false
            }
        }

        return super.onKeyDown(keyCode, event)
    }
}

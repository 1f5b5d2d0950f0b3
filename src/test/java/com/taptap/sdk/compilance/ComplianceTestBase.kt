package com.taptap.sdk.compilance

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.getSPNameByUserId
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.utils.KVUtil
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.ComplianceServer
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

/** Starts the compliance server and the module as the channel SDK does, and records the events. */
@RunWith(RobolectricTestRunner::class)
abstract class ComplianceTestBase {
    val events = mutableListOf<Pair<Int, Map<String, Any?>?>>()
    lateinit var activity: Activity
    lateinit var controller: ActivityController<Activity>
    private val listener = object : TapTapComplianceCallback {
        override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
            events += code to extra
        }
    }

    @Before
    fun startModule() {
        ComplianceServer.start()
        at(FRIDAY_2030)
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("test-client", showSwitchAccount = true))
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        TapTapCompliance.registerComplianceCallback(listener)
    }

    @After
    fun stopModule() {
        TapTapCompliance.exit()
        // exit's 1000 is posted to the main thread: deliver it here, not into the next test's events
        shadowOf(Looper.getMainLooper()).idle()
        TapComplianceInternal.isRunning = false
        TapTapCompliance.unregisterComplianceCallback(listener)
    }

    fun at(instant: String) {
        ComplianceServer.CLOCK = Clock.fixed(Instant.parse(instant), ZoneOffset.UTC)
    }

    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events=$events" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialog(tag: String): View? =
        (activity.fragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded }?.view

    fun text(view: View?, id: Int) = (view!!.findViewById<TextView>(id)).text.toString()

    /** Manual real-name through the module's API; returns the server's state. */
    fun verify(idcard: String, name: String = "张三"): IdentityVerifyState {
        var state: IdentityVerifyState? = null
        IdentityVerifyApi.requestIdentityVerifyInfoManually(name, idcard, object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) {
                state = result
            }

            override fun onFail(exception: TapTapException) = throw exception
        })
        waitFor("verify") { state != null }
        return state!!
    }

    /** A returning user: the token from an earlier real-name is cached, then the game starts up. */
    fun startupVerified(userId: String, idcard: String) {
        cacheVerified(userId, idcard)
        TapTapCompliance.startup(activity, userId)
    }

    fun cacheVerified(userId: String, idcard: String) {
        KVUtil.putString("access_token_v2", verify(idcard).accessToken, getSPNameByUserId(userId))
    }

    /** Runs an API call that answers through a TapTapCallback and returns its result. */
    fun <T> result(call: (TapTapCallback<T>) -> Unit): T {
        var value: Any? = NONE
        call(object : TapTapCallback<T> {
            override fun onSuccess(result: T) {
                value = result
            }

            override fun onFail(exception: TapTapException) = throw exception
        })
        waitFor("result") { value !== NONE }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    companion object {
        private val NONE = Any()
        const val ADULT = "110101199001010015"
        const val AGE_10 = "110101201605050018"
        const val AGE_16 = "11010120100303001X"
        const val AGE_7 = "11010120190601001X"
        const val FRIDAY_2030 = "2026-12-18T12:30:00Z"
        const val MONDAY_1000 = "2026-12-21T02:00:00Z"
    }
}

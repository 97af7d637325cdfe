/*
 * Gathers many small callbacks in one class whose integer type picks the behaviour of the shared
 * apply and test methods. The companion object adds helpers for building strings, reading JSON and
 * logging. Depending on type, apply turns work records into WorkInfo objects, rebuilds a subtitle
 * entry from a Bundle, or unwraps a ValueHolder. Every constructor keeps only a type code. Methods
 * that never read type, such as createExtractors, getConstructor and accept, act the same on every
 * instance.
 */
package app.callbacks

import analytics.PlaybackAnalytics

import android.net.Uri
import android.os.Bundle

import androidx.media3.common.FlagSet
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.ListenerSet
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.impl.model.WorkSpec

import checks.Check

import com.applovin.impl.sdk.utils.JsonUtils
import com.applovin.impl.v4_2
import com.applovin.mediation.MaxAdListener
import com.google.android.gms.internal.ads.zzea
import com.google.android.gms.internal.measurement.zzbl
import com.google.android.gms.internal.measurement.zzh

import containers.StreamExtractor

import extractors.ContainerExtractor
import extractors.ExtractorRegistry
import extractors.ExtractorSource

import filters.ValueFilter

import functions.ValueFunction

import holders.ValueHolder

import io.appmetrica.analytics.impl.qo
import io.appmetrica.analytics.impl.to

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.UUID

import media.MediaEntry

import mediautil.LogUtil
import mediautil.ValueConsumer

import org.json.JSONArray
import org.json.JSONObject

import pipeline.Transform

import session.ControllerStub
import session.PlayerWrapper
import session.SessionHost
import session.SessionService
import session.SessionStub

class UtilityAdapter(
    val type: Int
) :
    ValueFunction,
    Transform,
    ExtractorSource,
    ValueConsumer,
    SessionService.Responder,
    ListenerSet.Event<Any>,
    ListenerSet.IterationFinishedEvent<Any>,
    Check,
    ExtractorRegistry.Loader.ConstructorSupplier,
    to,
    ValueFilter {

    /**
     * Discards first and second, so the result is identical to an instance built from type alone.
     */
    constructor(type: Int, first: Any?, second: Any?) : this(type)

    /**
     * These constructors drop every argument and fix type at 12, 9, 10 or 16; in apply and test
     * all of these codes reach the else branches.
     */
    constructor(eventInfo: PlaybackAnalytics.EventInfo?) : this(12)

    constructor(eventInfo: PlaybackAnalytics.EventInfo?, mediaEntry: MediaEntry?, reason: Int) : this(9)

    constructor(eventInfo: PlaybackAnalytics.EventInfo?, text: String?, first: Long, second: Long) : this(10)

    constructor(eventInfo: PlaybackAnalytics.EventInfo?, flag: Boolean) : this(16)

    override fun apply(x: Any?): Any? {
        when (type) {

            0 -> {
                return x as CallbackResult?
            }

            1 -> {
                // A null list yields null rather than an empty list; a non-null list maps one to
                // one in order.
                val tasks =
                    x as List<WorkSpec.WorkInfoPojo>? ?: return null

                // Each id must be a UUID string, or UUID.fromString throws
                // IllegalArgumentException; tags are copied into a new HashSet, and only the first
                // progress entry is kept, with Data.EMPTY when there is none.
                return tasks.map { task ->
                    WorkInfo(
                        UUID.fromString(task.id),
                        task.state,
                        HashSet(task.tags),
                        task.output,
                        task.progress
                            .firstOrNull()
                            ?: Data.EMPTY,
                        task.runAttemptCount,
                        task.generation,
                        task.constraints,
                        task.initialDelay,
                        if (
                            task.intervalDuration != 0L
                        ) {
                            // A non-zero interval marks periodic work; e.g. interval 900000 and
                            // flex 300000 give PeriodicityInfo(900000, 300000), while an interval
                            // of 0 gives null.
                            WorkInfo.PeriodicityInfo(
                                task.intervalDuration,
                                task.flexDuration
                            )
                        } else null,
                        if (
                            task.state ==
                            WorkInfo.State.ENQUEUED
                        ) {

                            // Only enqueued work gets a computed next run time, backed off when the
                            // task has been attempted before.
                            WorkSpec.calculateNextRunTime(
                                task.runAttemptCount > 0,
                                task.runAttemptCount,
                                task.backoffPolicy,
                                task.backoffDelayDuration,
                                task.lastEnqueueTime,
                                task.periodCount,
                                task.intervalDuration != 0L,
                                task.initialDelay,
                                task.flexDuration,
                                task.intervalDuration,
                                task.nextScheduleTimeOverride
                            )

                        } else {
                            // Work in any state other than ENQUEUED reports Long.MAX_VALUE as its
                            // next run time.
                            Long.MAX_VALUE
                        },
                        task.stopReason
                    )
                }
            }

            2 -> {

                val bundle =
                    x as Bundle

                // The URI is required: a Bundle without it makes the non-null cast throw, while
                // every other field may be missing.
                val uri =
                    bundle.getParcelable<Uri>(
                        MediaEntry.Subtitle.FIELD_URI
                    ) as Uri

                val builder = MediaEntry.Subtitle.Builder()
                    .apply {
                        this.uri = uri
                        // The MIME type is normalized only when present; a missing key leaves it
                        // null.
                        mimeType = bundle.getString(
                            MediaEntry.Subtitle.FIELD_MIME_TYPE
                        )?.let(MimeTypes::normalizeMimeType)
                        language = bundle.getString(
                            MediaEntry.Subtitle.FIELD_LANGUAGE
                        )
                        // Missing flag keys default to 0, so no selection or role flags are set.
                        selectionFlags = bundle.getInt(
                            MediaEntry.Subtitle.FIELD_SELECTION_FLAGS,
                            0
                        )
                        roleFlags = bundle.getInt(
                            MediaEntry.Subtitle.FIELD_ROLE_FLAGS,
                            0
                        )
                        label = bundle.getString(
                            MediaEntry.Subtitle.FIELD_LABEL
                        )
                        id = bundle.getString(
                            MediaEntry.Subtitle.FIELD_ID
                        )
                    }
                return MediaEntry.Subtitle(builder)
            }

            20 -> {

                return com.applovin.impl.sdk.ad.b_2.H(
                    x as v4_2?
                )
            }

            21 -> {

                return com.applovin.impl.sdk.ad.b_2.D(
                    x as v4_2?
                )
            }

            else -> {

                // Every type not listed above unwraps a ValueHolder; an input of another class
                // throws ClassCastException.
                return (x as ValueHolder).value
            }
        }
    }

    /**
     * Creates a new StreamExtractor on every call, so no two calls share an instance.
     */
    override fun createExtractors(): Array<ContainerExtractor> {
        return arrayOf<ContainerExtractor>(StreamExtractor())
    }


    override fun a(first: JSONObject?, second: JSONObject?): JSONObject? {
        return qo.a(first, second)
    }


    /**
     * Ignores type; an argument that is not a PlayerWrapper throws ClassCastException.
     */
    override fun accept(x: Any?) {
        (x as PlayerWrapper).refresh()
    }


    /**
     * Type 28 accepts Long values of zero and above (0 passes, -1 fails); every other type needs a
     * Double strictly above zero, so 0.0 and NaN fail.
     */
    override fun test(value: Any?): Boolean {

        when (type) {

            28 -> {
                return value as Long >= 0
            }

            else -> {
                return value as Double > 0.0
            }
        }
    }


    override fun respond(stub: ControllerStub?, controllerInfo: SessionHost.ControllerInfo?, eventTarget: Int): Any? {

        // A stub of another class throws ClassCastException before the NullPointerException is
        // reached.
        stub as SessionStub

        // This request always fails.
        throw NullPointerException()
    }

    /**
     * Ignores the event flags and only checks that the listener is a PlaybackAnalytics.
     */
    override fun invoke(
        listener: Any,
        eventFlags: FlagSet
    ) {
        listener as PlaybackAnalytics
    }


    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Loads the FLAC module through reflection and returns FlacExtractor's single-int constructor
     * only when FlacLibrary.isAvailable returns true, otherwise null; a missing class surfaces as
     * ClassNotFoundException.
     */
    override fun getConstructor(): Constructor<out ContainerExtractor>? {

        val isAvailable =
            Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                .getMethod("isAvailable")
                .invoke(null) == true

        return if (isAvailable) {

            Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                .asSubclass(ContainerExtractor::class.java)
                .getConstructor(Int::class.javaPrimitiveType)

        } else {
            null
        }
    }

    override fun invoke(x: Any) {
        // These events only check the listener type.
        x as PlaybackAnalytics
    }

    companion object {

        /**
         * zzh.zzh is called with the operator name, count and list before any indexing; an index
         * outside the list then throws IndexOutOfBoundsException.
         */
        @JvmStatic
        fun getListItem(
            operator: zzbl,
            count: Int,
            arrayValue: List<*>,
            index: Int
        ): Any? {

            zzh.zzh(
                operator.name,
                count,
                arrayValue
            )

            return arrayValue[index]
        }

        /**
         * A null argument is rendered as "null", so concatFour("a", null, "b", "c") returns
         * "anullbc".
         */
        @JvmStatic
        fun concatFour(
            s: String?,
            s2: String?,
            s3: String?,
            s4: String?
        ): String = s + s2 + s3 + s4

        /**
         * Mutates the caller's builder and returns its whole content, not just the new part; e.g.
         * builder "id=", value 7 and suffix ";" give "id=7;".
         */
        @JvmStatic
        fun appendAndBuild(
            builder: StringBuilder,
            value: Any?,
            suffix: String?
        ): String = builder.append(value)
            .append(suffix)
            .toString()

        /**
         * Works like appendAndBuild but with a char suffix; a null text appends "null".
         */
        @JvmStatic
        fun appendCharAndBuild(
            builder: StringBuilder,
            text: String?,
            suffix: Char
        ): String = builder.append(text)
            .append(suffix)
            .toString()

        /**
         * A new empty JSONArray is created on each call and passed as the default value.
         */
        @JvmStatic
        fun getJsonArray(key: String?, json: JSONObject?): JSONArray? =
            JsonUtils.getJSONArray(
                json, key, JSONArray()
            )

        @JvmStatic
        fun logNumber(
            number: Int,
            prefix: String,
            tag: String?
        ) {
            // Logs prefix followed by the decimal number, e.g. prefix "count=" with 3 logs
            // "count=3" under tag.
            LogUtil.log(tag, StringBuilder(prefix).append(number).toString())
        }

        @JvmStatic
        fun logConcat(
            value: String?,
            prefix: String,
            tag: String?
        ) {
            // A null value turns into "null", so the message becomes prefix + "null".
            zzea.zzf(tag, prefix + value.toString())
        }

        @JvmStatic
        fun appendAndLog(
            stringBuilder: StringBuilder,
            listener: MaxAdListener?,
            logger: com.applovin.impl.sdk.o_2,
            tag: String?
        ) {
            // The listener is appended to whatever the builder already holds, and all of that text
            // is passed to logger.a.
            stringBuilder.append(listener)
            logger.a(
                tag,
                stringBuilder.toString()
            )
        }
    }
}

/*
 * Tests UtilityAdapter, which picks its behaviour from an integer selector: 1 turns WorkManager
 * records into WorkInfo, 2 turns a Bundle into a Subtitle, and other selectors act as checks,
 * transforms, a merge, a consumer and a responder. Its companion helpers for lists, strings, JSON
 * and logging are checked against return values and ShadowLog output.
 */
package app.callbacks

import android.net.Uri
import android.os.Bundle
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.impl.model.WorkSpec.WorkInfoPojo
import com.applovin.impl.sdk.o_2
import com.applovin.impl.v4_2
import com.applovin.mediation.MaxAdListener
import com.google.android.gms.internal.measurement.zzbl
import containers.StreamExtractor
import holders.ValueHolder
import media.MediaEntry.Subtitle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import session.ControllerStub
import session.PlayerWrapper
import session.SessionHost
import session.SessionStub
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class UtilityAdapterTest {
    /**
     * Each test instance gets a new random id. The data and constraints below are shared by the
     * records.
     */
    private val id = UUID.randomUUID()
    private val data = Data.Builder().putInt("p", 1).build()
    private val constraints = Constraints.Builder().setRequiresCharging(true).build()

    @Test
    fun workRecordsBecomeWorkInfo() {
        val adapter = UtilityAdapter(1)
        // A periodic record with a 10 ms initial delay, enqueued at 1000, with two progress
        // entries.
        val periodic = WorkInfoPojo(
            "$id", WorkInfo.State.ENQUEUED, data, initialDelay = 10, intervalDuration = 60_000, flexDuration = 60_000,
            constraints = constraints, runAttemptCount = 0, lastEnqueueTime = 1_000, generation = 2,
            nextScheduleTimeOverride = Long.MAX_VALUE, stopReason = 3, tags = listOf("t"), progress = listOf(data, Data.EMPTY)
        )
        fun running(id: String) = WorkInfoPojo(
            id, WorkInfo.State.RUNNING, Data.EMPTY, constraints = Constraints.NONE, runAttemptCount = 1,
            generation = 0, nextScheduleTimeOverride = Long.MAX_VALUE, stopReason = WorkInfo.STOP_REASON_NOT_STOPPED,
            tags = listOf(), progress = listOf()
        )
        // nextScheduleTime is 1000 + 10 = 1010. Progress takes the first entry, and the tag list
        // becomes a set.
        assertEquals(
            listOf(
                WorkInfo(id, WorkInfo.State.ENQUEUED, setOf("t"), data, data, 0, 2, constraints, 10,
                    WorkInfo.PeriodicityInfo(60_000, 60_000), 1_010, 3),
                WorkInfo(id, WorkInfo.State.RUNNING, setOf(), runAttemptCount = 1)
            ),
            adapter.apply(listOf(periodic, running("$id")))
        )
        // A null list gives null, not an empty list.
        assertNull(adapter.apply(null))
        // "bad" is not a UUID, so parsing the id throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { adapter.apply(listOf(running("bad"))) }
    }

    @Test
    fun bundleBecomesSubtitle() {
        val adapter = UtilityAdapter(2)
        val uri = Uri.parse("https://example.com/s.mp3")
        val full = adapter.apply(Bundle().apply {
            putParcelable(Subtitle.FIELD_URI, uri)
            putString(Subtitle.FIELD_MIME_TYPE, "Audio/MP3")
            putString(Subtitle.FIELD_LANGUAGE, "en")
            putInt(Subtitle.FIELD_SELECTION_FLAGS, 1)
            putInt(Subtitle.FIELD_ROLE_FLAGS, 2)
            putString(Subtitle.FIELD_LABEL, "English")
            putString(Subtitle.FIELD_ID, "s1")
        }) as Subtitle
        // The MIME type is lower-cased and mapped, so "Audio/MP3" is stored as "audio/mpeg".
        assertEquals(
            listOf(uri, "audio/mpeg", "en", 1, 2, "English", "s1"),
            with(full) { listOf(this.uri, mimeType, language, selectionFlags, roleFlags, label, id) }
        )
        // Only the uri is given. The other fields come out null or 0.
        val bare = adapter.apply(Bundle().apply { putParcelable(Subtitle.FIELD_URI, uri) }) as Subtitle
        assertEquals(
            listOf(uri, null, null, 0, 0, null, null),
            with(bare) { listOf(this.uri, mimeType, language, selectionFlags, roleFlags, label, id) }
        )
        // A Bundle with no uri throws NullPointerException.
        assertThrows(NullPointerException::class.java) { adapter.apply(Bundle()) }
    }

    @Test
    fun extractors() {
        val adapter = UtilityAdapter(0)
        // Returns one StreamExtractor, and a new one on every call.
        val first = adapter.createExtractors().single()
        assertTrue(first is StreamExtractor)
        assertNotSame(first, adapter.createExtractors().single())
        // The constructor lookup throws ClassNotFoundException in this environment.
        assertThrows(ClassNotFoundException::class.java) { adapter.getConstructor() }
    }

    @Test
    fun checksTransformsAndCallbacks() {
        // Selector 28 accepts 0L, while selector 3 rejects both 0.0 and NaN.
        assertTrue(UtilityAdapter(28).test(0L))
        assertFalse(UtilityAdapter(3).test(0.0))
        assertFalse(UtilityAdapter(3).test(Double.NaN))

        val result = CallbackResult()
        val ad = v4_2()
        assertSame(result, UtilityAdapter(0).apply(result))
        // Selector 20 returns its argument, 21 returns true, and 5 unwraps a ValueHolder.
        assertSame(ad, UtilityAdapter(20).apply(ad))
        assertEquals(true, UtilityAdapter(21).apply(ad))
        assertEquals("v", UtilityAdapter(5).apply(ValueHolder("v")))

        val first = JSONObject("""{"a":1,"b":1}""")
        // Keys from the second object win (b becomes 2), and keys found only in the first are
        // kept.
        assertEquals("""{"a":1,"b":2}""", UtilityAdapter(0).a(first, JSONObject("""{"b":2}""")).toString())
        // The first object is left as it was, so the merge works on a copy.
        assertEquals("""{"a":1,"b":1}""", first.toString())

        var refreshes = 0
        UtilityAdapter(0).accept(PlayerWrapper { refreshes++ })
        assertEquals(1, refreshes)

        // A ControllerStub that is not a SessionStub gives ClassCastException. A SessionStub with
        // null info gives NullPointerException.
        assertThrows(ClassCastException::class.java) { UtilityAdapter(0).respond(ControllerStub {}, null, 0) }
        assertThrows(NullPointerException::class.java) {
            UtilityAdapter(0).respond(object : SessionStub() {
                override fun handle(controllerInfo: SessionHost.ControllerInfo?) {}
            }, null, 0)
        }
    }

    @Test
    fun companionHelpers() {
        val list = listOf("x", "y")
        // With zzbl.ADD and a count of 2, index 1 returns "y". An index past the end throws, and a
        // count of 3 is rejected.
        assertEquals("y", UtilityAdapter.getListItem(zzbl.ADD, 2, list, 1))
        assertThrows(IndexOutOfBoundsException::class.java) { UtilityAdapter.getListItem(zzbl.ADD, 2, list, 2) }
        assertThrows(IllegalArgumentException::class.java) { UtilityAdapter.getListItem(zzbl.ADD, 3, list, 0) }

        // null takes part in the concatenation as the text "null".
        assertEquals("anullbc", UtilityAdapter.concatFour("a", null, "b", "c"))
        assertEquals("x=5;", UtilityAdapter.appendAndBuild(StringBuilder("x="), 5, ";"))
        assertEquals("ab!", UtilityAdapter.appendCharAndBuild(StringBuilder("a"), "b", '!'))
        assertEquals("[1]", UtilityAdapter.getJsonArray("k", JSONObject("""{"k":[1]}""")).toString())
        // A missing key gives an empty array instead of throwing.
        assertEquals("[]", UtilityAdapter.getJsonArray("k", JSONObject()).toString())

        UtilityAdapter.logNumber(3, "count=", "T")
        UtilityAdapter.logConcat(null, "v=", "T")
        val builder = StringBuilder("ad:")
        UtilityAdapter.appendAndLog(builder, object : MaxAdListener {
            override fun toString() = "L"
        }, o_2(), "T")
        // Each helper logs under the given tag. The builder passed to appendAndLog keeps the
        // appended text.
        assertEquals(listOf("count=3", "v=null", "ad:L"), ShadowLog.getLogsForTag("T").map { it.msg })
        assertEquals("ad:L", builder.toString())
    }
}

/*
 * Covers the offline sync channel. It checks which runtime holds foreground replay admission and
 * how a handoff between runtimes is confirmed by Dart's replayOwnership answer or fails after 30
 * seconds. It also checks how scheduled jobs run through the admitted MainActivity engine or
 * through a headless engine. The answer and hold steps script Dart's replies, advance moves the
 * runner's clock, and a show step prints a job's finished and reschedule state. Admission is kept
 * in the static SyncAdmissionRegistry, which the tests inspect directly.
 */
package com.pelsatec.pelsatec_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import app.widget.SyncAdmissionRegistry;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offline sync admission, scheduling and the background job. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest extends NotificationScriptTest {
    static final String SYNC = "pelsatec/offline_sync";

    /** The registry as in a new process (GeofenceTest uses it too). */
    public void clearRegistry() {
        AppRun.Runner.clearSyncRegistry();
    }

    private JSONObject background(String method) throws Exception {
        // The engine field routes the call to the headless background engine instead of the
        // activity's.
        return step(new JSONObject().put("call", SYNC).put("method", method).put("engine", "background"));
    }

    private JSONObject job(int id) throws Exception {
        return step("{'job':" + id + "}");
    }

    private JSONObject shownJob() throws Exception {
        return step("{'show':'job'}");
    }

    private void admitMainActivity() throws Exception {
        step("{'start':'MainActivity'}");
        // A fresh MainActivity with no other holder is granted admission at once.
        assertEquals("{\"replayOwner\":true}", call(SYNC, "acquireForeground", null).get("reply").toString());
    }

    /** acquireForeground when its reply is expected to wait: the step gives up after 50 ms. */
    private JSONObject acquireUnanswered() throws Exception {
        // The result carries noReply when no reply came within the 50 ms.
        return step(new JSONObject().put("call", SYNC).put("method", "acquireForeground").put("timeout", 50));
    }

    private String last(String method) throws Exception {
        List<JSONObject> calls = toDart(method);
        // Gives the args of the latest toDart call as text; null args read as "null".
        return calls.get(calls.size() - 1).get("args").toString();
    }

    @Test
    public void admissionAndSchedulingFollowDartsHint() throws Exception {
        admitMainActivity();
        assertEquals("{\"replayOwner\":true}", call(SYNC, "acquireForeground", null).get("reply").toString());
        // ready is refused from the foreground runtime, and schedule is refused without a
        // hasPending field.
        assertEquals("offline_sync_wrong_runtime", errorCode(SYNC, "ready", "{}"));
        assertEquals("offline_sync_invalid", errorCode(SYNC, "schedule", "{}"));
        JobScheduler scheduler = runner.context.getSystemService(JobScheduler.class);
        // hasPending true schedules a persisted job, id 4279056, needing any network; false
        // cancels it, leaving no pending jobs.
        assertEquals(true, reply(SYNC, "schedule", "{'hasPending':true}"));
        JobInfo job = scheduler.getPendingJob(4279056);
        assertTrue(job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(true, reply(SYNC, "schedule", "{'hasPending':false}"));
        assertEquals(0, scheduler.getAllPendingJobs().size());
    }

    @Test
    public void handoffAndParkedRepliesEachFailAfterTheirOwnThirtySeconds() throws Exception {
        step("{'start':'WidgetConfigureActivity','intent':{'extras':{'appWidgetId':7}}}");
        assertEquals("{\"replayOwner\":true}", call(SYNC, "acquireForeground", null).get("reply").toString());
        // Held answers keep the widget-configure runtime's handback open, so MainActivity's
        // request waits behind it.
        step("{'answer':'replayOwnership','hold':true}");
        step("{'start':'MainActivity'}");
        assertTrue(acquireUnanswered().has("noReply"));
        // The current holder is told it no longer owns replay.
        assertEquals("{\"owns\":false}", last("replayOwnership"));
        // After 30000 ms the parked request fails with handoff pending.
        assertEquals("offline_sync_handoff_pending", step("{'advance':30000}").getJSONObject("lateReply").getJSONArray("error").getString(0));
        // Dart confirms the next handoff: the sync-enabled MainActivity runtime takes replay over.
        step("{'answer':'replayOwnership','with':null}");
        assertEquals("{\"replayOwner\":true}", call(SYNC, "acquireForeground", null).get("reply").toString());

        // 20 s later a job runs through MainActivity and Dart answers neither runSync nor stopSync.
        step("{'advance':20000}");
        step("{'answer':'runSync','hold':true}");
        step("{'answer':'stopSync','hold':true}");
        // The job runs through the admitted MainActivity, and Dart's held answers leave it
        // running.
        job(4279056);
        // A request made while the job runs waits, and stopSync is sent once.
        assertTrue(acquireUnanswered().has("noReply"));
        assertEquals(1, toDart("stopSync").size());
        // This request was parked 10 s ago and gets no reply yet; 20 s more makes 30 s of its own,
        // and it fails then.
        assertEquals(JSONObject.NULL, step("{'advance':10000}").get("lateReply"));
        assertEquals(json("{'error':['offline_sync_handoff_pending','Background runtime cleanup requires retry.',null]}").toString(),
                step("{'advance':20000}").getJSONObject("lateReply").toString());
        // The 120 s limit still ends the job and frees admission.
        step("{'advance':90000}");
        // The job started 120 s back (10 + 20 + 90 s of advances), so it ends unfinished by Dart
        // and is not rescheduled.
        assertEquals(json("{'job':4279056,'finished':true,'reschedule':false}").toString(), shownJob().toString());
        assertEquals("{\"replayOwner\":true}", call(SYNC, "acquireForeground", null).get("reply").toString());
    }

    @Test
    public void requestQueuedBehindAHandoffIsReplayedWhenItEnds() throws Exception {
        step("{'start':'WidgetConfigureActivity','intent':{'extras':{'appWidgetId':7}}}");
        call(SYNC, "acquireForeground", null);
        step("{'answer':'replayOwnership','hold':true}");
        step("{'start':'MainActivity'}");
        acquireUnanswered();
        // A second sync-enabled runtime asks while the first handoff runs.
        step("{'start':'MainActivity'}");
        assertTrue(acquireUnanswered().has("noReply"));
        step("{'answer':'replayOwnership','with':null}");
        // The first handoff times out; the queued request then starts its own, which Dart confirms.
        assertEquals("{\"reply\":{\"replayOwner\":true}}", step("{'advance':30000}").get("lateReply").toString());
    }

    @Test
    public void jobRunsThroughTheForegroundOwnerUntilDartAnswers() throws Exception {
        admitMainActivity();
        reply(SYNC, "schedule", "{'hasPending':true}");
        // runSync goes to MainActivity's engine (no headless entrypoint), then Dart's answer ends the job.
        assertEquals(json("{'job':4279056,'started':true,'finished':true,'reschedule':true}").toString(), job(4279056).toString());
        assertEquals(json("{'toDart':'pelsatec/offline_sync','method':'runSync','args':null}").toString(), new JSONObject(lines.get(lines.size() - 2)).toString());
    }

    @Test
    public void withoutActivityHeadlessEnginesRunJobsUntilStopped() throws Exception {
        admitMainActivity();
        // Finishing the activity hands replay back (owns false) and empties the admitted owners.
        step("{'finish':true}");
        assertEquals("{\"owns\":false}", last("replayOwnership"));
        assertEquals(0, SyncAdmissionRegistry.admittedOwners.size());

        JSONObject general = job(4279056);
        // With no activity the job starts a headless engine at this entrypoint and stays
        // unfinished until that engine reports ready.
        assertEquals("pelsatecBackgroundSyncMain", new JSONObject(lines.get(lines.size() - 2)).get("entrypoint"));
        assertEquals(false, general.get("finished"));
        // The headless engine may not take foreground admission.
        assertEquals("offline_sync_wrong_runtime", background("acquireForeground").getJSONArray("error").getString(0));
        background("ready");
        // The general job sends runSync with null args, then finishes with reschedule true.
        assertEquals("null", last("runSync"));
        assertEquals(json("{'job':4279056,'finished':true,'reschedule':true}").toString(), shownJob().toString());

        // Job 4279058 sends the widget_geofences work and finishes without rescheduling.
        job(4279058);
        background("ready");
        assertEquals("{\"work\":\"widget_geofences\"}", last("runSync"));
        assertEquals(json("{'job':4279058,'finished':true,'reschedule':false}").toString(), shownJob().toString());
    }

    @Test
    public void timeoutStopsDartAndFailedRunsRetryOnlyWithPendingWork() throws Exception {
        // Nothing has started an activity, so the job runs without one.
        job(4279056);
        // At 119000 ms the job still runs; the next 1000 ms reach 120 s and stop it.
        step("{'advance':119000}");
        assertEquals(false, shownJob().get("finished"));
        step("{'advance':1000}");
        assertEquals(1, toDart("stopSync").size());
        // A failed run is rescheduled only while Dart reports pending work; a named job never is.
        assertEquals(json("{'job':4279056,'finished':true,'reschedule':false}").toString(), shownJob().toString());
        job(4279058);
        step("{'advance':120000}");
        assertEquals(false, shownJob().get("reschedule"));
        // After sync is enabled in the registry, the same timed-out job reports reschedule true.
        SyncAdmissionRegistry.INSTANCE.setSyncEnabled(true);
        job(4279056);
        step("{'advance':120000}");
        assertEquals(json("{'job':4279056,'finished':true,'reschedule':true}").toString(), shownJob().toString());
    }

    @Test
    public void teardownReleasesAdmissionEvenWhenDartFailsTheHandback() throws Exception {
        admitMainActivity();
        // Dart answers the handback with an error, but finishing still empties the admitted owners
        // and clears the active owner.
        step("{'answer':'replayOwnership','error':['failed','Dart is gone.']}");
        step("{'finish':true}");
        assertEquals(0, SyncAdmissionRegistry.admittedOwners.size());
        assertEquals(null, SyncAdmissionRegistry.activeOwner);
        job(4279056);
        // The next job then starts its own headless engine.
        assertEquals("pelsatecBackgroundSyncMain", new JSONObject(lines.get(lines.size() - 2)).get("entrypoint"));
    }
}
